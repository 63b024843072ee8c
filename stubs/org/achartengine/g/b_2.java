// Stand-in for the chart library's renderer of a whole chart (org.achartengine, under the short
// names StorageAdapter was built against). No registry serves that library; it holds one slice
// renderer per slice, in order, and keeps the switches StorageAdapter sets without drawing them.
package org.achartengine.g;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

	public final List<c_2> renderers = new ArrayList<c_2>();
	public boolean B, D, E, G, H, I, J;
	public int C;

	public void a(c_2 renderer) {
		renderers.add(renderer);
	}

	public void B(boolean value) {
		B = value;
	}

	public void C(int value) {
		C = value;
	}

	public void D(boolean value) {
		D = value;
	}

	public void E(boolean value) {
		E = value;
	}

	public void G(boolean value) {
		G = value;
	}

	public void H(boolean value) {
		H = value;
	}

	public void I(boolean value) {
		I = value;
	}

	public void J(boolean value) {
		J = value;
	}
}
