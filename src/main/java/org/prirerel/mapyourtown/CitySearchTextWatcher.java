/*
 * Re-runs the house-level address search with the trimmed text on each change and refreshes the
 * dialog's list. Results are written into the hints list shared with the adapter and the item
 * listener, and a fresh adapter is then set.
 */
package org.prirerel.mapyourtown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

class CitySearchTextWatcher implements TextWatcher {

    final CitySearchClickListener  outer;
    final EditText editText;
    final ArrayList hints;
    final ListView  listView;

    CitySearchTextWatcher(CitySearchClickListener  outer, EditText editText, ArrayList hints, ListView listView) {
        this.outer = outer;
        this.editText = editText;
        this.hints = hints;
        this.listView = listView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removes the search icon from the field once text changes.
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        outer.outer.activity.searchLength = editText.getText().length();
        hints.clear();
        ArrayList<SearchResult> hints2 = AddressSearch.search(outer.outer.activity, outer.outer.activity.getMapCacheDir(), outer.outer.activity.nearestPlace.provider,
                AddressLevel.House, ResultLimit.ByOneLetter, outer.outer.activity.endRoute.timestamp, editText.getText().toString().trim());
        // Copying into the shared list, rather than replacing it, keeps the item listener's
        // reference pointing at the current results.
        for (int i = 0; i < hints2.size(); ++i) {
            hints.add(hints2.get(i));
        }
        hints2.clear();
        listView.setAdapter(new SearchListAdapter(outer.outer.activity, hints));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
