/*
 * Negative-button handler that lowers the activity's streetDialogOpen flag before closing the
 * dialog, so the street search can be opened again.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

class StreetSearchNegativeListener implements DialogInterface.OnClickListener {

    final StreetSearchClickListener  outer;

    StreetSearchNegativeListener(StreetSearchClickListener  outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.activity.streetDialogOpen = false;
                        dialog.dismiss();
    }
}
