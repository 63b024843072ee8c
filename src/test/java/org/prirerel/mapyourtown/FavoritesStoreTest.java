/*
 * Checks that FavoritesStore writes favourites as a JSON array in the app's preferences, under
 * "favorites_" plus the map code, and writes the search history under "history", with the exact
 * keys and value formats pinned. A second test saves favourites under two map codes and reads each
 * back on its own, and a code never saved to gives an empty list.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Favourites per map and the search history, as stored in the app's preferences. */
public class FavoritesStoreTest extends AppTestBase {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every favourite built here carries the code "tallowmere"; only the title and creation time
     * vary between calls.
     */
    static Favorite favourite(String title, String created) {
        Favorite favourite = new Favorite();
        favourite.setCode("tallowmere");
        favourite.setTitle(title);
        favourite.setLat(52.2522472);
        favourite.setLon(1.0214673);
        favourite.setCreated(created);
        favourite.setType(3);
        return favourite;
    }

    static HistoryEntry entry(String title, String created) {
        HistoryEntry entry = new HistoryEntry();
        entry.setTitle(title);
        entry.setLat(52.25);
        entry.setLon(1.0155981);
        entry.setCreated(created);
        entry.setType(2);
        return entry;
    }

    @Test
    public void storedJsonKeys() {
        FavoritesStore store = FavoritesStore.getInstance(context);
        store.saveFavorite(context, favourite("School", "2024-01-01 10:00:00"), "tallowmere");
        store.saveHistory(context, entry("Mill Lane", "2024-01-02 10:00:00"));
        // The fields appear in the order the setters above fill them, and the doubles keep all
        // seven decimals they were given.
        assertEquals("[{\"Ek\":\"tallowmere\",\"El\":\"School\",\"Em\":52.2522472,\"En\":1.0214673,\"Eo\":\"2024-01-01 10:00:00\",\"Ep\":3}]",
                GettingStartedActivity.getPrefs(context).getString("favorites_tallowmere", null));
        // saveHistory takes no map code, so the entry lands under the plain "history" key.
        assertEquals("[{\"Ell1\":\"Mill Lane\",\"Emm1\":52.25,\"Enn1\":1.0155981,\"Eoo1\":\"2024-01-02 10:00:00\",\"Epp1\":2}]",
                GettingStartedActivity.getPrefs(context).getString("history", null));
    }

    @Test
    public void favouritesKeptPerMap() {
        FavoritesStore store = FavoritesStore.getInstance(context);
        store.saveFavorite(context, favourite("School", "2024-01-01 10:00:00"), "tallowmere");
        // This favourite still carries the code "tallowmere", but the third argument picks the
        // key, so "tallowmere" still reads back only School.
        store.saveFavorite(context, favourite("Elsewhere", "2024-01-01 10:00:00"), "otherton");
        List<Favorite> favourites = store.getFavorites(context, "tallowmere");
        assertEquals(1, favourites.size());
        assertEquals("School", favourites.get(0).getTitle());
        assertEquals("Elsewhere", store.getFavorites(context, "otherton").get(0).getTitle());
        // The result is an empty list rather than null, since isEmpty is called on it directly.
        assertTrue(store.getFavorites(context, "nowhere").isEmpty());
    }
}
