/*
 * Holds one saved place (code, title, latitude, longitude, created text and integer type) as a
 * mutable bean. Gson maps each field to the JSON key named in its @SerializedName, not to the
 * field name. FavoritesAdapter shows its title and created text.
 */
package org.prirerel.mapyourtown;

import com.google.gson.annotations.SerializedName;

public class Favorite {

	@SerializedName("Ek")
	private String code;
	@SerializedName("El")
	private String title;
	@SerializedName("Em")
	private double lat;
	@SerializedName("En")
	private double lon;
	@SerializedName("Eo")
	private String created;
	@SerializedName("Ep")
	private int type;
  
	public int getType() {
		return type;
	}
	public String getCode() {
		return code;
	}
	public String getCreated() {
		return created;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	
	/**
	 * Equality and hashCode both use only created. Two favorites with the same created text are
	 * therefore one entry in a HashSet or HashMap, whatever their titles, coordinates, codes or
	 * types. A null created hashes to 0.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
	    	return true;
		if (obj == null)
	    	return false;
	    if (Favorite.class != obj.getClass())
	    	return false;
	    final Favorite other = (Favorite) obj;
	    if (!this.created.equals(other.created)) {
	    	return false;
	    }
	    return true;
	}

	@Override
	public int hashCode() {
		return created == null ? 0 : created.hashCode();
	}

	public String getTitle() {
		return title;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setCode(String code){
		this.code = code;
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
}
