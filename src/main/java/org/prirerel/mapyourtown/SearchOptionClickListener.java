package org.prirerel.mapyourtown;

import android.content.DialogInterface;

/**
 * The search button's options, in the order runSearch lists them: street address, places nearby,
 * history.
 */
class SearchOptionClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    /**
     * The options are not kept; only which index is clicked matters, so runSearch's array order
     * must match the cases.
     */
    SearchOptionClickListener(MainActivity activity, String[] options) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other index does nothing.
        switch (which) {
            case 0:
                new AddressPicker(activity).show();
                break;
            case 1:
                // Kind 0: places of every kind.
                activity.searchPlaces(0);
                break;
            case 2:
                activity.showFavoritesDialog();
                break;
        }
    }
}
