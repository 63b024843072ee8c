// Stand-in for the chart library's CategorySeries, a series of named values (org.achartengine). No
// registry serves that library; this keeps only what StorageAdapter calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	public final List<Double> values = new ArrayList<Double>();

	/**
	 * The title is not kept, unlike the real series, which keeps it.
	 */
	public CategorySeries(String title) {
	}

	// Adds a slice; the pie shows only its value.
	public void add(String name, double value) {
		values.add(value);
	}
}
