// Stand-in for the chart library's series of named values (org.achartengine, under the short names
// StorageAdapter was built against). No registry serves that library; this keeps only what
// StorageAdapter calls.
package org.achartengine.f;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

	public final List<Double> values = new ArrayList<Double>();

	public a_2(String title) {
	}

	// Adds a slice; the pie shows only its value.
	public void a(String name, double value) {
		values.add(value);
	}
}
