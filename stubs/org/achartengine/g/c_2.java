// Stand-in for the chart library's renderer of one slice (org.achartengine, under the short names
// StorageAdapter was built against). No registry serves that library; the colour is drawn, the
// other switches StorageAdapter sets are accepted and change nothing in this plain pie.
package org.achartengine.g;

public class c_2 {

	public int color;

	public void h(int color) {
		this.color = color;
	}

	public void i(boolean value) {
	}

	public void j(a_2 value) {
	}
}
