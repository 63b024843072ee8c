/*
 * Resets the whole address selection, in order: city, then street, then building. Each level's
 * activity field is set to null and its button relabeled. The street and building buttons are also
 * disabled and dimmed with the button_pressed_dark color, and the restore button is hidden.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import org.prirerel.mapyourtown.util.ResourceLookup;

class ClearCityAndStreetListener implements View.OnClickListener {

    final AddressPicker  outer;
    final Button cityButton;
    final Button streetButton;
    final Button buildingButton;
    final Button restoreButton;

    ClearCityAndStreetListener( AddressPicker  outer, Button cityButton,  Button streetButton,
                            Button buildingButton,  Button restoreButton ) {
        this.outer = outer;
        this.cityButton = cityButton;
        this.streetButton = streetButton;
        this.buildingButton = buildingButton;
        this.restoreButton = restoreButton;
    }


    public void onClick(View v) {
                outer.activity.firstMapDescriptor = null;
                try {
                    cityButton.setText(ResourceLookup.getStringId("choose_city"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }

                outer.activity.endRoute = null;
                // Disabled because the street search reads firstMapDescriptor, which was just set
                // to null.
                streetButton.setEnabled(false);
                try {
                    streetButton.setTextColor(outer.activity.getResources().getColor(ResourceLookup.getColorId("button_pressed_dark")));
                    streetButton.setText(ResourceLookup.getStringId("choose_street"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }

                outer.activity.tempRoute = null;
                // The building search reads endRoute.timestamp, and endRoute is now null, so this
                // button must stay off.
                buildingButton.setEnabled(false);
                try {
                    buildingButton.setTextColor(outer.activity.getResources().getColor(ResourceLookup.getColorId("button_pressed_dark")));
                    buildingButton.setText(ResourceLookup.getStringId("choose_building"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                // INVISIBLE keeps the button's layout space, so the other controls do not shift.
                restoreButton.setVisibility(View.INVISIBLE);
    }
}
