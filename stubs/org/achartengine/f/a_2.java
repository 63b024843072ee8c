// Stand-in for the chart library's series of named values (org.achartengine, under the short names
// StorageAdapter was built against). No registry serves that library; this keeps only what
// StorageAdapter calls.
package org.achartengine.f;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

	public final String title;
	public final List<String> names = new ArrayList<String>();
	public final List<Double> values = new ArrayList<Double>();

	public a_2(String title) {
		this.title = title;
	}

	// Adds a slice with its name and value.
	public void a(String name, double value) {
		names.add(name);
		values.add(value);
	}
}
