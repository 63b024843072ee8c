/*
 * Clears the chosen city and street on the activity and closes the dialog; tempRoute, the building
 * choice, is left as it is.
 */
package org.prirerel.mapyourtown;

import android.app.Dialog;
import android.view.View;

class ResetAndDismissListener implements View.OnClickListener {

    final AddressPicker outer;
    final Dialog dialog;

    ResetAndDismissListener( AddressPicker  outer, Dialog dialog ) {
        this.outer = outer;
        this.dialog = dialog;
    }


    public void onClick(View v) {
                outer.activity.firstMapDescriptor  = null;
                outer.activity.endRoute = null;
                dialog.dismiss();
    }
}
