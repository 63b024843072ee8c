/*
 * Clears the chosen street and the building below it: endRoute and tempRoute are set to null, the
 * street button gets its prompt text back, and the building button is disabled and dimmed. The
 * city choice and the street button's enabled state are left as they are.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import org.prirerel.mapyourtown.util.ResourceLookup;

class ClearStreetListener implements View.OnClickListener {

    final AddressPicker outer;
    final Button streetButton;
    final Button buildingButton;

    ClearStreetListener( AddressPicker  outer, Button streetButton, Button buildingButton ) {
        this.outer = outer;
        this.streetButton = streetButton;
        this.buildingButton = buildingButton;
    }


    public void onClick(View v) {
                outer.activity.endRoute = null;
                try {
                    streetButton.setText(ResourceLookup.getStringId("choose_street"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }

                outer.activity.tempRoute = null;
                // Disabled because the building search reads endRoute, which is now null.
                buildingButton.setEnabled(false);
                try {
                    buildingButton.setTextColor(outer.activity.getResources().getColor(ResourceLookup.getColorId("button_pressed_dark")));
                    buildingButton.setText(ResourceLookup.getStringId("choose_building"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }

    }
}
