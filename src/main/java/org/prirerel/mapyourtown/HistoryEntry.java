/*
 * Holds one history record (title, latitude, longitude, created text and integer type) as a
 * mutable bean whose fields Gson maps to the JSON keys named in @SerializedName. HistoryAdapter
 * reads its title, created text and type.
 */
package org.prirerel.mapyourtown;

import com.google.gson.annotations.SerializedName;

public class HistoryEntry {

  @SerializedName("Ell1")
  private String title;
  @SerializedName("Emm1")
  private double lat;
  @SerializedName("Enn1")
  private double lon;
  @SerializedName("Eoo1")
  private String created;
  @SerializedName("Epp1")
  private int type;
  
  public String getCreated() {
	  return created;
  }
  public double getLat() {
	  return lat;
  }
  public double getLon() {
	  return lon;
  }

  public String getTitle() {
	  return title;
  }

  public int getType() {
	  return type;
  }
  
  /**
   * Equality and hashCode both use only created. Two records with the same created text count as
   * one in a HashSet, or as the same HashMap key, whatever their titles, coordinates or types. A
   * null created hashes to 0.
   */
  @Override
  public boolean equals(Object obj) {
      if (this == obj)
          return true;
      if (obj == null)
          return false;
      if (HistoryEntry.class != obj.getClass())
          return false;
      final HistoryEntry other = (HistoryEntry) obj;
      if (!this.created.equals(other.created)) {
          return false;
      }
      return true;
  }

  @Override
  public int hashCode() {
      return created == null ? 0 : created.hashCode();
  }
  
  public void setCreated(String created){
	  this.created = created;
  }
  
  public void setLat(double lat){
	  this.lat = lat;
  }
  
  public void setLon(double lon){
	  this.lon = lon;
  }
  
  public void setTitle(String title){
	  this.title = title;
  }
  
  public void setType(int type){
	  this.type = type;
  }
}
