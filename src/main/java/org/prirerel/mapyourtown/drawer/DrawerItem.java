/*
 * Holds a title and an icon resource id for one row, plus a counter string that starts as "0" and
 * a visibility flag that starts false.
 */
package org.prirerel.mapyourtown.drawer;

public class DrawerItem {
	private String title;
	private int icon;
	private String counter = "0";

	private boolean counterVisible = false;

	public DrawerItem() {
	}

	public DrawerItem(String title, int icon) {
		super();
		this.title = title;
		this.icon = icon;
	}

	public String getCounter() {
		return counter;
	}

	public boolean isCounterVisible() {
		return counterVisible;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

}
