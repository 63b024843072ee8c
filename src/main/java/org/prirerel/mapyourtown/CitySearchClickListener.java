/*
 * Opens a search dialog with a text field above a result list, first filled from a house-level
 * search with the First50 limit and an empty query. The activity's cityDialogOpen flag blocks a
 * second dialog, and the cancel listener, the negative button and the result listener each lower
 * it. One hints list is shared by the adapter, the item listener and the text watcher, so all of
 * them see the same entries.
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

class CitySearchClickListener implements View.OnClickListener {

    final AddressPicker  outer;
    final Button cityButton;
    final Button streetButton;

    CitySearchClickListener( AddressPicker  outer, Button cityButton, Button streetButton ) {
        this.outer = outer;
        this.cityButton = cityButton;
        this.streetButton = streetButton;
    }


    public void onClick(View v) {
        // Returns before any state changes, so a repeated tap leaves the open dialog alone.
        if ( outer.activity.cityDialogOpen ) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(outer.activity);
        builder.setOnCancelListener(new CitySearchCancelListener(this));
        outer.activity.cityDialogOpen = true;
                EditText editText = new EditText(outer.activity);
                // If the attribute is not found, 0 is kept and the ListView gets no default style
                // attribute.
                int listViewStyle = 0;
                try {
                    listViewStyle = ResourceLookup.getAttrId("customListViewStyle");
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                ListView listView = new ListView(outer.activity, null, listViewStyle);
                try {
                    editText.setHint(outer.activity.getResources().getString(ResourceLookup.getStringId("search_building_hint")));
                    editText.setCompoundDrawablesWithIntrinsicBounds(ResourceLookup.getDrawableId("discoverseed_larg1"), 0, 0, 0);
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                // The activity's nearestPlace provider and the endRoute timestamp select the data,
                // so endRoute must already be set when this runs or the field access throws.
                final ArrayList<SearchResult> hints = AddressSearch.search(outer.activity, outer.activity.getMapCacheDir(), outer.activity.nearestPlace.provider,
                        AddressLevel.House, ResultLimit.First50, outer.activity.endRoute.timestamp, "");
                LinearLayout linearLayout = new LinearLayout(outer.activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(editText);
                linearLayout.addView(listView);

                builder.setView(linearLayout);

                listView.setAdapter(new SearchListAdapter(outer.activity, hints));
                listView.setOnItemClickListener(new CityResultClickListener(this, hints));

                // The watcher rewrites this same hints list on each text change and sets a new
                // adapter over it.
                editText.addTextChangedListener(new CitySearchTextWatcher(this, editText, hints, listView));

                // If the string is not found, null is passed as the button text.
                String cancel = null;
                try {
                    cancel = outer.activity.getResources().getString(ResourceLookup.getStringId("cancel"));
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                builder.setNegativeButton(cancel, new CitySearchNegativeListener(this));
                // show() returns the dialog, and keeping it in infoDialog lets the result click
                // listener dismiss it after a pick.
                outer.activity.infoDialog = builder.show();
    }
}
