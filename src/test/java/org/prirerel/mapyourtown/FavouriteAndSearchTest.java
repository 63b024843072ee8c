/*
 * Drives the map screen under Robolectric through favourites, searches and measuring, then checks
 * the map position, the markers on the map and what FavoritesStore holds. The static helpers stand
 * in for a finger. press hands a tap to the map's layers, and the list helpers click the rows a
 * dialog shows. balloonShows compares a marker's bitmap pixel for pixel with a balloon drawn the
 * way the app draws one. Each test starts from launchMap, and every favourite seeded here belongs
 * to the map code "tallowmere".
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, searches and measuring on the map screen. */
public class FavouriteAndSearchTest extends AppTestBase {

    /**
     * CENTRE to SCHOOL is 111.69 m; the nearby list and the measuring test both show this
     * distance.
     */
    static final LatLong CENTRE = new LatLong(52.2517978, 1.02);
    static final LatLong SCHOOL = new LatLong(52.2522472, 1.0214673);
    static final LatLong KETTLE = new LatLong(52.2502697, 1.0185327);

    /**
     * A tap or long press at a point, handed on as mapsforge's TouchGestureHandler does: from the
     * top layer down until one takes it. The finger lands `above` pixels above the point (on a
     * balloon). The point is passed as is: mapsforge would read it back from the drawn frame.
     */
    static void press(MainActivity map, LatLong at, int above, boolean longPress) {
        MapViewProjection projection = map.mapView.getMapViewProjection();
        Point xy = projection.toPixels(at);
        Point tapXY = new Point(xy.x, xy.y - above);
        Layers layers = map.mapView.getLayerManager().getLayers();
        // Walks from the last layer added, which is drawn on top, down to the first, and stops at
        // the first layer that returns true, so a layer drawn over another gets the tap first.
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            Point layerXY = projection.toPixels(layer.getPosition());
            if (longPress ? layer.onLongPress(at, layerXY, tapXY) : layer.onTap(at, layerXY, tapXY)) {
                break;
            }
        }
        idle(200);
    }

    static List<Marker> markersAt(MainActivity map, LatLong at) {
        List<Marker> found = new ArrayList<>();
        for (Layer layer : map.mapView.getLayerManager().getLayers()) {
            // Matches on exact LatLong equality, so a marker only counts when it sits at precisely
            // the coordinates asked for.
            if (layer instanceof Marker && ((Marker) layer).getLatLong().equals(at)) {
                found.add((Marker) layer);
            }
        }
        return found;
    }

    /**
     * Collects every view of the type under root, depth first in child order; the index that the
     * helpers below pass counts in that order.
     */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The index-th view of the type in the dialog's own content. */
    static <T extends View> T in(AlertDialog dialog, Class<T> type, int index) {
        // Only the view handed to the dialog is searched, so the AlertDialog's own buttons are not
        // counted among its Buttons.
        return views(shadowOf(dialog).getView(), type, new ArrayList<T>()).get(index);
    }

    static AlertDialog latest() {
        idle(200);
        // Returns the latest AlertDialog built anywhere, so call it only after the step that opens
        // the dialog you want.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void type(EditText field, String text) {
        field.setText(text);
        idle(100);
    }

    static void clickRow(ListView list, int position) {
        idle(100);
        // The child index is the position minus the first visible one, because a ListView keeps
        // views only for the rows on screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle(200);
    }

    static void longClickRow(ListView list, int position) {
        idle(100);
        // The listener is called with the child at the position itself, so this assumes the list
        // is scrolled to its top.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle(200);
    }

    /** The text of one row's view named `name`, as the list shows it. */
    static String row(ListView list, int position, String name) {
        // Builds a fresh row view from the adapter instead of reading a child, so it also works
        // for rows that are not laid out yet.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id(list.getContext(), name, "id"))).getText().toString();
    }

    static void drawerItem(MainActivity map, int position) {
        ((DrawerLayout) map.findViewById(id(map, "drawer_layout", "id"))).openDrawer(Gravity.START, false);
        clickRow((ListView) map.findViewById(id(map, "list_slidermenu", "id")), position);
    }

    static void searchOption(MainActivity map, int which) {
        // In these tests, option 0 of the search menu is the street address picker, option 1 is
        // places nearby and option 2 is the search history.
        map.findViewById(id(map, "imageSearch", "id")).performClick();
        clickRow(latest().getListView(), which);
    }

    static MapPosition position(MainActivity map) {
        return map.mapView.getModel().mapViewPosition.getMapPosition();
    }

    /** Whether the balloon shows the text, drawn as the app draws its balloons. */
    static boolean balloonShows(MainActivity map, Marker balloon, String text) {
        TextView expected = new TextView(map);
        BalloonRenderer.setBackground(expected, map.getResources().getDrawable(id(map, "balloon_overlay_unfocused", "drawable")));
        expected.setGravity(Gravity.CENTER);
        expected.setMaxEms(20);
        expected.setTextSize(15);
        expected.setTextColor(Color.BLACK);
        expected.setText(text);
        // Bitmap.sameAs needs equal size, config and pixels, so any change to the balloon's look
        // makes this return false.
        return AndroidGraphicFactory.getBitmap(BalloonRenderer.viewToBitmap(map, expected))
                .sameAs(AndroidGraphicFactory.getBitmap(balloon.getBitmap()));
    }

    /**
     * Builds a stored favourite at a point; type is the value that the colour choice sets in the
     * add test below.
     */
    static Favorite favourite(String title, LatLong at, String created, int type) {
        Favorite favourite = new Favorite();
        favourite.setCode("tallowmere");
        favourite.setTitle(title);
        favourite.setLat(at.latitude);
        favourite.setLon(at.longitude);
        favourite.setCreated(created);
        favourite.setType(type);
        return favourite;
    }

    static FavoritesStore store() {
        return FavoritesStore.getInstance(RuntimeEnvironment.getApplication());
    }

    static List<Favorite> favourites() {
        return store().getFavorites(RuntimeEnvironment.getApplication(), "tallowmere");
    }

    @Test
    public void addFavourite_longPressMenuNearestNameColourAndMarker() throws Exception {
        MainActivity map = launchMap();
        awaitGraph(map);
        // A bus stop 2 m from the press, after the school (6 m) in the search data: the nearer is proposed.
        LatLong pressed = new LatLong(SCHOOL.latitude, SCHOOL.longitude + 0.000088);
        // A row is added to the map's search database so that a place lies nearer the press than
        // the school does.
        ContentValues stop = new ContentValues();
        stop.put("name", "Bus Stop");
        stop.put("lat", pressed.latitude);
        stop.put("lon", pressed.longitude + 0.000029);
        // The search database is the "tallowmere.smdb" file in the map cache; it is opened
        // writable and closed again before the press.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(map.getMapCacheDir(), "tallowmere.smdb").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.insert("places", null, stop);
        db.close();
        // A long press with no offset opens the point's menu.
        press(map, pressed, 0, true);
        AlertDialog menu = latest();
        assertEquals("Route from here", menu.getListView().getAdapter().getItem(0));
        assertEquals("Add to favourites", menu.getListView().getAdapter().getItem(1));
        clickRow(menu.getListView(), 1);

        AlertDialog dialog = latest();
        // The second EditText in the dialog holds the proposed name.
        assertEquals("Bus Stop", in(dialog, EditText.class, 1).getText().toString());
        in(dialog, ImageView.class, 0).performClick();
        idle(200);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // The colour picker is a separate dialog, and its eight swatches are all the ImageViews
        // under its window.
        List<ImageView> colours = views(picker.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>());
        assertEquals(8, colours.size());
        colours.get(6).performClick(); // red
        idle(200);
        answer(dialog, DialogInterface.BUTTON_POSITIVE);

        Favorite stored = favourites().get(0);
        assertEquals("Bus Stop", stored.getTitle());
        // The swatch at index 6 is stored as type 7.
        assertEquals(7, stored.getType());
        // Saving also puts exactly one marker at the stored point.
        assertEquals(1, markersAt(map, new LatLong(stored.getLat(), stored.getLon())).size());
    }

    @Test
    public void editFavouriteFromMarker_okShareDelete() throws Exception {
        // The favourite is seeded before launch, so the map shows its marker from the start.
        store().saveFavorite(RuntimeEnvironment.getApplication(), favourite("School", SCHOOL, "2024-01-01 10:00:00", 3), "tallowmere");
        MainActivity map = launchMap();
        Marker before = markersAt(map, SCHOOL).get(0);

        // OK with an emptied title: the coordinates become the title, the marker is redrawn.
        press(map, SCHOOL, 5, false);
        AlertDialog dialog = latest();
        assertEquals("School", in(dialog, EditText.class, 1).getText().toString());
        // A single space counts as an empty title.
        type(in(dialog, EditText.class, 1), " ");
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        // The fallback title rounds 52.2522472 and 1.0214673 to three decimals; the type and the
        // number of favourites stay unchanged.
        assertEquals("52.252, 1.021", favourites().get(0).getTitle());
        assertEquals(3, favourites().get(0).getType());
        assertEquals(1, favourites().size());
        assertEquals(1, markersAt(map, SCHOOL).size());
        // A new Marker object replaces the old one at the same spot.
        assertTrue(markersAt(map, SCHOOL).get(0) != before);

        press(map, SCHOOL, 5, false);
        // The tap lands 5 px above the point, which the marker still takes, and reopens the edit
        // dialog; its neutral button shares the favourite.
        answer(latest(), DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(map).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the title, then the coordinates to six decimals.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("52.252, 1.021. Coordinates: 52.252247,1.021467"));

        press(map, SCHOOL, 5, false);
        // The negative button deletes both the stored favourite and its marker.
        answer(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(favourites().isEmpty());
        assertTrue(markersAt(map, SCHOOL).isEmpty());
    }

    @Test
    public void favouritesList_filterDeleteJumpAndNone() throws Exception {
        store().saveFavorite(RuntimeEnvironment.getApplication(), favourite("School", SCHOOL, "2024-01-01 10:00:00", 1), "tallowmere");
        store().saveFavorite(RuntimeEnvironment.getApplication(), favourite("Copper Kettle", KETTLE, "2024-01-02 10:00:00", 2), "tallowmere");
        MainActivity map = launchMap();
        drawerItem(map, 0);
        AlertDialog list = latest();
        ListView rows = in(list, ListView.class, 0);
        assertEquals(2, rows.getAdapter().getCount());
        // The filter ignores case, so "kett" keeps only Copper Kettle; the ListView is looked up
        // again after typing.
        type(in(list, EditText.class, 0), "kett");
        rows = in(list, ListView.class, 0);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Copper Kettle", row(rows, 0, "textView_title"));
        longClickRow(rows, 0);
        // A long press asks for confirmation, and the positive button removes the favourite and
        // its marker.
        answer(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, favourites().size());
        assertTrue(markersAt(map, KETTLE).isEmpty());
        // The same ListView now shows School at row 0, although "kett" is still typed in the
        // field.
        assertEquals("School", row(rows, 0, "textView_title"));

        clickRow(rows, 0);
        assertFalse(list.isShowing());
        // Choosing a row closes the list and centres the map on the favourite at zoom 19.
        assertEquals(new MapPosition(SCHOOL, (byte) 19), position(map));

        drawerItem(map, 0);
        list = latest();
        longClickRow(in(list, ListView.class, 0), 0);
        answer(latest(), DialogInterface.BUTTON_POSITIVE);
        list.dismiss();
        drawerItem(map, 0);
        // With no favourites left, the drawer item shows a message dialog instead of the list.
        assertEquals("You have no favourites yet.", shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void searchByCoordinates_insideOutsideUnreadable() throws Exception {
        MainActivity map = launchMap();
        // The four inputs, in order: a point on the map, a point outside its area, text that does
        // not parse (a decimal comma and a letter), and two empty fields.
        String[][] inputs = {{"52.2502697", "1.0185327"}, {"48.8566", "2.3522"}, {"52,25", "x"}, {"", ""}};
        for (String[] input : inputs) {
            drawerItem(map, 1);
            AlertDialog dialog = latest();
            type((EditText) shadowOf(dialog).getView().findViewById(id(map, "et_Latitude", "id")), input[0]);
            type((EditText) shadowOf(dialog).getView().findViewById(id(map, "et_Longitude", "id")), input[1]);
            answer(dialog, DialogInterface.BUTTON_POSITIVE);
            // The inputs are told apart by identity with the array's elements, which is exact
            // because each input is one of them.
            if (input == inputs[0]) {
                assertEquals(new MapPosition(KETTLE, (byte) 19), position(map));
                // The balloon shows the coordinates exactly as they were typed.
                assertTrue(balloonShows(map, markersAt(map, KETTLE).get(0), "52.2502697, 1.0185327"));
            } else if (input == inputs[1]) {
                assertEquals("The position is outside the map", ShadowToast.getTextOfLatestToast());
                // A point outside the map leaves the map where the first input put it.
                assertEquals(new MapPosition(KETTLE, (byte) 19), position(map));
            } else {
                assertEquals("Incorrect coordinates!", ShadowToast.getTextOfLatestToast());
            }
            // The toasts are cleared so that the next round cannot read the previous round's
            // toast.
            ShadowToast.reset();
        }
    }

    /** Picks row `row` of the list the button opens, after typing `filter`. */
    static void pick(Button button, String filter, String expected) {
        button.performClick();
        AlertDialog list = latest();
        type(in(list, EditText.class, 0), filter);
        ListView rows = in(list, ListView.class, 0);
        // Only the first row after filtering is checked and chosen, so the filter must put the
        // wanted item first.
        assertEquals(expected, row(rows, 0, "textView_item"));
        clickRow(rows, 0);
        assertFalse(list.isShowing());
    }

    @Test
    public void streetAddressSearch_okMovesWithBalloonAndHistory_cancelDrops() throws Exception {
        MainActivity map = launchMap();
        searchOption(map, 0);
        AlertDialog picker = latest();
        // Buttons are counted among all Buttons in the picker's view: 0 opens the cities, 2 the
        // streets, 4 the houses, 6 is OK and 7 is Cancel.
        pick(in(picker, Button.class, 0), "Tal", "Tallowmere");
        pick(in(picker, Button.class, 2), "ch", "Church Road");
        pick(in(picker, Button.class, 4), "9", "9A");
        assertEquals("9A", in(picker, Button.class, 4).getText().toString());
        // A chosen street reads white on the dark button.
        Button street = in(picker, Button.class, 2);
        assertEquals(Color.WHITE, street.getCurrentTextColor());
        Bitmap face = Bitmap.createBitmap(street.getWidth(), street.getHeight(), Bitmap.Config.ARGB_8888);
        street.draw(new Canvas(face));
        // The pixel an eighth of the way across, halfway down, lies on the button's background; a
        // luminance below 0.2 means the background is dark.
        assertTrue(Color.luminance(face.getPixel(face.getWidth() / 8, face.getHeight() / 2)) < 0.2f);
        in(picker, Button.class, 6).performClick();
        idle(200);
        LatLong house = new LatLong(52.25467415, 1.02476875);
        // The address search centres on the house at zoom 18.
        assertEquals(new MapPosition(house, (byte) 18), position(map));
        assertTrue(balloonShows(map, markersAt(map, house).get(0), "Church Road, 9A"));
        // The one-argument getFavorites returns the search history, oldest entry first; this house
        // search made the first entry.
        HistoryEntry entry = store().getFavorites(map).get(0);
        assertEquals("Church Road, 9A", entry.getTitle());
        assertEquals(house, new LatLong(entry.getLat(), entry.getLon()));

        // A street without houses leaves the building disabled; OK goes to the street at zoom 17.
        searchOption(map, 0);
        picker = latest();
        pick(in(picker, Button.class, 0), "", "Tallowmere");
        pick(in(picker, Button.class, 2), "Tan", "Tanners Row");
        assertFalse(in(picker, Button.class, 4).isEnabled());
        in(picker, Button.class, 6).performClick();
        idle(200);
        assertEquals(new MapPosition(new LatLong(52.2522472, 1.0266029), (byte) 17), position(map));

        // The town alone: zoom 12. Cancel first drops the picks.
        searchOption(map, 0);
        picker = latest();
        pick(in(picker, Button.class, 0), "T", "Tallowmere");
        pick(in(picker, Button.class, 2), "Mill", "Mill Lane");
        // Cancel closes the picker, leaves the map at the street's zoom 17 and adds no history
        // entry.
        in(picker, Button.class, 7).performClick();
        idle(200);
        assertFalse(picker.isShowing());
        assertEquals(17, position(map).zoomLevel);
        assertEquals(2, store().getFavorites(map).size());
        searchOption(map, 0);
        picker = latest();
        // The reopened picker starts with no city chosen.
        assertEquals("Choose a city", in(picker, Button.class, 0).getText().toString());
        pick(in(picker, Button.class, 0), "", "Tallowmere");
        in(picker, Button.class, 6).performClick();
        idle(200);
        assertEquals(new MapPosition(CENTRE, (byte) 12), position(map));
        // This is the third entry: each OK added one entry and Cancel added none.
        assertEquals("Tallowmere", store().getFavorites(map).get(2).getTitle());
    }

    @Test
    public void placesNearby_nearestFirstTapMovesAndBalloonOffersFavourite() throws Exception {
        MainActivity map = launchMap();
        searchOption(map, 1);
        AlertDialog list = latest();
        ListView rows = in(list, ListView.class, 0);
        // The rows run from the nearest place to the farthest.
        String[] nearestFirst = {"Tallowmere", "Tallowmere Primary School", "The Copper Kettle", "Crumb and Crust",
                "Tallowmere Museum", "Orchard Stores", "Tallow Park", "Millpond Inn"};
        assertEquals(nearestFirst.length, rows.getAdapter().getCount());
        for (int i = 0; i < nearestFirst.length; i++) {
            assertEquals(nearestFirst[i], row(rows, i, "textView_title"));
        }
        // Distances are in metres with two decimals; this is the same CENTRE-to-SCHOOL length that
        // the measuring test shows as 0.112 km.
        assertEquals("111.69 m", row(rows, 1, "textView_dist"));
        type(in(list, EditText.class, 0), "kett");
        rows = in(list, ListView.class, 0);
        assertEquals(1, rows.getAdapter().getCount());
        // Choosing a place centres the map on it at zoom 19, shows a balloon with its name and
        // records it in the history.
        clickRow(rows, 0);

        assertEquals(new MapPosition(KETTLE, (byte) 19), position(map));
        Marker balloon = markersAt(map, KETTLE).get(0);
        assertTrue(balloonShows(map, balloon, "The Copper Kettle"));
        HistoryEntry entry = store().getFavorites(map).get(0);
        assertEquals("The Copper Kettle", entry.getTitle());
        // A place chosen from the nearby list is recorded with type 2.
        assertEquals(2, entry.getType());

        // While measuring, the tap on the balloon only offers the favourite: no measuring point.
        map.findViewById(id(map, "imageMeasure", "id")).performClick();
        // The tap lands 5 px above the point, on the balloon, and the dialog it opens offers a
        // favourite.
        press(map, KETTLE, 5, false);
        answer(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("The Copper Kettle", favourites().get(0).getTitle());
        // Saving replaces the balloon with a single new marker at the same point.
        assertEquals(1, markersAt(map, KETTLE).size());
        assertTrue(markersAt(map, KETTLE).get(0) != balloon);
    }

    @Test
    public void searchHistory_filterDeleteJumpAndNotFound() throws Exception {
        MainActivity map = launchMap();
        searchOption(map, 2);
        // With no history yet, the option shows a message instead of a list.
        assertEquals("Nothing found.", shadowOf(latest()).getMessage().toString());
        // Two entries are written straight into the store, and the dialog is then reopened to read
        // them.
        for (String[] record : new String[][] {{"Mill Lane", "52.25", "1.0155981", "2024-01-01 10:00:00"},
                {"Church Road, 9A", "52.25467415", "1.02476875", "2024-01-02 10:00:00"}}) {
            HistoryEntry entry = new HistoryEntry();
            entry.setTitle(record[0]);
            entry.setLat(Double.parseDouble(record[1]));
            entry.setLon(Double.parseDouble(record[2]));
            entry.setCreated(record[3]);
            entry.setType(1);
            store().saveHistory(map, entry);
        }
        searchOption(map, 2);
        AlertDialog list = latest();
        // The filter ignores case, so "mill" keeps Mill Lane.
        type(in(list, EditText.class, 0), "mill");
        ListView rows = in(list, ListView.class, 0);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Mill Lane", row(rows, 0, "textView_title"));
        longClickRow(rows, 0);
        answer(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, store().getFavorites(map).size());
        // After the delete, row 0 shows Church Road, 9A, although "mill" is still typed in the
        // field.
        assertEquals("Church Road, 9A", row(rows, 0, "textView_title"));
        clickRow(rows, 0);
        assertFalse(list.isShowing());
        // A jump from the history uses zoom 19, whereas the address search showed the same house
        // at zoom 18.
        assertEquals(new MapPosition(new LatLong(52.25467415, 1.02476875), (byte) 19), position(map));
    }

    /**
     * FIELD is about 232 m from SCHOOL.
     */
    static final LatLong FIELD = new LatLong(52.2508, 1.019);

    @Test
    public void measureDistance_lineKilometresAndMiles() throws Exception {
        MainActivity map = launchMap();
        // The measure button starts a measurement; in this test, each tap on the map then adds a
        // point and a balloon showing the length so far.
        map.findViewById(id(map, "imageMeasure", "id")).performClick();
        press(map, CENTRE, 0, false);
        press(map, SCHOOL, 0, false);
        // One leg of 111.69 m, shown in kilometres with three decimals.
        assertTrue(balloonShows(map, markersAt(map, SCHOOL).get(0), "0.112 km"));
        press(map, FIELD, 0, false);
        Polyline line = map.highlightLine;
        assertEquals(Color.BLUE, AndroidGraphicFactory.getPaint(line.getPaintStroke()).getColor());
        // The blue line holds every point tapped so far.
        assertEquals(3, line.getLatLongs().size());
        // This is the running total, about 112 m plus 232 m, not the straight distance of about
        // 130 m from CENTRE.
        assertTrue(balloonShows(map, markersAt(map, FIELD).get(0), "0.344 km"));

        View clear = map.findViewById(id(map, "imageButtonMeasureClear", "id"));
        // Clearing removes the line and the balloons, and brings the measure button back in place
        // of the clear button.
        clear.performClick();
        assertFalse(map.mapView.getLayerManager().getLayers().contains(line));
        assertTrue(markersAt(map, FIELD).isEmpty());
        assertEquals(View.VISIBLE, map.findViewById(id(map, "imageMeasure", "id")).getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
        // After clearing, a tap no longer adds a measuring point.
        press(map, SCHOOL, 0, false);
        assertTrue(markersAt(map, SCHOOL).isEmpty());

        // Setting "measure_unit" to "miles" changes the unit: 111.69 m divided by 1609.344 m per
        // mile is 0.0694, shown as 0.069.
        PreferenceManager.getDefaultSharedPreferences(map).edit().putString("measure_unit", "miles").commit();
        map.findViewById(id(map, "imageMeasure", "id")).performClick();
        press(map, CENTRE, 0, false);
        press(map, SCHOOL, 0, false);
        assertTrue(balloonShows(map, markersAt(map, SCHOOL).get(0), "0.069 miles"));
    }
}
