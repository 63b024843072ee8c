/*
 * Clears the chosen building: it drops the activity's tempRoute and sets the building button's
 * text back to its prompt string.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import org.prirerel.mapyourtown.util.ResourceLookup;

class ClearBuildingListener implements View.OnClickListener {

    final AddressPicker outer;
    final Button buildingButton;

    ClearBuildingListener( AddressPicker  outer, Button buildingButton ) {
        this.outer = outer;
        this.buildingButton = buildingButton;
    }


    public void onClick(View v) {
                outer.activity.tempRoute = null;
                try {
                    // If the string id is missing, the old label stays while tempRoute is already
                    // null.
                    buildingButton.setText(ResourceLookup.getStringId("choose_building"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }

    }
}
