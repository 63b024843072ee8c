// Stand-in for the chart library's renderer of one slice (org.achartengine, under the short names
// StorageAdapter was built against). No registry serves that library; the colour is drawn, the
// other switches StorageAdapter sets are only kept.
package org.achartengine.g;

public class c_2 {

	public int color;
	public boolean i;
	public a_2 j;

	public void h(int color) {
		this.color = color;
	}

	public void i(boolean value) {
		this.i = value;
	}

	public void j(a_2 value) {
		this.j = value;
	}
}
