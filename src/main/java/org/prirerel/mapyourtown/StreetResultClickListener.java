/*
 * Handles a tap on a street result: it closes the street dialog, stores the result as the
 * activity's endRoute and shows its name on the street button. The building button is enabled only
 * when AddressSearch reports data available for this street's timestamp. Otherwise any building
 * choice is dropped and the button is reset and dimmed.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.prirerel.mapyourtown.util.ResourceLookup;

class StreetResultClickListener implements AdapterView.OnItemClickListener {

    final StreetSearchClickListener  outer;
    final ArrayList hints;

    StreetResultClickListener(StreetSearchClickListener  outer, ArrayList hints) {
        this.outer = outer;
        this.hints = hints;
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View v, int position, long id) {
        outer.outer.activity.streetDialogOpen = false;
        // errorDialog holds the dialog that StreetSearchClickListener stored when it showed it.
        outer.outer.activity.errorDialog.dismiss();

        SearchResult aResult = (SearchResult) hints.get(position);
        outer.outer.activity.endRoute = aResult;

        outer.streetButton.setText(aResult.name);
        if (AddressSearch.isAvailable(outer.outer.activity.getMapCacheDir(), outer.outer.activity.nearestPlace.provider, outer.outer.activity.endRoute.timestamp)) {
            outer.buildingButton.setEnabled(true);
            try {
                outer.buildingButton.setTextColor(outer.outer.activity.getResources().getColor(ResourceLookup.getColorId("white")));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // tempRoute is set to null so that no building from an earlier street remains when
            // buildings cannot be searched.
            outer.outer.activity.tempRoute = null;
            outer.buildingButton.setEnabled(false);
            try {
                outer.buildingButton.setTextColor(outer.outer.activity.getResources().getColor(ResourceLookup.getColorId("button_pressed_dark")));
                outer.buildingButton.setText(ResourceLookup.getStringId("choose_building"));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Shown in both cases, even when the building button stays disabled.
        outer.buildingEntryButton.setVisibility(View.VISIBLE);
        hints.clear();
    }
}
