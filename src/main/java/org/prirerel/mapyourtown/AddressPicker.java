package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.prirerel.mapyourtown.util.ResourceLookup;

/**
 * The street-address dialog: town, street and building, each a button with a clear button beside
 * it, then OK and Cancel. The listeners keep the picks in the activity's firstMapDescriptor,
 * endRoute and tempRoute.
 */
class AddressPicker {

    final MainActivity activity;

    AddressPicker(MainActivity activity) {
        this.activity = activity;
    }

    void show() {
        // The searches read the map chosen in nearestPlace, which starts as the current map.
        activity.nearestPlace = activity.config;
        Button townButton = new Button(activity);
        Button townClear = createClearButton();
        Button streetButton = new Button(activity);
        Button streetClear = createClearButton();
        Button buildingButton = new Button(activity);
        Button buildingClear = createClearButton();
        Button okButton = new Button(activity);
        Button cancelButton = new Button(activity);
        // The buttons start unchosen, as after the town's clear button: the picks of an earlier
        // dialog are dropped, and street and building stay disabled until the level above is chosen.
        ClearCityAndStreetListener clearAll = new ClearCityAndStreetListener(this, townButton, streetButton, buildingButton, townClear);
        clearAll.onClick(townClear);
        try {
            // Button.setText takes the looked-up string id; if the lookup fails the button stays
            // blank and the dialog still opens.
            okButton.setText(ResourceLookup.getStringId("ok"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        try {
            cancelButton.setText(ResourceLookup.getStringId("cancel"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createRow(townButton, townClear));
        layout.addView(createRow(streetButton, streetClear));
        layout.addView(createRow(buildingButton, buildingClear));
        layout.addView(createRow(okButton, cancelButton));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        try {
            // Without the string the dialog opens with no title.
            builder.setTitle(activity.getResources().getString(ResourceLookup.getStringId("SearchStreet")));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        builder.setView(layout);
        // The dialog is built before the listeners are set, because OK and Cancel dismiss it. They
        // are rows of the layout, not the dialog's own buttons.
        AlertDialog dialog = builder.create();

        // The town button takes BuildingSearchClickListener, which opens the town search; these
        // listener names do not match the buttons they serve.
        townButton.setOnClickListener(new BuildingSearchClickListener(this, townButton, townClear, streetButton));
        townClear.setOnClickListener(clearAll);
        streetButton.setOnClickListener(new StreetSearchClickListener(this, buildingButton, streetButton, streetClear));
        streetClear.setOnClickListener(new ClearStreetListener(this, streetButton, buildingButton));
        buildingButton.setOnClickListener(new CitySearchClickListener(this, buildingButton, buildingClear));
        buildingClear.setOnClickListener(new ClearBuildingListener(this, buildingButton));
        okButton.setOnClickListener(new ConfirmLocationListener(this, dialog));
        cancelButton.setOnClickListener(new ResetAndDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * Clear buttons are hidden until the pick beside them is made; the result listeners show them.
     */
    private Button createClearButton() {
        Button button = new Button(activity);
        button.setText("X");
        // INVISIBLE rather than GONE keeps the button's space, so a row does not change width when
        // the clear button appears.
        button.setVisibility(View.INVISIBLE);
        return button;
    }

    private LinearLayout createRow(Button wide, Button narrow) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 gives the wide button all the width the narrow one leaves.
        row.addView(wide, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(narrow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
