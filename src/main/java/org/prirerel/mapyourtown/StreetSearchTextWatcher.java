/*
 * Re-runs the street search on each text change and refreshes the dialog's list. Results are
 * copied into the hints list shared with the adapter and StreetResultClickListener, marked with
 * their provider as in the first fill, and shown through a new adapter.
 */
package org.prirerel.mapyourtown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

class StreetSearchTextWatcher implements TextWatcher {

    final StreetSearchClickListener  outer;
    final EditText editText;
    final ArrayList hints;
    final ListView  listView;

    StreetSearchTextWatcher(StreetSearchClickListener  outer, EditText editText, ArrayList hints, ListView listView) {
        this.outer = outer;
        this.editText = editText;
        this.hints = hints;
        this.listView = listView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        outer.outer.activity.searchLength = editText.getText().length();
        hints.clear();
        ArrayList<SearchResult> hints2;
        // The query length picks the limit: 2 or more characters, such as Ma, use the All limit,
        // and 0 or 1 use ByOneLetter. Length is measured before trim, so " M" counts as 2.
        if (editText.getText().toString().length() >= 2) hints2 = AddressSearch.search(outer.outer.activity, outer.outer.activity.getMapCacheDir(),
                outer.outer.activity.nearestPlace.provider, AddressLevel.Street, ResultLimit.All, outer.outer.activity.firstMapDescriptor.timestamp, editText.getText().toString().trim());
        else hints2 = AddressSearch.search(outer.outer.activity, outer.outer.activity.getMapCacheDir(), outer.outer.activity.nearestPlace.provider,
                AddressLevel.Street, ResultLimit.ByOneLetter, outer.outer.activity.firstMapDescriptor.timestamp, editText.getText().toString().trim());
        // Copying keeps the shared list object, which the item listener still refers to.
        for (int i = 0; i < hints2.size(); ++i) {
            hints.add(hints2.get(i));
        }
        hints2.clear();
        // The same suffix rule as when the dialog opened, applied to the freshly searched results.
        for (SearchResult aResult : (ArrayList<SearchResult>) hints) {
            if (!aResult.provider.equals(outer.outer.activity.firstMapDescriptor.name) && aResult.provider.length() > 0) aResult.name += " (" + aResult.provider + ")";
        }
        listView.setAdapter(new SearchListAdapter(outer.outer.activity, hints));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
