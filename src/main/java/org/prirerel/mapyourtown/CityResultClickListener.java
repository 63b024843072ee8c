/*
 * Handles a tap on a result in the house-level search list: it closes the dialog, stores the
 * chosen result as the activity's tempRoute, labels the city button with its name and shows the
 * street button.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class CityResultClickListener implements AdapterView.OnItemClickListener {

    final CitySearchClickListener  outer;
    final ArrayList hints;

    CityResultClickListener(CitySearchClickListener  outer, ArrayList hints) {
        this.outer = outer;
        this.hints = hints;
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View v, int position, long id) {
        outer.outer.activity.cityDialogOpen = false;
        outer.outer.activity.infoDialog.dismiss();

        SearchResult aResult = (SearchResult) hints.get(position);
        outer.outer.activity.tempRoute = aResult;

        outer.cityButton.setText(aResult.name);
        outer.streetButton.setVisibility(View.VISIBLE);
        // Clearing the shared list also empties the data the dialog's adapter was built on.
        hints.clear();
    }
}
