// Stand-in for a class of the chart library's renderer package (org.achartengine), under the short
// name StorageAdapter was built against. No registry serves that library; StorageAdapter only
// passes its constant b to each slice renderer, which keeps it.
package org.achartengine.renderer;

public class a_2 {

	public static final a_2 b = new a_2();
}
