/*
 * Each test copies the bundled tallowmere.smdb asset into a cache folder and calls AddressSearch
 * on it directly. The copy replaces any earlier file, so rows inserted by one test do not reach
 * the next. The tests cover the three result limits, the numeric order of house numbers, a street
 * without houses, and the places search with its box, language and distances.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The search data rules: result limits, house order, streets without houses, the places box. */
public class AddressSearchTest extends AppTestBase {

    Context context;
    File dir;

    @Before
    public void copyBundledSearchData() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getCacheDir(), "search");
        // REPLACE_EXISTING overwrites the copy left by an earlier test.
        dir.mkdirs();
        try (InputStream in = context.getAssets().open("maps/tallowmere.smdb")) {
            Files.copy(in, new File(dir, "tallowmere.smdb").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<String> names(List<SearchResult> results) {
        List<String> names = new ArrayList<>();
        for (SearchResult result : results) {
            names.add(result.name);
        }
        return names;
    }

    List<String> streets(ResultLimit limit, long town, String query) {
        return names(AddressSearch.search(context, dir, "tallowmere", AddressLevel.Street, limit, town, query));
    }

    @Test
    public void eachResultLimit() {
        // A second town with 55 streets "Lane 01" .. "Lane 55".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "tallowmere.smdb").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 1; i <= 55; i++) {
            ContentValues street = new ContentValues();
            street.put("town_id", 2);
            street.put("name", String.format("Lane %02d", i));
            street.put("place", "Otherton");
            street.put("lat", 52.25);
            street.put("lon", 1.02);
            db.insert("streets", null, street);
        }
        db.close();

        // First50 with an empty query gives "%" and LIMIT 50, so only 50 of the 55 lanes are
        // returned.
        assertEquals(50, streets(ResultLimit.First50, 2, "").size());
        // First50 matches only at the start of a name ("ane%"), so no lane is found.
        assertEquals(0, streets(ResultLimit.First50, 2, "ane").size());
        // ByOneLetter is neither All nor First50, so it matches a prefix with no limit. "l%"
        // matches all 55 lanes because SQLite's LIKE ignores ASCII case.
        assertEquals(55, streets(ResultLimit.ByOneLetter, 2, "l").size());
        assertEquals(0, streets(ResultLimit.ByOneLetter, 2, "ane").size());
        // All matches anywhere ("%ane%"), so it finds the whole 55.
        assertEquals(55, streets(ResultLimit.All, 2, "ane").size());
        // Results come back in name order, even when the match is inside the name as in Orchard.
        assertEquals(List.of("Church Road", "Orchard Way"), streets(ResultLimit.All, 1, "ch"));
        assertEquals(List.of("Market Street", "Meadow Walk", "Mill Lane"), streets(ResultLimit.ByOneLetter, 1, "M"));
        // The street's place is its provider, which the street list shows in brackets.
        assertEquals("Otherton", AddressSearch.search(context, dir, "tallowmere", AddressLevel.Street, ResultLimit.All, 2, "01").get(0).provider);
        assertEquals(List.of("Tallowmere"), names(AddressSearch.search(context, dir, "tallowmere", AddressLevel.City, ResultLimit.All, 0, "mere")));
    }

    @Test
    public void housesInNumberOrder_streetWithoutHouses() {
        // The CAST sorts 9 before 11, where plain text order would put 11 right after 1.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "9", "11"),
                names(AddressSearch.search(context, dir, "tallowmere", AddressLevel.House, ResultLimit.First50, 1, "")));
        // CAST("9A") gives 9, so 9A sorts after 7.
        assertEquals(List.of("1", "2", "3", "4", "5", "7", "9A"),
                names(AddressSearch.search(context, dir, "tallowmere", AddressLevel.House, ResultLimit.First50, 3, "")));
        assertTrue(AddressSearch.isAvailable(dir, "tallowmere", 3));
        // Street 6 has no houses, so isAvailable returns false and the house search below returns
        // nothing.
        assertFalse(AddressSearch.isAvailable(dir, "tallowmere", 6));
        assertTrue(AddressSearch.search(context, dir, "tallowmere", AddressLevel.House, ResultLimit.First50, 6, "").isEmpty());
    }

    @Test
    public void placesInsideTheBox_withDistanceAndLanguage() {
        // The box holds the town's place and the school, not the places just outside each side.
        List<SearchResult> places = AddressSearch.search(dir, 52.2517978, 1.02, "tallowmere", "de", 0,
                52.2523, 52.2510, 1.0220, 1.0180);
        // With language "de" the names come from place_names, and the list is ordered nearest
        // first.
        assertEquals(List.of("Talgmeer", "Grundschule Tallowmere"), names(places));
        // The town's place lies on the query point, so its distance is 0.
        assertEquals(0, places.get(0).accuracy, 0.01);
        // The school is about 50 m north and 100 m east of the point, and sqrt(50² + 100²) gives
        // roughly 111.7 m.
        assertEquals(111.69, places.get(1).accuracy, 0.01);
        assertEquals(52.2522472, places.get(1).latitude, 1e-9);
        assertEquals(1.0214673, places.get(1).longitude, 1e-9);
        // Coordinates are read back as doubles, checked here to nine decimals.
        SearchResult house = AddressSearch.search(context, dir, "tallowmere", AddressLevel.House, ResultLimit.All, 3, "9A").get(0);
        assertEquals(52.25467415, house.latitude, 1e-9);
        assertEquals(1.02476875, house.longitude, 1e-9);
    }
}
