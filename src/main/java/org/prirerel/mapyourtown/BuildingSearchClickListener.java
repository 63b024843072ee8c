/*
 * Clicking the town button opens a dialog with a text field over a list of towns from
 * nearestPlace's search data, starting with the first 50 by name. Typing replaces that list with
 * every town whose name contains the trimmed text. Picking a town stores it in firstMapDescriptor,
 * writes its name on the town button, shows the clear button beside it, and enables the street
 * button in white. The negative button and the item click both close the dialog after resetting
 * firstRun.
 */
package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.prirerel.mapyourtown.util.ResourceLookup;

/**
 * Despite its name, opens the town search dialog on nearestPlace's map; the picked town becomes
 * firstMapDescriptor. firstRun keeps a second town dialog from opening.
 */
class BuildingSearchClickListener implements View.OnClickListener {

    final AddressPicker outer;
    final Button townButton;
    final Button townClearButton;
    final Button streetButton;
    AlertDialog dialog;

    BuildingSearchClickListener( AddressPicker  outer, Button townButton, Button townClearButton, Button streetButton ) {
        this.outer = outer;
        this.townButton = townButton;
        this.townClearButton = townClearButton;
        this.streetButton = streetButton;
    }


    /**
     * A new dialog is built on each click, so the town list is searched again every time it opens.
     */
    public void onClick(View v) {
        // Every close path must reset firstRun.
        if ( outer.activity.firstRun ) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(outer.activity);
        builder.setOnCancelListener(new BuildingSearchCancelListener(this));
        // The flag is set before any dialog is shown, so a second tap while building or showing
        // this one returns early.
        outer.activity.firstRun = true;
        final EditText editText = new EditText(outer.activity);
        // If the style attribute is not found, 0 gives the list view no default style attribute.
        int listViewStyle = 0;
        try {
            listViewStyle = ResourceLookup.getAttrId("customListViewStyle");
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        final ListView listView = new ListView(outer.activity, null, listViewStyle);
        try {
            editText.setHint(outer.activity.getResources().getString(ResourceLookup.getStringId("choose_city")));
            editText.setCompoundDrawablesWithIntrinsicBounds(ResourceLookup.getDrawableId("discoverseed_larg1"), 0, 0, 0);
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // For the City level the parent 0 is ignored; First50 with an empty query makes the
        // pattern "%" with LIMIT 50, so this lists the first 50 towns by name.
        final ArrayList<SearchResult> hints = AddressSearch.search(outer.activity, outer.activity.getMapCacheDir(), outer.activity.nearestPlace.provider,
                AddressLevel.City, ResultLimit.First50, 0, "");
        LinearLayout linearLayout = new LinearLayout(outer.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(editText);
        linearLayout.addView(listView);

        builder.setView(linearLayout);

        // As in the street and building dialogs, the adapter, the click listener and the watcher
        // share the one list, which the watcher refills in place.
        listView.setAdapter(new SearchListAdapter(outer.activity, hints));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                outer.activity.firstRun = false;
                // The dialog field is set by builder.show at the end of onClick, before any item
                // can be tapped.
                dialog.dismiss();

                // The position indexes hints, the list the current adapter was built from, so it
                // stays right after the watcher refills it.
                SearchResult town = hints.get(position);
                outer.activity.firstMapDescriptor = town;

                townButton.setText(town.name);
                townClearButton.setVisibility(View.VISIBLE);
                streetButton.setEnabled(true);
                try {
                    streetButton.setTextColor(outer.activity.getResources().getColor(ResourceLookup.getColorId("white")));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search icon is removed once the text changes and is not put back, even if
                // the field is emptied.
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                hints.clear();
                // ResultLimit.All puts "%" on both sides with no limit. Typing "  mere " searches
                // "%mere%" and matches anywhere in the name.
                hints.addAll(AddressSearch.search(outer.activity, outer.activity.getMapCacheDir(), outer.activity.nearestPlace.provider,
                        AddressLevel.City, ResultLimit.All, 0, editText.getText().toString().trim()));
                listView.setAdapter(new SearchListAdapter(outer.activity, hints));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // If the string is not found, the cancel label stays null.
        String cancel = null;
        try {
            cancel = outer.activity.getResources().getString(ResourceLookup.getStringId("cancel"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss does not fire the cancel listener, so the flag is reset here.
                outer.activity.firstRun = false;
                dialog.dismiss();
            }
        });
        // show creates and shows the dialog in one step; the field keeps it for the item listener.
        dialog = builder.show();
    }
}
