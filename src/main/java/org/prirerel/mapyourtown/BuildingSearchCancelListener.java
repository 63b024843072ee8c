/*
 * Dialog cancel handler that sets the activity's firstRun flag to false, reaching the activity
 * through the enclosing click listener's picker.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

class BuildingSearchCancelListener implements DialogInterface.OnCancelListener {

    final BuildingSearchClickListener outer;

    BuildingSearchCancelListener(BuildingSearchClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.outer.activity.firstRun = false;
    }
}
