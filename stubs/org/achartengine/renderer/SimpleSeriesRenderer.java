// Stand-in for the chart library's SimpleSeriesRenderer, the renderer of one slice (org.achartengine;
// the other switches keep the short names StorageAdapter was built against). No registry serves
// that library; the colour is drawn, the other switches StorageAdapter sets are accepted and change
// nothing in this plain pie.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

	public int color;

	public void setColor(int color) {
		this.color = color;
	}

	public void i(boolean value) {
	}

	public void j(a_2 value) {
	}
}
