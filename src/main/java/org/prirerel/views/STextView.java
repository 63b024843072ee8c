package org.prirerel.views;

import android.content.Context;
import android.widget.TextView;

/**
 * The text view of the routing balloon.
 */
public class STextView extends TextView {

    /**
     * With only this constructor, the view can be made in code but not inflated from a layout.
     */
    public STextView(Context context) {
        super(context);
    }
}
