package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.graphhopper.PathWrapper;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import org.prirerel.mapyourtown.LocationOverlayListener;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements LocationOverlayListener, SharedPreferences.OnSharedPreferenceChangeListener {
    MapView mapView;
    private MapPosition initialPosition;

    FavoritesStore favoriteStore;
    ArrayList<MapItem> mapItems;
    private ArrayList<SearchResult> routeList;
    private ArrayList<Favorite> favorites;

    private int layerCount;
    Bitmap balloonBitmap;

    private Location lastLocation;

    Marker startMarker;
    Marker endMarker;
    Polyline routePolyline;
    Polyline altRoutePolyline;
    ArrayList<Marker> markers;
    PathWrapper bestPath;
    Marker pinMarker;
    private Marker balloonMarker2;

    protected ArrayList<LayerManager> layerManagers = new ArrayList<LayerManager>();
    protected ArrayList<MapViewPosition> mapPositions = new ArrayList<MapViewPosition>();

    int searchLength;
    protected SearchResult config;
    private AlertDialog listDialog;
    private AlertDialog colorDialog;

    SearchResult nearestPlace;

    Boolean pendingRefresh;
    private boolean graphReady;

    List<LatLong> routePoints;
    Polyline highlightLine;
    Marker positionMarker;
    int endLabelId, counter;

    /**
     * Builds the text shared for the current position. It reads lastLocation without a null check,
     * so it must only be called once a location has been received. If a string resource cannot be
     * found, its label stays null and is appended as the literal text "null".
     */
    private String buildShareText() {
        String label1 = null, label2 = null, label3 = null, label4 = null, label5 = null;
        try {
            label1 = getResources().getString(ResourceLookup.getStringId("GetLocation1"));
            label2 = getResources().getString(ResourceLookup.getStringId("sendBy"));
            label3 = getResources().getString(ResourceLookup.getStringId("app_name"));
            label4 = getResources().getString(ResourceLookup.getStringId("gpsinfo_Latitude"));
            label5 = getResources().getString(ResourceLookup.getStringId("gpsinfo_Longitude"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // Prints up to six decimals and drops trailing zeros, so 52.5200001 is formatted as
        // "52.52". Locales with a comma decimal separator produce "52,52", which the replace calls
        // turn back into "52.52" so the link parameters stay valid.
        DecimalFormat twoSignsAfterComma = new DecimalFormat("#.######");
        // The same formatted latitude and longitude appear three times: as plain text, as the
        // mlat/mlon marker, and in the "#map=18/lat/lon" fragment, which opens the map at zoom 18.
        return (label1 + " \n\n" + label4
                + " " + twoSignsAfterComma.format(lastLocation.getLatitude()).replace(",", ".")
                + "\n\n " + label5 + " "
                + twoSignsAfterComma.format(lastLocation.getLongitude()).replace(",",
                ".") + "\n\n" + " http://www.openstreetmap.org/?mlat=" + twoSignsAfterComma.format(lastLocation.getLatitude()).replace(",",
                ".")
                + "&mlon="
                + twoSignsAfterComma.format(lastLocation.getLongitude()).replace(",", ".") + "#map=18/" + twoSignsAfterComma.format(lastLocation.getLatitude()).replace(",",
                ".") + "/" + twoSignsAfterComma.format(lastLocation.getLongitude()).replace(
                ",", ".") + "\n\n " + label2 + " " + label3);
    }

    /**
     * Every tile layer built here sends a long press on the map to the location menu and a tap to
     * adding a waypoint. Any layer made by this factory therefore captures those gestures.
     */
    final TileRendererLayer createRenderLayer(TileCache tileCache, MapViewPosition mapViewPosition, MultiMapDataStore mapDataStore, XmlRenderTheme theme, boolean hasAlpha,
                                              boolean cacheLabels) {
        TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapDataStore, mapViewPosition, hasAlpha, cacheLabels, false,
                AndroidGraphicFactory.INSTANCE) {
            @Override
            public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
                return MainActivity.this.showLocationMenu(tapLatLong, layerXY, tapXY);
            }

            @Override
            public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                MainActivity.this.addWaypoint(tapLatLong);
                // Returning true marks the tap as consumed, so layers below this one do not
                // receive it.
                return true;
            }
        };
        tileRendererLayer.setXmlRenderTheme(theme);
        return tileRendererLayer;
    }

    /**
     * The dialog offers two items, sharing the position and recentering the map. Each branch in
     * the click handler checks the chosen label against a resource string.
     */
    private void showOutsideLocationDialog(final MapFileInfo mapFileInfo) throws ResourceLookup.ResourceNotFoundException {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final String options[] = {getResources().getString(ResourceLookup.getStringId("outsideLocation3")),
                getResources().getString(ResourceLookup.getStringId("outsideLocation4"))};

        builder.setTitle(getResources().getString(ResourceLookup.getStringId("outsideLocation1")));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                try {
                    if (options[item] == (getResources().getString(ResourceLookup.getStringId("outsideLocation2")))) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=org.prirerel.smartmapsoffline"));
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.prirerel.smartmapsoffline"));
                            startActivity(intent);
                        }
                    }
                } catch (ResourceLookup.ResourceNotFoundException e1) {
                    e1.printStackTrace();
                    // If a lookup fails, the return skips the later branches, so no other option
                    // runs for this click.
                    return;
                }
                try {        //========================EMAIL
                    if (options[item] == (getResources().getString(ResourceLookup.getStringId("outsideLocation3")))) {
                        try {
                            try {
                                MainActivity.this.shareText(getResources().getString(
                                        ResourceLookup.getStringId("SendSimpleEmail")), buildShareText());
                            } catch (ResourceLookup.ResourceNotFoundException e2) {
                                e2.printStackTrace();
                            }
                        } catch (Exception e) {

                        }
                    }
                } catch (ResourceLookup.ResourceNotFoundException e1) {
                    e1.printStackTrace();
                    return;
                }
                try {
                    if (options[item] == (getResources().getString(ResourceLookup.getStringId("outsideLocation4")))) {
                        centerMap(mapFileInfo);
                    }
                } catch (ResourceLookup.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
            }


        });
        builder.show();
    }

    /**
     * Re-adds the route lines and rebuilds the start, end and instruction markers. This work is
     * done only when an alternative route polyline exists. The primary route line is added after
     * the alternative, so it is drawn on top.
     */
    private void refreshRoute() {
        if (altRoutePolyline != null) {
            mapView.getLayerManager().getLayers().add(altRoutePolyline);
            mapView.getLayerManager().getLayers().add(routePolyline);
            // A counter or endLabelId of 0 means no icon is assigned, and the existing marker is
            // left as it is. Otherwise the marker is replaced, because its icon is fixed when it
            // is created.
            if (counter != 0) {
                if (startMarker != null) {
                    layerManagers.get(0).getLayers().remove(startMarker);
                    startMarker = createIconMarker(startMarker.getLatLong(), counter);
                    // createIconMarker may return null. In that case the old marker is already
                    // removed and the field becomes null, so later refreshes skip it.
                    if (startMarker != null)
                        layerManagers.get(0).getLayers().add(startMarker);
                }
            }

            if (endLabelId != 0) {
                if (endMarker != null) {
                    layerManagers.get(0).getLayers().remove(endMarker);
                    endMarker = createIconMarker(endMarker.getLatLong(), endLabelId);
                    if (endMarker != null)
                        layerManagers.get(0).getLayers().add(endMarker);
                }
            }

            // Old instruction markers are removed before new ones are built, so repeated refreshes
            // do not stack duplicates on layer manager 0.
            if (markers != null) {
                for (int i = 0; i < markers.size(); i++) {
                    layerManagers.get(0).getLayers().remove(markers.get(i));
                }
            }

            if (bestPath != null) {
                markers = buildInstructionMarkers(bestPath);

                if (markers.size() > 0) {
                    for (int i = 0; i < markers.size(); i++) {
                        layerManagers.get(0).getLayers().add(markers.get(i));
                    }
                }
            }
        }

    }

    /**
     * Only sets the flag. Nothing is redrawn here.
     */
    private void requestRefresh() {
        graphReady = true;
    }

    /**
     * Searches addresses in a box around the center of the first map position. The results are
     * sorted by ascending accuracy value and shown in a list. If nothing is found, the method
     * returns silently with no dialog.
     */
    final void searchPlaces(int flag) {
        double a = mapPositions.get(0).getCenter().latitude;
        double b = mapPositions.get(0).getCenter().longitude;
        // search box of about 4 km around the map center, converted to degrees
        double latDCorrNorth = Math.asin(4000.0D / (Math.cos(a * 3.141592653589793D / 180.0D) * 6378000.0D)) * 180.0D / 3.141592653589793D;
        // 4000 m over the Earth radius gives about 0.000627 rad, or about 0.0359 degrees. This
        // value is added to and subtracted from the latitude a. The value with the cosine term is
        // applied to the longitude b instead. At latitude 60 degrees, cos is 0.5, which gives
        // about 0.0719 degrees, so the box widens in degrees toward the poles. Near 90 degrees the
        // asin argument exceeds 1 and the result is NaN.
        double latDCorrSouth = Math.asin(4000.0D / 6378000.0D) * 180.0D / 3.141592653589793D;

        ArrayList<SearchResult> searchResults = AddressSearch.search(getSearchDataFile(), a, b, config.provider,
                getResources().getConfiguration().locale.getLanguage(), flag, a + latDCorrSouth, a - latDCorrSouth, b + latDCorrNorth, b - latDCorrNorth);
        if (searchResults.size() == 0) {
            return;
        }
        Collections.sort(searchResults, new Comparator<SearchResult>() {

            public int compare(SearchResult pa, SearchResult pb) {
                return Double.compare(pa.accuracy, pb.accuracy);
            }
        });
        showSearchResults(searchResults);
    }

    /**
     * Shows the results in a filterable list dialog. routeList is the list that backs the adapter.
     * It is replaced here and refilled by the text filter, while results stays as the unfiltered
     * source.
     */
    private void showSearchResults(final ArrayList<SearchResult> results) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            final EditText searchEditText = new EditText(this);
            int attrId = 0;
            try {
                attrId = ResourceLookup.getAttrId("customListViewStyle");
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            // If the style attribute is not found, attrId stays 0, and the ListView falls back to
            // its default style.
            final ListView routeView = new ListView(this, null, attrId);
            try {
                searchEditText.setHint(getResources().getString(ResourceLookup.getStringId("SearchPOI")));
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(ResourceLookup.getDrawableId("discoverseed_larg1"), 0, 0, 0);
            } catch (ResourceLookup.ResourceNotFoundException e1) {
                e1.printStackTrace();
            }
            if (routeList != null) {
                routeList.clear();
                routeList.trimToSize();
                routeList = null;
            }
            routeList = new ArrayList<SearchResult>();
            for (int i = 0; i < results.size(); i++) {
                routeList.add(results.get(i));
            }
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(searchEditText);
            linearLayout.addView(routeView);
            builder.setView(linearLayout);
            routeView.setAdapter(new PoiAdapter(this, routeList));
            routeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view2, int position, long id) {
                    // listDialog is assigned only when builder.show() returns at the end of this
                    // method. Clicks can only happen after that, so the field is set by then.
                    listDialog.dismiss();
                    SearchResult item = ((SearchResult) (routeList.get(position)));
                    // The map is centered at zoom 19 on the chosen result. The same coordinates
                    // anchor the balloon marker and are stored in the history entry.
                    final MapPosition mapPosition = new MapPosition(new LatLong(item.longitude, item.latitude),
                            (byte) 19);
                    mapView.getModel().mapViewPosition.setMapPosition(mapPosition);

                    final TextView textView = new TextView(MainActivity.this);
                    try {
                        BalloonRenderer.applyBackground(textView,
                                getResources().getDrawable(ResourceLookup.getDrawableId("balloon_overlay_unfocused")));
                    } catch (ResourceLookup.ResourceNotFoundException e) {
                        e.printStackTrace();
                    }

                    textView.setGravity(Gravity.CENTER);
                    textView.setMaxEms(20);
                    textView.setTextSize(15);
                    textView.setTextColor(Color.BLACK);
                    textView.setText(item.name);

                    final String name = item.name;
                    balloonBitmap = BalloonRenderer.renderToBitmap(MainActivity.this,
                            textView);
                    // The extra reference keeps the bitmap alive while the marker holds it.
                    // Without it, the bitmap could be released while still drawn.
                    balloonBitmap.incrementRefCount();

                    balloonMarker2 = new Marker(mapPosition.latLong, balloonBitmap, 0,
                            -balloonBitmap.getHeight() / 2) {

                        @Override
                        public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
                            // A long press is consumed only when it lands on the balloon.
                            // Elsewhere it passes through to the layers below.
                            if (contains(layerXY, tapXY)) {
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                            // A tap on the balloon opens the add-favorite dialog. The method
                            // returns false even in that case, so the tap also reaches the layers
                            // below.
                            if (contains(layerXY, tapXY)) {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                                final LatLong latLong = mapPosition.latLong;
                                final EditText editText = new EditText(MainActivity.this);

                                final LinearLayout horizontalLayout = new LinearLayout(MainActivity.this);
                                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

                                final ImageView iconView = createFavoriteIcon();
                                final EditText colorTextView = new EditText(MainActivity.this);

                                try {
                                    colorTextView.setText(getResources().getString(ResourceLookup.getStringId("fv_color")) + "  ");
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                                colorTextView.setFocusable(false);
                                horizontalLayout.addView(colorTextView);
                                horizontalLayout.addView(iconView);

                                try {
                                    editText.setHint(getResources().getString(ResourceLookup.getStringId("mp_addcomment")));
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                                editText.setText(name);

                                final LinearLayout linearLayout = new LinearLayout(MainActivity.this);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.addView(horizontalLayout);

                                linearLayout.addView(editText);
                                builder1.setView(linearLayout);

                                builder1.setIcon(MainActivity.this.getResources().getIdentifier("smartmaps",
                                        "drawable",
                                        MainActivity.this.getPackageName()));

                                try {
                                    builder1.setTitle(getResources().getString(
                                            ResourceLookup.getStringId("mp_favorites")));
                                    builder1.setMessage(getResources().getString(
                                            ResourceLookup.getStringId("mp_addfavoritestext")));

                                    builder1.setPositiveButton(getResources().getString(
                                            ResourceLookup.getStringId("mp_addfavorites")), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final Favorite waypoint = new Favorite();
                                            waypoint.setCode(config.provider);
                                            String title;
                                            // A blank comment falls back to the coordinates with
                                            // three decimals and a dot separator, for example
                                            // "48.137, 11.575".
                                            if (editText.getText().toString().trim().length() > 0) {
                                                title = editText.getText().toString().trim();
                                            } else {
                                                DecimalFormat threeSignsAfterComma = new DecimalFormat("#.000");
                                                title = threeSignsAfterComma.format(latLong.latitude).replace(",", ".") + ", " + threeSignsAfterComma.format(latLong.longitude).replace(",", ".");
                                            }
                                            waypoint.setTitle(title);
                                            waypoint.setLat(latLong.latitude);
                                            waypoint.setLon(latLong.longitude);
                                            waypoint.setCreated(new SimpleDateFormat("yyyy-MM-dd " + "HH:mm:ss").format(new Date()));
                                            // The icon view's tag holds the selected favorite type
                                            // as text. The same tag must parse as an integer here
                                            // and again for the marker below.
                                            waypoint.setType(Integer.valueOf(iconView.getTag().toString()));

                                            FavoritesStore fS = favoriteStore;
                                            fS.saveFavorite(MainActivity.this, waypoint, config.provider);

                                            layerManagers.get(0).getLayers().add(addFavoriteMarker(waypoint.getTitle(), latLong,
                                                    Integer.valueOf(iconView.getTag().toString())));
                                            // The temporary balloon is removed once it has been
                                            // replaced by the saved favorite marker. Cancelling
                                            // removes it as well.
                                            layerManagers.get(0).getLayers().remove(balloonMarker2);
                                        }
                                    });
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    builder1.setNegativeButton(getResources().getString(
                                            ResourceLookup.getStringId("cancel"))
                                            , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    layerManagers.get(0).getLayers().remove(balloonMarker2);
                                                }
                                            });
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }


                                builder1.show();
                            }

                            return false;
                        }
                    };

                    layerManagers.get(0).getLayers().add(balloonMarker2);

                    HistoryEntry historyEntry = new HistoryEntry();
                    historyEntry.setTitle(item.name);
                    historyEntry.setLat(item.longitude);
                    historyEntry.setLon(item.latitude);
                    historyEntry.setCreated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    // Type 2 marks this history entry as coming from a search result.
                    historyEntry.setType(2);
                    favoriteStore.saveHistory(MainActivity.this, historyEntry);

                }

            });

            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing hides the search icon, and every keystroke rebuilds routeList from
                    // the full results.
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    searchLength = searchEditText.getText().length();
                    routeList.clear();
                    String postcode = "";
                    // With two or more characters, the query is normalized to an initial capital
                    // followed by lowercase, for example "bERLIN" becomes "Berlin". Names are then
                    // matched case-sensitively against that form. A single character is matched as
                    // typed after trimming.
                    if (searchEditText.getText().toString().length() >= 2
                            && searchEditText.getText().toString().trim().length() > 0) {
                        postcode = searchEditText.getText().toString().trim().substring(0, 1).toUpperCase()
                                + searchEditText.getText().toString().trim().substring(1).toLowerCase();
                    }
                    for (int i = 0; i < results.size(); i++) {
                        // A name shorter than the typed text cannot contain it, so such names are
                        // skipped before the contains check.
                        if (searchLength <= results.get(i).name.length()) {
                            if (searchEditText.getText().toString().length() >= 2) {
                                if (results.get(i).name.contains(postcode)) {
                                    routeList.add(results.get(i));
                                }
                            } else {
                                if (results.get(i).name.contains(searchEditText.getText().toString().trim())) {
                                    routeList.add(results.get(i));
                                }
                            }
                        }
                    }
                    // A new adapter is set on every change rather than updating the old one in
                    // place.
                    routeView.setAdapter(new PoiAdapter(MainActivity.this, routeList));
                }
            });
            String cancel = null;
            try {
                cancel = getResources().getString(ResourceLookup.getStringId("cancel"));
            } catch (ResourceLookup.ResourceNotFoundException e1) {
                e1.printStackTrace();
            }

            // If the cancel label lookup failed, cancel is null and the button gets no text.
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
        }
        // The dialog is shown even if building its contents threw, because the catch above ignores
        // the error, so it may appear partly built.
        listDialog = builder.show();
    }

    /**
     * Prefers the stored initial position. Otherwise it uses the nearest address if exactly one is
     * found, and falls back to the center of the map file's bounding box at zoom 17. Any exception
     * leaves the map where it is.
     */
    private void centerMap(MapFileInfo mapFileInfo) {
        try {
            if (initialPosition != null) {
                mapView.getModel().mapViewPosition.setMapPosition(initialPosition);
            } else {
                ArrayList<SearchResult> poiNearest = AddressSearch.findNearest(getSearchDataFile(),
                        config.provider
                );
                if (poiNearest.size() == 1) {
                    mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(new LatLong(poiNearest.get(0).longitude,
                            poiNearest.get(0).latitude), (byte) 17));
                } else {
                    mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(mapFileInfo.boundingBox.getCenterPoint(), (byte) 17));
                }
            }
        } catch (Exception e) {
        }
    }

}
