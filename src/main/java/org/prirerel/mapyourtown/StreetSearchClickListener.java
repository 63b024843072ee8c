/*
 * Opens the street search dialog: a text field above a list first filled from a street-level
 * search with the First50 limit and the chosen city's timestamp. Opening it drops any building
 * choice. The streetDialogOpen flag blocks a second dialog until the cancel, negative-button or
 * result listener lowers it. The hints list is shared by the adapter, StreetResultClickListener
 * and StreetSearchTextWatcher.
 */
package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.prirerel.mapyourtown.util.ResourceLookup;

class StreetSearchClickListener implements View.OnClickListener {

    final AddressPicker  outer;
    final Button buildingButton;
    final Button streetButton;
    final Button buildingEntryButton;

    StreetSearchClickListener( AddressPicker  outer, Button buildingButton, Button streetButton, Button buildingEntryButton ) {
        this.outer = outer;
        this.buildingButton = buildingButton;
        this.streetButton = streetButton;
        this.buildingEntryButton = buildingEntryButton;
    }


    public void onClick(View v) {
        // Returns before any state changes, so a repeated tap leaves the open dialog and tempRoute
        // alone.
        if ( outer.activity.streetDialogOpen) return;
                // The building choice is reset every time the dialog opens, even if the user then
                // cancels without picking a street.
                outer.activity.tempRoute = null;
                try {
                    buildingButton.setText(ResourceLookup.getStringId("choose_building"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(outer.activity);
                builder.setOnCancelListener(new StreetSearchCancelListener(this));
                outer.activity.streetDialogOpen = true;

                EditText editText = new EditText(outer.activity);
                int listViewStyle = 0;
                try {
                    listViewStyle = ResourceLookup.getAttrId("customListViewStyle");
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                ListView listView = new ListView(outer.activity, null, listViewStyle);
                try {
                    editText.setHint(outer.activity.getResources().getString(ResourceLookup.getStringId("search_street_hint")));
                    editText.setCompoundDrawablesWithIntrinsicBounds(ResourceLookup.getDrawableId("discoverseed_larg1"), 0, 0, 0);
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                // firstMapDescriptor must be set here, because its timestamp selects the data; the
                // empty query returns the initial list.
                final ArrayList<SearchResult> hints = AddressSearch.search(outer.activity, outer.activity.getMapCacheDir(), outer.activity.nearestPlace.provider,
                        AddressLevel.Street, ResultLimit.First50, outer.activity.firstMapDescriptor.timestamp, "");
                for (SearchResult aResult : hints) {
                    // A result whose provider is non-empty and differs from the city name gets the
                    // provider appended; for example, Main St from Oldtown becomes Main St
                    // (Oldtown). The name is changed on the result object itself, so the result
                    // listener shows the suffixed name.
                    if (!aResult.provider.equals(outer.activity.firstMapDescriptor.name) && aResult.provider.length() > 0) aResult.name += " (" + aResult.provider + ")";
                }
                LinearLayout linearLayout = new LinearLayout(outer.activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(editText);
                linearLayout.addView(listView);

                builder.setView(linearLayout);

                listView.setAdapter(new SearchListAdapter(outer.activity, hints));
                listView.setOnItemClickListener(new StreetResultClickListener(this, hints));

                editText.addTextChangedListener(new StreetSearchTextWatcher(this, editText, hints, listView));

                String cancel = null;
                try {
                    cancel = outer.activity.getResources().getString(ResourceLookup.getStringId("cancel"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                builder.setNegativeButton(cancel, new StreetSearchNegativeListener(this));
                // The dialog is kept so that StreetResultClickListener can dismiss it after a
                // pick.
                outer.activity.errorDialog = builder.show();
    }
}
