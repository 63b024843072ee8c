package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.ads.AdView;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.prirerel.mapyourtown.drawer.DrawerAdapter;
import org.prirerel.mapyourtown.drawer.DrawerItem;
import org.prirerel.mapyourtown.map.TravelMode;
import org.prirerel.mapyourtown.util.RandomString;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.MapViewPositionObserver;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.view.FrameBuffer;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements LocationOverlay.LocationOverlayListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The product key is derived from the package name, so each build with a different package
     * asks for its own product.
     */
    static final String PURCHASED_PRODUCT_KEY = TownMapApplication.getAppPackageName() + ".purchased";
    MapView mapView;
    private ArrayList<DrawerItem> navItems;
    private DrawerAdapter itemLoader;
    private MapPosition initialPosition;
    private String currentMapName;
    protected TileRendererLayer tileRendererLayer;
    ImageView zoomInButton;
    ImageView zoomOutButton;
    MultiMapDataStore dataStore;
    private MapFile mapFile;
    FavoritesStore favoriteStore;
    private String baseName;
    private String sessionKey;
    private GraphHopper graphHopper;
    private LatLong destinationLatLong;
    ArrayList<MapItem> mapItems;
    private LatLong endPoint;
    private ArrayList<SearchResult> routeList;
    private float displayDensity;
    private ArrayList<Favorite> favoriteItems;
    private int layerCount;
    Bitmap balloonBitmap;
    private boolean gpsProvider;
    private com.android.billingclient.api.b billingClient;
    private boolean billingReady;
    MapViewPositionObserver positionObserver;
    private Location lastLocation;
    List<HistoryEntry> favoriteList;
    ArrayList<HistoryEntry> filteredFavorites;
    private Dialog aboutDialog;
    private Dialog consentDialog;
    private TextView latitudeView;
    private TextView longitudeView;
    private TextView altitudeView;
    private TextView speedView;
    Marker positionMarker;
    private TextView accuracyView;
    Marker destinationMarker;
    private TextView timeView;
    Polyline routePolyline;
    private double latitude;
    Polyline altRoutePolyline;
    private double longitude;
    ArrayList<Marker> markers;
    Button layersButton;
    PathWrapper bestPath;
    private List<Favorite> favorites;
    private Favorite selectedFavorite;
    private Marker selectedMarker;
    Marker currentMarker;
    private Marker touchMarker;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private RelativeLayout mainLayout;
    private androidx.appcompat.app.a actionBar;
    private b.e.a.a configListener;
    private CharSequence mainTitle;
    private CharSequence drawerTitle;
    protected TileCache tileCache;
    private String[] menuItems;
    private LocationOverlay mapController;
    private TypedArray iconArray;
    protected ArrayList<LayerManager> layerManagers = new ArrayList<>();
    protected ArrayList<MapViewPosition> mapPositions = new ArrayList<>();
    protected ArrayList<MapView> mapViews = new ArrayList<>();
    private FrameBuffer frameBuffer;
    int mapIndex = 0;
    protected SearchResult config = null;
    AlertDialog confirmDialog = null;
    AlertDialog infoDialog = null;
    AlertDialog errorDialog = null;
    private AlertDialog listDialog = null;
    private AlertDialog alertDialog = null;
    private AlertDialog colorDialog = null;
    SearchResult firstMapDescriptor = null;
    SearchResult endRoute = null;
    SearchResult tempRoute = null;
    SearchResult nearestPlace = null;
    Boolean mapReady = false;
    Boolean firstRun = false;
    Boolean routeShown = false;
    private long lastUpdateTime = 0L;
    private float lastBearing = 0.0F;
    private boolean measuring = false;
    private AdView adView = null;
    private boolean isLoading = false;
    private boolean isRouting = false;
    private boolean graphReady = false;
    Marker balloonMarker = null;
    CheckBox dontWarnCheckBox = null;
    TravelMode routeOptions = TravelMode.CAR;
    List<LatLong> routePoints = null;
    Polyline highlightLine = null;
    double measureDistance = 0.0;
    Marker startMarker = null;
    Marker endMarker = null;
    boolean endLabelIdFlag = false;
    int counter = 0;
    int lastIndex = 0;
    int searchLength = 0;

    /**
     * Runs before any view exists, so mapView is still null here and frameBuffer always starts as
     * null.
     */
    public MainActivity() {
        frameBuffer = mapView != null ? mapView.getFrameBuffer() : null;
    }

    /**
     * The banner ad unit id comes from a string resource found by name. It throws if no such
     * resource exists.
     */
    private final String getBannerAdUnitId() throws ResourceLookup.ResourceNotFoundException {
        return getResources().getString(ResourceLookup.getStringId("adUnitIdBanner"));
    }

    /**
     * Opens the purchase flow only when the store does not yet record a purchase. Each attempt
     * gets a fresh 36-character session key before the product is requested.
     */
    private void startPurchaseFlow() {
        if (favoriteStore == null) {
            favoriteStore = FavoritesStore.getInstance(this);
        }
        if (!favoriteStore.purchased) {
            sessionKey = new RandomString(36).nextString();
            purchaseProduct(PURCHASED_PRODUCT_KEY);
        }
    }

    /**
     * Zoom in is enabled below level 19 and zoom out above level 6. At 19 only zoom out works, and
     * at 6 only zoom in works.
     */
    private void updateZoomButtons(int zoom) {
        boolean zoomIn = zoom < 19;
        boolean zoomOut = zoom > 6;
        zoomInButton.setEnabled(zoomIn);
        zoomOutButton.setEnabled(zoomOut);
        if (zoomInButton.isEnabled()) {
            try {
                zoomInButton.setImageResource(ResourceLookup.getDrawableId("zoom_plus_translucent"));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                zoomInButton.setImageResource(ResourceLookup.getDrawableId("zoom_plus_pressed_translucent"));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (zoomOutButton.isEnabled()) {
            try {
                zoomOutButton.setImageResource(ResourceLookup.getDrawableId("zoom_minus_translucent"));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // The disabled zoom-out button uses the same image as the enabled one. Only zoom in
            // switches to a "pressed" image when disabled.
            try {
                zoomOutButton.setImageResource(ResourceLookup.getDrawableId("zoom_minus_translucent"));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a balloon marker for a stored favorite. drawableRes picks the colour: 2 to 8 map to
     * brown, green, orange, pink, purple, red and yellow, and any other value, including 1, gives
     * blue. The title parameter is not used in the marker itself.
     */
    private Marker addFavoriteMarker(String title, LatLong latLong, int drawableRes) {
        TextView favoriteMarker = new TextView(this);
        // If the "fav_blue" lookup throws, iconId stays 1 and getDrawable(1) is called with it.
        int iconId = 1;
        try {
            iconId = ResourceLookup.getDrawableId("fav_blue");
            switch (drawableRes) {
                case 2:
                    iconId = ResourceLookup.getDrawableId("fav_brown");
                    break;
                case 3:
                    iconId = ResourceLookup.getDrawableId("fav_green");
                    break;
                case 4:
                    iconId = ResourceLookup.getDrawableId("fav_orange");
                    break;
                case 5:
                    iconId = ResourceLookup.getDrawableId("fav_pink");
                    break;
                case 6:
                    iconId = ResourceLookup.getDrawableId("fav_purple");
                    break;
                case 7:
                    iconId = ResourceLookup.getDrawableId("fav_red");
                    break;
                case 8:
                    iconId = ResourceLookup.getDrawableId("fav_yellow");
                    break;
            }
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        BalloonRenderer.setBackground(favoriteMarker, getResources().getDrawable(iconId));
        balloonBitmap = BalloonRenderer.viewToBitmap(this, favoriteMarker);
        // The marker keeps this bitmap. The extra reference keeps mapsforge from recycling it
        // while balloonBitmap still points at it; each call replaces the field with a new bitmap.
        balloonBitmap.incrementRefCount();
        // The vertical offset of minus half the bitmap height lifts the balloon so its bottom edge
        // sits on the coordinate.
        final Marker favoriteMarker2 = new Marker(latLong, balloonBitmap, 0, -balloonBitmap.getHeight() / 2) {
            @Override
            public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
                if (contains(layerXY, tapXY)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                if (contains(layerXY, tapXY)) {
                    List<Favorite> favorites = favoriteStore.getFavorites(MainActivity.this, config.provider);
                    if (favorites != null && favorites.size() > 0) {
                        for (int i = 0; i < favorites.size(); i++) {
                            selectedFavorite = favorites.get(i);
                            // Only this block fills str and shows the dialog; the matched favorite
                            // and this marker stay in selectedFavorite and selectedMarker, which
                            // the dialog buttons read later. If nothing matches, both fields are
                            // left on the last favorite in the list.
                            selectedMarker = this;
                            // The marker is matched to its stored favorite by exact double
                            // equality of latitude and longitude, not by id. This works because
                            // the marker was built from those same stored values; a favorite whose
                            // coordinates were rounded or recomputed would never match.
                            if (getLatLong().latitude == (selectedFavorite.getLat()) && getLatLong().longitude == (selectedFavorite.getLon())) {
                                String str = "";
                                try {
                                    if (lastLocation != null) {
                                        str = new DecimalFormat("#.##").format(GeoUtils.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), getLatLong().latitude, getLatLong().longitude)) + " " + getResources().getString(ResourceLookup.getStringId("l_meter_value"));
                                        str = selectedFavorite.getTitle() + " (" + str + "). <br>" + getResources().getString(ResourceLookup.getStringId("mp_added")) + selectedFavorite.getCreated() + "</br>";
                                    } else {
                                        str = selectedFavorite.getTitle() + " <br>" + getResources().getString(ResourceLookup.getStringId("mp_added")) + selectedFavorite.getCreated() + "</br>";
                                    }
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                }
                                final ImageView icon = createFavoriteIcon();
                                try {
                                    // A type of 0 keeps the icon from createFavoriteIcon and sets
                                    // no tag. The OK button then reads icon.getTag(), so it relies
                                    // on createFavoriteIcon having set a tag already.
                                    if (selectedFavorite.getType() != 0) {
                                        int iconId = 1;
                                        switch (selectedFavorite.getType()) {
                                            case 2:
                                                iconId = ResourceLookup.getDrawableId("fav_brown");
                                                break;
                                            case 3:
                                                iconId = ResourceLookup.getDrawableId("fav_green");
                                                break;
                                            case 4:
                                                iconId = ResourceLookup.getDrawableId("fav_orange");
                                                break;
                                            case 5:
                                                iconId = ResourceLookup.getDrawableId("fav_pink");
                                                break;
                                            case 6:
                                                iconId = ResourceLookup.getDrawableId("fav_purple");
                                                break;
                                            case 7:
                                                iconId = ResourceLookup.getDrawableId("fav_red");
                                                break;
                                            case 8:
                                                iconId = ResourceLookup.getDrawableId("fav_yellow");
                                                break;
                                            default:
                                                iconId = ResourceLookup.getDrawableId("fav_blue");
                                                break;
                                        }
                                        icon.setImageResource(iconId);
                                        icon.setTag(selectedFavorite.getType());
                                    }
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                }
                                final EditText commentView = new EditText(MainActivity.this);
                                final LatLong markerPosition = new LatLong(selectedFavorite.getLat(), selectedFavorite.getLon());
                                LinearLayout authLayout = new LinearLayout(MainActivity.this);
                                authLayout.setOrientation(LinearLayout.HORIZONTAL);
                                EditText colorLabel = new EditText(MainActivity.this);
                                try {
                                    colorLabel.setText(getResources().getString(ResourceLookup.getStringId("fv_color")) + "  ");
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                }
                                colorLabel.setFocusable(false);
                                EditText dateLabel = new EditText(MainActivity.this);
                                try {
                                    dateLabel.setText(getResources().getString(ResourceLookup.getStringId("mp_added")) + " " + selectedFavorite.getCreated());
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                }
                                dateLabel.setFocusable(false);
                                authLayout.addView(colorLabel);
                                authLayout.addView(icon);
                                try {
                                    commentView.setHint(getResources().getString(ResourceLookup.getStringId("mp_addcomment")));
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                }
                                commentView.setText(selectedFavorite.getTitle());
                                LinearLayout layout = new LinearLayout(MainActivity.this);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setPadding(10, 10, 10, 10);
                                layout.addView(authLayout);
                                layout.addView(commentView);
                                layout.addView(dateLabel);
                                try {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName()))
                                            .setTitle(getResources().getString(ResourceLookup.getStringId("mp_favorites"))).setView(layout)
                                            .setPositiveButton(getResources().getString(ResourceLookup.getStringId("ok")),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // The old marker is removed only from the first
                                                            // layer manager before the edited favorite is stored
                                                            // and a new marker is added there. The favorite is
                                                            // stored as a replacement for selectedFavorite
                                                            // rather than as an extra entry.
                                                            layerManagers.get(0).getLayers().remove(selectedMarker);
                                                            Favorite favorite = new Favorite();
                                                            favorite.setCode(config.provider);
                                                            String title;
                                                            if (commentView.getText().toString().trim().length() > 0) {
                                                                title = commentView.getText().toString().trim();
                                                            } else {
                                                                // An empty or whitespace-only comment falls back to
                                                                // the coordinates as the title, e.g. 48.1372 and
                                                                // 11.5755 give "48.137, 11.576". The comma
                                                                // replacement keeps a dot separator in locales whose
                                                                // decimal separator is a comma.
                                                                DecimalFormat coordFmt = new DecimalFormat("#.000");
                                                                title = (coordFmt.format(markerPosition.latitude)).replace(",", ".") + ", " + (coordFmt.format(markerPosition.longitude)).replace(",", ".");
                                                            }
                                                            favorite.setTitle(title);
                                                            favorite.setLat(markerPosition.latitude);
                                                            favorite.setLon(markerPosition.longitude);
                                                            // Editing a favorite resets its creation time to
                                                            // now, so the "added" line in the dialog shows the
                                                            // time of the last save.
                                                            favorite.setCreated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                                            // The type comes from the icon tag, which holds an
                                                            // Integer. Reading it back goes through toString()
                                                            // and Integer.valueOf.
                                                            favorite.setType(Integer.valueOf(icon.getTag().toString()));
                                                            favoriteStore.updateFavorite(MainActivity.this, favorite, selectedFavorite, config.provider);
                                                            layerManagers.get(0).getLayers().add(addFavoriteMarker(favorite.getTitle(), markerPosition, Integer.valueOf(icon.getTag().toString())));
                                                        }
                                                    }).setNeutralButton(getResources().getString(ResourceLookup.getStringId("share")), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Six decimal places of latitude and longitude go
                                                    // into the shared text, again with a dot separator
                                                    // whatever the locale.
                                                    DecimalFormat coordFmt = new DecimalFormat("#.######");
                                                    String text = "";
                                                    try {
                                                        text = coordFmt.format(selectedFavorite.getLat()).replace(",", ".") + "," + coordFmt.format(selectedFavorite.getLon()).replace(",", ".")
                                                                + ". " + getResources().getString(ResourceLookup.getStringId("sendBy")) + " " + getResources().getString(ResourceLookup.getStringId("app_name"));
                                                    } catch (ResourceLookup.ResourceNotFoundException e) {
                                                        e.printStackTrace();
                                                    } catch (Resources.NotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        shareText(getResources().getString(ResourceLookup.getStringId("bookmark_share_sms")), getResources().getString(ResourceLookup.getStringId("bookmark_share_sms"))
                                                                + " " + selectedFavorite.getTitle() + ". " + getResources().getString(ResourceLookup.getStringId("bookmark_share_coordinates")) + text);
                                                    } catch (ResourceLookup.ResourceNotFoundException e) {
                                                        e.printStackTrace();
                                                    } catch (Resources.NotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).setNegativeButton(getResources().getString(ResourceLookup.getStringId("mp_Delete")),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Every layer manager is searched, but only the
                                                            // first marker at the exact favorite coordinates is
                                                            // removed in each. The loop breaks right after
                                                            // remove() so it does not keep walking a list that
                                                            // has just been changed.
                                                            for (LayerManager manager : layerManagers) {
                                                                for (Layer layer : manager.getLayers()) {
                                                                    if ((layer instanceof Marker) && (layer.getPosition().latitude == selectedFavorite.getLat()) && (layer.getPosition().longitude == selectedFavorite.getLon())){
                                                                        manager.getLayers().remove(layer);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            // The stored favorite is deleted even when no marker
                                                            // was found on the map.
                                                            favoriteStore.deleteFavorite(MainActivity.this, selectedFavorite, config.provider);
                                                        }
                                                    }
                                            ).show();
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Stops at the first favorite whose coordinates match, so with
                                // duplicate coordinates only the first stored entry can be edited
                                // from the map.
                                break;
                            }
                        }
                    }
                }
                // Taps are never reported as handled, even when a dialog opened, so layers below
                // this one still see the tap.
                return false;
            }
        };
        return favoriteMarker2;
    }

    /**
     * Converts a drawable resource into a mapsforge bitmap and anchors it the same way as the
     * favorite balloons, with its bottom edge on the coordinate.
     */
    private Marker createIconMarker(LatLong locationBalloon, int iconId) {
        Bitmap bMap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(iconId));
        return new Marker(locationBalloon, bMap, 0, -bMap.getHeight() / 2);
    }

    /**
     * Drawer rows map by position: favorites, coordinate search, options, quick preferences,
     * about, purchase. Positions outside 0 to 5 return without calling drawerLayout.h().
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            switch (position) {
                case 0:
                    showFavorites();
                    break;
                case 1:
                    showCoordinateSearch();
                    break;
                case 2:
                    showOptionsDialog();
                    break;
                case 3:
                    // Any exception from the preferences or about screen is swallowed so a drawer
                    // tap cannot crash the activity. The drawer call after the switch still runs.
                    try {
                        openQuickPrefs();
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    try {
                        showAboutDialog();
                    } catch (Exception e) {
                    }
                    break;
                case 5:
                    startPurchaseFlow();
                    break;
                default:
                    return;
            }
            drawerLayout.h();
        }
    }

}
