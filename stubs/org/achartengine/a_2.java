// Stand-in for the chart library's chart factory (org.achartengine, under the short names
// StorageAdapter was built against). No registry serves that library; b makes the pie chart view.
package org.achartengine;

import android.content.Context;

public class a_2 {

	public static GraphicalView b(Context context, org.achartengine.f.a_2 series, org.achartengine.g.b_2 renderer) {
		return new GraphicalView(context, series, renderer);
	}
}
