/*
 * Enum of three travel modes, each holding its lowercase name in the public final label field.
 */
package org.prirerel.mapyourtown.map;

public enum TravelMode {
 CAR("car"),
 BIKE("bike"),
 FOOT("foot");
 public final String label;

 private TravelMode(String label) {
     this.label = label;
 }


}
