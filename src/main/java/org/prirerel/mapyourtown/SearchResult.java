package org.prirerel.mapyourtown;

import java.io.Serializable;

/**
 * Serializable record of a named position with coordinates, accuracy, provider and timestamp.
 */
public class SearchResult implements Serializable {

	public long timestamp;
	public String name;
	public double latitude;
	public double longitude;
	public double accuracy;
	public String provider;

	public SearchResult() {

	}
}
