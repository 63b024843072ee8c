/*
 * Dialog cancel handler that lowers the activity's streetDialogOpen flag, so the street search can
 * be opened again.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

class StreetSearchCancelListener implements DialogInterface.OnCancelListener {

    final StreetSearchClickListener  outer;

    StreetSearchCancelListener(StreetSearchClickListener  outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.outer.activity.streetDialogOpen = false;
    }
}
