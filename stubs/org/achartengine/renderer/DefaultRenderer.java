// Stand-in for the chart library's DefaultRenderer, the renderer of a whole chart (org.achartengine;
// the switches keep the short names StorageAdapter was built against). No registry serves that
// library; it holds one slice renderer per slice, in order, and accepts the switches StorageAdapter
// sets: the pie drawn here has no legend, labels or zoom for them to change.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	public final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void B(boolean value) {
	}

	public void C(int value) {
	}

	public void D(boolean value) {
	}

	public void E(boolean value) {
	}

	public void G(boolean value) {
	}

	public void H(boolean value) {
	}

	public void I(boolean value) {
	}

	public void J(boolean value) {
	}
}
