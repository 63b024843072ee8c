/*
 * Converts dp to pixels as dp × densityDpi / 160; for example, 10 dp at 240 dpi gives 15 px.
 */
package org.prirerel.mapyourtown.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
	public static float dpToPx(float dp, Context context){
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);    
    }
}
