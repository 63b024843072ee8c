/*
 * Dialog cancel handler that lowers the activity's cityDialogOpen flag, so the search dialog can
 * be opened again.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

class CitySearchCancelListener implements DialogInterface.OnCancelListener {

    final CitySearchClickListener outer;

    CitySearchCancelListener(CitySearchClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.outer.activity.cityDialogOpen = false;
    }
}
