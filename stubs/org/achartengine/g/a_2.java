// Stand-in for a class of the chart library (org.achartengine, under the short names StorageAdapter
// was built against). No registry serves that library; StorageAdapter only passes its constant b
// to each slice renderer, which keeps it.
package org.achartengine.g;

public class a_2 {

	public static final a_2 b = new a_2();
}
