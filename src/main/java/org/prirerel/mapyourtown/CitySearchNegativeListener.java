/*
 * Negative-button handler that lowers the activity's cityDialogOpen flag before closing the
 * dialog, so the search can be opened again.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

class CitySearchNegativeListener implements DialogInterface.OnClickListener {

    final CitySearchClickListener  outer;

    CitySearchNegativeListener(CitySearchClickListener  outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.outer.activity.cityDialogOpen = false;
                        dialog.dismiss();
    }
}
