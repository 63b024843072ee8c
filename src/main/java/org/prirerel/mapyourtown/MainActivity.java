/*
 * An Android activity that shows an offline vector map from the app's cache directory and draws
 * favorites, search results, distance measurements, GraphHopper routes and the device location on
 * it, with a banner ad and an in-app upgrade. onCreate builds the drawer, the map view, the tile
 * cache, the GPS dialog, billing and the banner. onStart runs initializeMap, which loads the first
 * map file, stacks the render layer, favorite pins, stored route and location overlay, and then
 * loads the routing graph in the background. onStop and initializeMap clear the layers, and
 * onPause saves the map position for the next start. All overlays go through layerManagers.get(0)
 * and mapPositions.get(0), which belong to the single map view.
 */
package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.GPXEntry;
import com.graphhopper.util.InstructionList;
import com.graphhopper.util.PointList;
import com.graphhopper.util.shapes.GHPoint;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prirerel.mapyourtown.drawer.DrawerAdapter;
import org.prirerel.mapyourtown.drawer.DrawerItem;
import org.prirerel.mapyourtown.map.TravelMode;
import org.prirerel.mapyourtown.util.AdsEligibility;
import org.prirerel.mapyourtown.util.DebugLog;
import org.prirerel.mapyourtown.util.DensityUtil;
import org.prirerel.mapyourtown.util.RandomString;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.views.STextView;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.util.MapViewPositionObserver;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.view.FrameBuffer;

/**
 * Main entry point of the app. Sets up the map, the drawer and the ads.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements LocationOverlay.LocationOverlayListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The product id that startPurchaseFlow requests and that initBilling matches against the skus
     * of every purchase. It is the application package name followed by ".purchased", so for a
     * package "a.b" it reads "a.b.purchased". Both sides use this same constant, so changing it
     * changes which earlier purchases are recognised.
     */
    static final String PURCHASED_PRODUCT_KEY = TownMapApplication.getAppPackageName() + ".purchased";
    /**
     * The single MapView inflated in onCreate. setupMapView also puts it in mapViews, so
     * mapViews.get(0), mapPositions.get(0) and layerManagers.get(0) all belong to this view.
     */
    MapView mapView;
    /**
     * Drawer entries built in onCreate. Their positions are the indexes that
     * DrawerItemClickListener switches on, and the sixth entry exists only while the upgrade has
     * not been bought.
     */
    private ArrayList<DrawerItem> navItems;
    private DrawerAdapter itemLoader;
    /**
     * Map position saved in onPause. initializeMap applies it only when currentMapName equals the
     * provider of the map it loads, and clears it in either case, so it lasts for exactly one
     * pause and start.
     */
    private MapPosition initialPosition;
    /**
     * Provider of the map that was shown when initialPosition was saved. initializeMap compares it
     * with the newly loaded provider before it restores the position.
     */
    private String currentMapName;
    /**
     * That tile layer is the main map in the map stack.
     */
    protected TileRendererLayer tileRendererLayer;
    ImageView zoomInButton;
    ImageView zoomOutButton;
    /**
     * Holds the one MapFile opened in initializeMap. RETURN_ALL makes the store return data from
     * every map it contains, and with one file that is just that file.
     */
    MultiMapDataStore dataStore;
    private MapFile mapFile;
    /**
     * Shared store for favorites, history, the purchase and rating flags, the launch count and the
     * map cache directory. Several methods create it on demand with getInstance, because they
     * check for null before use rather than relying on the assignment in onCreate.
     */
    FavoritesStore favoriteStore;
    private String baseName;
    private String sessionKey;
    /**
     * Routing engine. It stays null until the background task in loadGraph has loaded the graph
     * folder, and onDestroy closes it and sets it back to null.
     */
    private GraphHopper graphHopper;
    /**
     * Routing start point. It is set to the long-pressed point for "from here", or to the current
     * location when both points lie inside the map. calculateRoute uses it as the from
     * coordinates, and it is reset to null after every finished, failed or cancelled route.
     */
    private LatLong destinationLatLong;
    /**
     * Keeps end point and start point for routing.
     */
    private LatLong endPoint;
    /**
     * Results listed by showSearchResults. The filter's text watcher clears and refills it from
     * the full result list, and item clicks index into it, so a position always refers to the
     * filtered rows.
     */
    private ArrayList<SearchResult> routeList;
    /**
     * Screen density factor read in onCreate. It scales route line widths and arrow sizes; at 2.0
     * the solid route line is 16 pixels wide.
     */
    private float displayDensity;
    private ArrayList<Favorite> favoriteItems;
    /**
     * Number of map descriptors found by initializeMap. At zero, ActivateMyPlace and runSearch
     * return at once.
     */
    private int layerCount;
    /**
     * Current marker image, used for the measurement markers.
     */
    Bitmap balloonBitmap;
    /**
     * Set when the location overlay reports the GPS provider as enabled. billingReady holds the
     * same for the network provider, and isLocationAccurate accepts either one.
     */
    private boolean gpsProvider;
    /**
     * Created in initBilling. purchaseProduct and queryPurchases use it after startConnection has
     * been called.
     */
    private BillingClient billingClient;
    private boolean billingReady;
    /**
     * Created in setupMapView. Its onChange passes the zoom level to showStatus, so the zoom
     * buttons follow every position change.
     */
    MapViewPositionObserver positionObserver;
    /**
     * A reference to the most recent location.
     */
    private Location lastLocation;
    /**
     * History entries loaded by showFavoritesDialog. That dialog's text filter always searches
     * this full list.
     */
    List<HistoryEntry> favoriteList;
    ArrayList<HistoryEntry> filteredFavorites;
    private Dialog aboutDialog;
    /**
     * Translucent GPS information dialog built by showGpsDialog. updateInfoTexts refreshes its
     * text views, and showOptionsDialog shows it.
     */
    private Dialog consentDialog;
    /**
     * Views inside the GPS dialog. updateInfoTexts writes latitude, longitude and speed to the
     * matching views; altitudeView receives the used-satellite count, elevationView the total
     * satellite count and addressView the GPS status text.
     */
    private TextView latitudeView;
    private TextView longitudeView;
    private TextView altitudeView;
    private TextView speedView;
    /**
     * Marker showing the measured distance.
     */
    Marker positionMarker;
    private TextView accuracyView;
    /**
     * Starting marker in measurement mode.
     */
    Marker destinationMarker;
    private TextView timeView;
    /**
     * Solid route line, drawn over altRoutePolyline, the dashed arrow line. Both are kept so
     * refreshRoute can add them again after the layers were cleared.
     */
    Polyline routePolyline;
    /**
     * Last known position. A latitude of exactly 0 is read as "no position yet" by ActivateMyPlace
     * and initializeMap, and onLocationChanged writes 0 when it receives a null location.
     */
    private double latitude;
    Polyline altRoutePolyline;
    private double longitude;
    /**
     * Instruction markers of the current route, one per instruction. refreshRoute rebuilds them
     * and clearOverlays removes them from the map.
     */
    ArrayList<Marker> markers;
    Button layersButton;
    /**
     * The last route returned to calculateRoute. refreshRoute rebuilds its instruction markers
     * from it.
     */
    PathWrapper bestPath;
    /**
     * Working copy of the current map's favorites shown in showFavorites. The search box and the
     * delete handler clear and refill it, while favorites2 keeps the full list.
     */
    private ArrayList<Favorite> favorites;
    /**
     * Filled by the tap loop of a favorite pin. The edit dialog's buttons run later and read these
     * two fields to know which favorite and which pin they act on.
     */
    private Favorite selectedFavorite;
    private Marker selectedMarker;
    /**
     * Marker shown while a route is calculated.
     */
    Marker currentMarker;
    private Marker touchMarker;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private RelativeLayout mainLayout;
    private ActionBar actionBar;
    /**
     * Drawer toggle. The lifecycle methods below pass it configuration changes, option item clicks
     * and syncState.
     */
    private ActionBarDrawerToggle configListener;
    private CharSequence mainTitle;
    private CharSequence drawerTitle;
    /**
     * Created in onCreate by createTileCache and shared by the render layer. initializeMap and
     * onDestroy purge it.
     */
    protected TileCache tileCache;
    private String[] menuItems;
    /**
     * Location overlay. It is null without location permission and is set back to null in onPause
     * after its updates stop, so every use checks for null first.
     */
    private LocationOverlay mapController;
    private TypedArray iconArray;
    /**
     * All used layer managers.
     */
    protected ArrayList<LayerManager> layerManagers = new ArrayList<>();
    /**
     * mapPositions and mapViews each hold one entry, filled in setupMapView and
     * collectViewPositions. The code reads only index 0.
     */
    protected ArrayList<MapViewPosition> mapPositions = new ArrayList<>();
    protected ArrayList<MapView> mapViews = new ArrayList<>();
    private FrameBuffer frameBuffer;
    int mapIndex = 0;
    /**
     * First map descriptor chosen in initializeMap. Its provider names the map file and is the key
     * for favorites, searches and the saved-position check.
     */
    protected SearchResult config = null;
    AlertDialog confirmDialog = null;
    AlertDialog infoDialog = null;
    AlertDialog errorDialog = null;
    /**
     * listDialog, alertDialog and colorDialog keep the shown search, favorites and history
     * dialogs, so that those dialogs' item clicks can dismiss them.
     */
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
    // Set while the address picker's city or street list is open, so a second one is not stacked.
    boolean cityDialogOpen;
    boolean streetDialogOpen;
    private long lastUpdateTime = 0L;
    private float lastBearing = 0.0F;
    /**
     * Measurement mode.
     */
    private boolean measuring = false;
    /**
     * Pointer to an advertisement element.
     */
    private AdView adView = null;
    private boolean isLoading = false;
    private boolean isRouting = false;
    /**
     * If true, the graph was loaded successfully.
     */
    private boolean graphReady = false;
    /**
     * Marker removed when the location menu is opened.
     */
    Marker balloonMarker = null;
    CheckBox dontWarnCheckBox = null;
    /**
     * Remembers the chosen travel mode.
     */
    TravelMode routeOptions = TravelMode.CAR;
    /**
     * Points used in distance measurement mode.
     */
    List<LatLong> routePoints = null;
    /**
     * Remember the line currently drawn.
     */
    Polyline highlightLine = null;
    /**
     * Remember current measuring distance.
     */
    double measureDistance = 0.0;
    /**
     * Marker for the start position, used for routing.
     */
    Marker startMarker = null;
    /**
     * Marker for the end position, used for routing.
     */
    Marker endMarker = null;
    boolean endLabelIdFlag = false;
    /**
     * counter holds the routing_start drawable id and lastIndex the wait drawable id, both set by
     * the location menu; a value of 0 skips that marker. searchLength is rewritten by the list
     * text watchers.
     */
    int counter = 0;
    int lastIndex = 0;
    int searchLength = 0;

    /**
     * mapView has no initializer and is assigned only in onCreate, so it is null at construction
     * and frameBuffer starts null.
     */
    public MainActivity() {
        frameBuffer = mapView != null ? mapView.getFrameBuffer() : null;
    }

    /**
     * Resolves the banner unit id by resource name through ResourceLookup. A missing name surfaces
     * as ResourceNotFoundException, which the catch in arrangeAdLayout absorbs.
     */
    private final String getBannerAdUnitId() throws ResourceLookup.ResourceNotFoundException {
        return getResources().getString(ResourceLookup.getStringId("adUnitIdBanner"));
    }

    /**
     * Starts a purchase only while the stored flag says the upgrade is not owned. The flow is
     * asynchronous: purchaseProduct queries the product details and launches billing. The outcome
     * reaches the PurchasesUpdatedListener set up in initBilling, which saves the flag and
     * restarts the activity.
     */
    private void startPurchaseFlow() {
        if (favoriteStore == null) {
            favoriteStore = FavoritesStore.getInstance(this);
        }
        if (!favoriteStore.purchased) {
            // A fresh 36-character random key is made for each purchase attempt.
            sessionKey = new RandomString(36).nextString();
            purchaseProduct(PURCHASED_PRODUCT_KEY);
        }
    }

    /**
     * Keeps the zoom buttons within the range 6 to 19. At zoom 19 zoom-in is disabled, at 6
     * zoom-out is, and at 12 both stay enabled. mapView.setZoomLevelMin(6) in initializeMap uses
     * the same lower bound.
     */
    private void updateZoomButtons(int zoom) {
        boolean zoomIn = zoom < 19;
        boolean zoomOut = zoom > 6;
        zoomInButton.setEnabled(zoomIn);
        zoomOutButton.setEnabled(zoomOut);
        // The image follows the enabled state set just above, so a disabled zoom-in button shows
        // the pressed variant.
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
            try {
                zoomOutButton.setImageResource(ResourceLookup.getDrawableId("zoom_minus_translucent"));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a favorite pin for color code drawableRes. Codes 2 to 8 pick brown, green, orange,
     * pink, purple, red and yellow; any other value, including 1, keeps the blue set before the
     * switch. The drawable becomes a bitmap by rendering a TextView that uses it as background,
     * and a tap on the pin opens the edit dialog for the stored favorite at that exact position.
     */
    private Marker addFavoriteMarker(String title, LatLong latLong, int drawableRes) {
        TextView favoriteMarker = new TextView(this);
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
        // An extra reference keeps the bitmap from being released while this marker still draws
        // it.
        balloonBitmap.incrementRefCount();
        // A marker is centered on its point by default. Shifting it up by half its height puts the
        // bottom of the pin on the favorite, so a 48-pixel-high pin moves up 24 pixels.
        final Marker favoriteMarker2 = new Marker(latLong, balloonBitmap, 0, -balloonBitmap.getHeight() / 2) {
            @Override
            public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
                // Long presses on the pin are consumed, so they do not also reach the map layer,
                // whose long press opens the location menu.
                if (contains(layerXY, tapXY)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                if (contains(layerXY, tapXY)) {
                    // The stored list for the current provider is searched for the entry whose
                    // latitude and longitude equal the pin's exactly. Exact equality works because
                    // the pin was created from those same stored doubles.
                    List<Favorite> favorites = favoriteStore.getFavorites(MainActivity.this, config.provider);
                    if (favorites != null && favorites.size() > 0) {
                        for (int i = 0; i < favorites.size(); i++) {
                            selectedFavorite = favorites.get(i);
                            selectedMarker = this;
                            if (getLatLong().latitude == (selectedFavorite.getLat()) && getLatLong().longitude == (selectedFavorite.getLon())) {
                                String str = "";
                                try {
                                    if (lastLocation != null) {
                                        str = new DecimalFormat("#.##").format(AddressSearch.computeDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), getLatLong().latitude, getLatLong().longitude)) + " " + getResources().getString(ResourceLookup.getStringId("l_meter_value"));
                                        str = selectedFavorite.getTitle() + " (" + str + "). <br>" + getResources().getString(ResourceLookup.getStringId("mp_added")) + selectedFavorite.getCreated() + "</br>";
                                    } else {
                                        str = selectedFavorite.getTitle() + " <br>" + getResources().getString(ResourceLookup.getStringId("mp_added")) + selectedFavorite.getCreated() + "</br>";
                                    }
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The icon starts blue with tag 1. For a stored type other than 0
                                // it takes that type's color and tag, and any type outside 2 to 8
                                // falls back to blue. The OK button saves the tag.
                                final ImageView icon = createFavoriteIcon();
                                try {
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
                                // The comment field is prefilled with the current title, so
                                // pressing OK without edits keeps the title.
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
                                                            // OK replaces the favorite rather than editing it.
                                                            // The old pin is removed, a new Favorite with the
                                                            // edited title, the chosen color and a new creation
                                                            // time replaces the stored one through
                                                            // updateFavorite, and a fresh pin is added at the
                                                            // same position.
                                                            layerManagers.get(0).getLayers().remove(selectedMarker);
                                                            Favorite favorite = new Favorite();
                                                            favorite.setCode(config.provider);
                                                            String title;
                                                            if (commentView.getText().toString().trim().length() > 0) {
                                                                title = commentView.getText().toString().trim();
                                                            } else {
                                                                // An empty title falls back to the coordinates with
                                                                // three decimals. Commas from locales that use them
                                                                // as decimal separator become dots, so 48.13743 and
                                                                // 11.57549 give "48.137, 11.575".
                                                                DecimalFormat coordFmt = new DecimalFormat("#.000");
                                                                title = (coordFmt.format(markerPosition.latitude)).replace(",", ".") + ", " + (coordFmt.format(markerPosition.longitude)).replace(",", ".");
                                                            }
                                                            favorite.setTitle(title);
                                                            favorite.setLat(markerPosition.latitude);
                                                            favorite.setLon(markerPosition.longitude);
                                                            favorite.setCreated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                                            // The tag holds an Integer set by createFavoriteIcon
                                                            // or its color picker. It is converted through its
                                                            // text back to the color code 1 to 8.
                                                            favorite.setType(Integer.valueOf(icon.getTag().toString()));
                                                            favoriteStore.updateFavorite(MainActivity.this, favorite, selectedFavorite, config.provider);
                                                            layerManagers.get(0).getLayers().add(addFavoriteMarker(favorite.getTitle(), markerPosition, Integer.valueOf(icon.getTag().toString())));
                                                        }
                                                    }).setNeutralButton(getResources().getString(ResourceLookup.getStringId("share")), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Shares the position with up to six decimals. '#'
                                                    // drops trailing zeros, so 48.1374 stays "48.1374";
                                                    // a note naming the app follows.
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
                                                            // Removes the first Marker at the favorite's exact
                                                            // coordinates from each layer manager. The break
                                                            // ends the inner loop right after the removal, so
                                                            // iteration does not continue over the list it has
                                                            // just changed.
                                                            for (LayerManager manager : layerManagers) {
                                                                for (Layer layer : manager.getLayers()) {
                                                                    if ((layer instanceof Marker) && (layer.getPosition().latitude == selectedFavorite.getLat()) && (layer.getPosition().longitude == selectedFavorite.getLon())){
                                                                        manager.getLayers().remove(layer);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            // The stored entry is deleted after its pin, using
                                                            // the same provider key it was stored under.
                                                            favoriteStore.deleteFavorite(MainActivity.this, selectedFavorite, config.provider);
                                                        }
                                                    }
                                            ).show();
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Stops at the first stored favorite at this position, so one tap
                                // opens at most one dialog.
                                break;
                            }
                        }
                    }
                }
                // Taps are never consumed here, so they still reach the layers below. The map
                // layer forwards them to addWaypoint, which acts only in measuring mode.
                return false;
            }
        };
        return favoriteMarker2;
    }

    /**
     * Turns a drawable resource into a marker bitmap lifted by half its height, so the bottom of
     * the pin sits on the point. Used for the routing start and end pins.
     */
    private Marker createIconMarker(LatLong locationBalloon, int iconId) {
        Bitmap bMap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(iconId));
        return new Marker(locationBalloon, bMap, 0, -bMap.getHeight() / 2);
    }

	/**
	 * Handles clicks on the entries of the navigation drawer menu
	 * and runs the action that belongs to the clicked entry.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		/**
		 * Positions follow the order of navItems built in onCreate: favorites, coordinate search,
		 * GPS dialog, preferences, about, and the upgrade entry that exists only when not
		 * purchased. Failures while opening preferences or the about dialog are ignored, and the
		 * drawer closes after every handled entry.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// display view for selected nav drawer item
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
					try {
						openQuickPrefs();
					} catch (Exception e) {
						// ignored
					}
					break;
				case 4:
					try {
						showAboutDialog();
					} catch (Exception e) {
						// ignored
					}
					break;

				case 5:
					startPurchaseFlow();
					break;
				default:
					// unknown entries leave the drawer open
					return;
			}
			drawerLayout.closeDrawers();
		}
	}

	Boolean routeEnabled;

	/**
	 * Private method used to create the favorite icon (ImageView) a colored pin
	 */
	private ImageView createFavoriteIcon() {
		// Makes the color chooser used in every favorite dialog. The icon shows the chosen color,
		// and its tag holds the code 1 to 8 that addFavoriteMarker understands. Clicking the icon
		// opens a picker with two rows of four preview images; each preview sets the plain icon
		// and the matching tag, then dismisses the picker. The surrounding dialog reads the tag
		// when it saves.
		final ImageView icon = new ImageView(this);
		try {
			icon.setImageResource(ResourceLookup.getDrawableId("fav_blue"));
		} catch (ResourceNotFoundException e) {			
			e.printStackTrace();
		}
		icon.setClickable(true);
		icon.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// initiate a dialog to ask which color
				final Dialog picker;
				// Uses the Material alert theme from Android 5.0 on and the default dialog theme
				// below it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
				{
				/**
				 * Use the material dialog, for android 5 +
				 */
					picker = new Dialog(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
				}else
				{
				/**
				 * Use regular dialog if android lower than 5
				 */
					picker = new Dialog(MainActivity.this);
				}
				
				// first, create an empty layout
				LinearLayout layout = new LinearLayout(MainActivity.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				// inner layout one
				LinearLayout layoutOne = new LinearLayout(MainActivity.this);				
				layoutOne.setOrientation(LinearLayout.HORIZONTAL);
				layoutOne.setGravity(Gravity.CENTER);
				layoutOne.setPadding(10, 10, 10, 10);
				// imageview 1
				ImageView imageOne = new ImageView(MainActivity.this);
				// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight of 1
				// applies inside the horizontal row and the four previews share its width equally.
				TableLayout.LayoutParams paramsImg = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageOne.setLayoutParams(paramsImg);
				try {
					// The picker shows the _pr variants; choosing one puts the plain drawable of
					// that color on the icon.
					imageOne.setImageResource(ResourceLookup.getDrawableId("fav_blue_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				imageOne.setClickable(true);
				imageOne.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_blue"));
							// Tag codes match the switch in addFavoriteMarker: 1 blue, 2 brown, 3
							// green, 4 orange, 5 pink, 6 purple, 7 red, 8 yellow.
							icon.setTag(1);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 2
				ImageView imageTwo = new ImageView(MainActivity.this);
				try {
					imageTwo.setImageResource(ResourceLookup.getDrawableId("fav_brown_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				TableLayout.LayoutParams paramsImg2 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageTwo.setLayoutParams(paramsImg2);
				imageTwo.setClickable(true);
				imageTwo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_brown"));
							icon.setTag(2);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 3
				ImageView imageThree = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg3 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageThree.setLayoutParams(paramsImg3);
				try {
					imageThree.setImageResource(ResourceLookup.getDrawableId("fav_green_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				imageThree.setClickable(true);
				imageThree.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_green"));
							icon.setTag(3);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 4
				ImageView imageFour = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg4 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageFour.setLayoutParams(paramsImg4);
				try {
					imageFour.setImageResource(ResourceLookup.getDrawableId("fav_orange_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				imageFour.setClickable(true);
				imageFour.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_orange"));						
							icon.setTag(4);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// add imageview into the inner layout 1
				layoutOne.addView(imageOne);
				layoutOne.addView(imageTwo);
				layoutOne.addView(imageThree);
				layoutOne.addView(imageFour);
				// inner layout two
				LinearLayout layoutTwo = new LinearLayout(MainActivity.this);				
				layoutTwo.setOrientation(LinearLayout.HORIZONTAL);
				layoutTwo.setGravity(Gravity.CENTER);
				layoutTwo.setPadding(10, 10, 10, 10);
				// imageview 5
				ImageView imageOne2 = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg5 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageOne2.setLayoutParams(paramsImg5);
				try {
					imageOne2.setImageResource(ResourceLookup.getDrawableId("fav_pink_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				imageOne2.setClickable(true);
				imageOne2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_pink"));
							icon.setTag(5);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 6
				ImageView imageTwo2 = new ImageView(MainActivity.this);
				try {
					imageTwo2.setImageResource(ResourceLookup.getDrawableId("fav_purple_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				TableLayout.LayoutParams paramsImg6 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageTwo2.setLayoutParams(paramsImg6);
				imageTwo2.setClickable(true);
				imageTwo2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_purple"));
							icon.setTag(6);
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}
						picker.dismiss();
					}
				});
				// imageview 7
				ImageView imageThree2 = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg7 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageThree2.setLayoutParams(paramsImg7);
				try {
					imageThree2.setImageResource(ResourceLookup.getDrawableId("fav_red_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				imageThree2.setClickable(true);
				imageThree2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_red"));
							icon.setTag(7);
							picker.dismiss();
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}						
					}
				});
				// imageview 8
				ImageView imageFour2 = new ImageView(MainActivity.this);
				TableLayout.LayoutParams paramsImg8 = 
						new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT, (float)1.0);
				imageFour2.setLayoutParams(paramsImg8);
				try {
					imageFour2.setImageResource(ResourceLookup.getDrawableId("fav_yellow_pr"));
				} catch (ResourceNotFoundException e) {		
					e.printStackTrace();
				}
				imageFour2.setClickable(true);
				imageFour2.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						try {
							icon.setImageResource(ResourceLookup.getDrawableId("fav_yellow"));						
							icon.setTag(8);
						} catch (ResourceNotFoundException e) {		
							e.printStackTrace();
						}
						picker.dismiss();
					}
				});
				// add imageview into the inner layout 2
				layoutTwo.addView(imageOne2);
				layoutTwo.addView(imageTwo2);
				layoutTwo.addView(imageThree2);
				layoutTwo.addView(imageFour2);
				// set the dialog title
				try {
					picker.setTitle(MainActivity.this.getResources().getString(ResourceLookup.getStringId("fv_color")));
				} catch (ResourceNotFoundException e) {				
					e.printStackTrace();
				}
				layout.addView(layoutOne);
				layout.addView(layoutTwo);
				// Set the dialog content
				picker.setContentView(layout);
				picker.show();
			}			
		});
		// Blue with tag 1 is the default, so a dialog saved without picking a color stores type 1.
		icon.setTag(1);
		return icon;
	}
	
	/**
	 * Create list of instruction markers.
	 * Returns null if the marker bitmap could not be created.
	 */
	private ArrayList<Marker> buildInstructionMarkers(final PathWrapper resp) {
		// Builds one marker per route instruction. The instruction list is turned into JSON
		// objects so each field can be read by key. Each marker sits on the first geometry point
		// of its instruction's interval, and tapping it shows a balloon with a turn icon and the
		// instruction text. An instruction lacking any key that is read throws JSONException and
		// gets no marker.
		ArrayList<Marker> markerList = new ArrayList<Marker>();
		final InstructionList il = resp.getInstructions();
		List<Map<String, Object>> instructionList = il.createJson();
		// Geometry points of the whole route. The interval indices of each instruction index into
		// this list.
		final List<GPXEntry> geometry = il.createGPXList();
		
		int drawableId = -1;
		try {
			drawableId = ResourceLookup.getDrawableId("cursor");
		} catch (ResourceNotFoundException e) {		
			e.printStackTrace();
		}
		TextView textView = new TextView(this);
        BalloonRenderer.setBackground(
        		textView, 
        		getResources().getDrawable(drawableId));
        balloonBitmap = BalloonRenderer.viewToBitmap(this, textView);
        if (balloonBitmap == null) {
        	return null;
        }
        // All instruction markers share this one cursor bitmap, so one extra reference is taken
        // for it here.
        balloonBitmap.incrementRefCount();
		// convert List<Map<String, Object>> into JSONArray
		JSONArray routes = new JSONArray();
		for (Map<String, Object> map : instructionList) {
			JSONObject obj = new JSONObject();
			Iterator<Entry<String, Object>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> pairs = it.next();
				String key = pairs.getKey();
				Object value = pairs.getValue();
				try {
					// A key whose value JSONObject rejects is logged and left out. A later get on
					// that key then throws, and that instruction is skipped.
					obj.put(key, value);
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
			routes.put(obj);
		}
		// create markers and balloon markers
		for (int i = 0; i < routes.length(); i++) {
			JSONObject obj = null;
			try {
				obj = routes.getJSONObject(i);
				final String sign = obj.get("sign").toString();
				final String text = obj.get("text").toString();
				// only read so that a missing entry skips this instruction
				obj.get("time").toString();
				obj.get("distance").toString();
				// The interval prints as a bracketed pair. Brackets and spaces are stripped and
				// the rest is split on the comma, so "[12, 20]" becomes the indices 12 and 20. A
				// part that is not an integer leaves its slot at 0.
				String intervalString = obj.get("interval").toString();
				intervalString = intervalString.replaceAll("\\[", "");
				intervalString = intervalString.replaceAll("\\]", "");
				intervalString = intervalString.replaceAll(" ", "");
				String intervalArray[] = intervalString.split(",");
				int indices[] = new int[intervalArray.length];
				int tmp;
				for (int j = 0; j < intervalArray.length; j++) {
					try {
						tmp = Integer.parseInt(intervalArray[j]);
						indices[j] = tmp;
					} catch (NumberFormatException nfe) {
						// not a valid integer
					}
				}
				// The marker goes on the point at the interval's start index.
				int fromIndex = indices[0];
				int toIndex = indices[1];
				GHPoint middleInstructionPosition = geometry.get(fromIndex);
				// Offsets of 0 and 0 center the cursor bitmap on the instruction point.
				Marker msg = new Marker(
						new LatLong(
								middleInstructionPosition.lat,
								middleInstructionPosition.lon),
						         balloonBitmap, 
						         0, 
						         0) {
				             @Override 
				             public boolean onTap(LatLong arg0, 
				            		      Point arg1, Point arg2) {
				               // A tap inside the cursor removes any balloon still open. It then
				               // renders a horizontal layout of turn icon and text into a bitmap,
				               // adds it as balloonMarker at the tapped position and animates the
				               // map there. The tap is consumed.
				               if (contains(arg1,arg2)) {							
				            	   // another click while balloon window not removed?
					            	if (balloonMarker != null) {
					            		layerManagers.get(0).getLayers().remove(balloonMarker);											
					                }
					            	LinearLayout outer = new LinearLayout(
					            			MainActivity.this);																	
									outer.setOrientation(LinearLayout.HORIZONTAL);
									try {
										// create an image view
										ImageView iv = new ImageView(MainActivity.this);
										// select the sign bitmap
										int drawableId_;										
										// Sign values follow GraphHopper's instruction codes, and
										// each is mapped to its own drawable.
										switch(Integer.parseInt(sign)){
										case 0: // straight
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_straight");
											break;
										case -1: // slight left
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_slight_left");
											break;
										case -2: // left
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_left");
											break;
										case -3: // sharp left
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_sharp_left");
											break;
										case 1: // slight right
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_slight_right");
											break;
										case 2: // right
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_right");
											break;
										case 3: // sharp right
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_sharp_right");
											break;
										case 4: // finish
											drawableId_ = ResourceLookup.getDrawableId("routing_finish");
											break;
										case 5: // via point reached
											drawableId_ = ResourceLookup.getDrawableId("routing_via");
											break;
										case 6: // roundabout
											drawableId_ = ResourceLookup.getDrawableId("routing_roundabout");
											break;
										// Any other sign value gets the neutral icon.
										default:
											drawableId_ = ResourceLookup.getDrawableId("routing_turn_none");
											break;										
										}									
										iv.setImageResource(drawableId_);										
										// add the imageview
										LinearLayout.LayoutParams layoutParams = 
											new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);										
										outer.addView(iv, layoutParams);										
									} catch (ResourceNotFoundException e) {		
										e.printStackTrace();
									}									
									// create a text view
									final STextView tv = new STextView(MainActivity.this);
									tv.setTypeface(null, Typeface.BOLD);
									// At most 14 ems wide, so long instruction text wraps inside
									// the balloon.
									tv.setMaxEms(14);
									tv.setTextSize(16);
									tv.setTextColor(Color.BLACK);
									tv.setText(text);
									// add the text view
									LinearLayout.LayoutParams layoutParams = 
										new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
									outer.addView(tv, layoutParams);									
									try {
										BalloonRenderer.setBackground(outer,
												getResources().getDrawable(
														ResourceLookup.getDrawableId("balloon_overlay_unfocused")));
									} catch (ResourceNotFoundException e) {		
										e.printStackTrace();
									}	
									
									balloonBitmap = BalloonRenderer.viewToBitmap(MainActivity.this, outer);
									if (balloonBitmap != null) {
										balloonBitmap.incrementRefCount();
									}
				                	// The balloon is lifted by half its height above the tap
				                	// point. Tapping it removes it and lets the tap pass on.
				                	balloonMarker = new Marker(
				            			arg0,
								         balloonBitmap, 
								         0, 
								         -balloonBitmap.getHeight() / 2) {
				                		@Override 
				                		public boolean onTap(LatLong arg0, 
				                				Point arg1, Point arg2) {
				                			if (contains(arg1,arg2)) {												
				                				layerManagers.get(0).getLayers().remove(this);											
				                			}
				                			return false;
				                		}
				                	};
				                	mapPositions.get(0).animateTo(arg0);
									layerManagers.get(0).getLayers().add(balloonMarker);									
				            	return true;
				              }
				               return super.onTap(arg0, arg1, arg2);
				            }	
				      	};
				markerList.add(msg);		
			} catch (JSONException e) {					
				e.printStackTrace();
			}
		}
		return markerList;
	}
	
	/**
	 * Unlike createIconMarker, offsets of 0 center the bitmap on the location. The location menu
	 * uses it for the wait icon shown at the map center while a route is computed.
	 */
	private Marker createCenteredIconMarker(LatLong location, int resourceId) {
		Drawable iconDrawable = getResources().getDrawable(resourceId);
		Bitmap iconBitmap = AndroidGraphicFactory.convertToBitmap(iconDrawable);
		Marker marker = new Marker(location, iconBitmap, 0, 0);
		return marker;
	}
	
	/**
	 * Takes the route start and end pins, both route lines, the instruction markers and the wait
	 * icon off the first layer manager. Each check skips what was never created; the fields
	 * themselves stay set.
	 */
	private void clearOverlays() {
		if (startMarker != null) {
			layerManagers.get(0).getLayers().remove(startMarker);
		}
		if (endMarker != null) {
			layerManagers.get(0).getLayers().remove(endMarker);
		}
		if (routePolyline != null) {
			layerManagers.get(0).getLayers().remove(routePolyline);
		}
		if (altRoutePolyline != null) {
			layerManagers.get(0).getLayers().remove(altRoutePolyline);
		}
		if (markers != null) {
			for (int i = 0; i < markers.size(); i++) {
				layerManagers.get(0).getLayers().remove(markers.get(i));
			}
		}
		if (currentMarker != null) {
			layerManagers.get(0).getLayers().remove(currentMarker);			
		}
	}
	
	
	/**
	 * Builds the solid route line from the points of the path.
	 */
	private Polyline createRoutePolyline(PathWrapper resp) {
		// The stroke is partly transparent (alpha 210 of 255) and eight density units wide, so 16
		// pixels at density 2.0. Every point of the path is copied into the polyline's own list in
		// route order.
		Paint polylinePaint = AndroidGraphicFactory.INSTANCE.createPaint();
		polylinePaint.setStyle(Style.STROKE);
		polylinePaint.setColor(Color.argb(210, 113, 105, 252));
		polylinePaint.setStrokeWidth(8 * displayDensity);
		Polyline routePolyline = new Polyline(
				polylinePaint, 
				AndroidGraphicFactory.INSTANCE);
		List<LatLong> geoPoints = routePolyline.getLatLongs();
		final PointList tmp = resp.getPoints();
		for (int j = 0; j < resp.getPoints().size();j++) {
			LatLong geoPoint = new LatLong(
				    tmp.getLat(j),
				    tmp.getLon(j));
			geoPoints.add(geoPoint);
		}
		return routePolyline;
	}

    /**
     * @param resp
     * @return the line with direction
     */
    private Polyline createDashedPolyline(PathWrapper resp) {
        // Builds a line that draws no plain stroke. Instead it stamps the arrow from
        // createArrowPath every 32 density units, and ROTATE turns each arrow to the line's
        // direction so the arrows point along the route. Scaled for density, the arrow is 8 units
        // long and 6 wide, and phase 0 starts the first arrow at the line's start. The path effect
        // is set on the underlying Android paint taken from the mapsforge paint.
        Paint dashedPaint = AndroidGraphicFactory.INSTANCE.createPaint();
        dashedPaint.setColor(android.graphics.Color.BLACK);
        dashedPaint.setStyle(Style.STROKE);
        float pathDash = 8 * displayDensity;
        float pathBreadth = 6 * displayDensity;
        float spacing = 32 * displayDensity;
        float phase = displayDensity * 0;
        android.graphics.Paint rawPaint = AndroidGraphicFactory.getPaint(dashedPaint);
        android.graphics.Path p = createArrowPath(pathDash, pathBreadth);
        rawPaint.setPathEffect(new PathDashPathEffect(p, spacing, phase, PathDashPathEffect.Style.ROTATE));

		Polyline dashedPolyline =
		new Polyline(dashedPaint, AndroidGraphicFactory.INSTANCE);
		List<LatLong> geoPoints = dashedPolyline.getLatLongs();
		final PointList tmp = resp.getPoints();
		for (int j = 0; j < resp.getPoints().size();j++) {
			LatLong geoPoint = new LatLong(
				    tmp.getLat(j),
				    tmp.getLon(j));
			geoPoints.add(geoPoint);
		}
    	return dashedPolyline;
    }

    Marker pinMarker;
    private Marker balloonMarker2;

    Boolean pendingRefresh;
    /**
     * Drawable ids of the routing end, routing start and wait markers.
     */
    int endLabelId;

    /**
     * Builds the location message for sharing: a heading, latitude and longitude with up to six
     * decimals and dots as separator, a map link that places a marker at the position and opens a
     * zoom-18 view of it, and a note naming the app. It reads lastLocation without a check, so
     * callers need a known location. A label whose lookup failed prints as "null".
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
        DecimalFormat twoSignsAfterComma = new DecimalFormat("#.######");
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
     * Makes the base map layer. Its long press opens the location menu, and a tap goes to
     * addWaypoint and is always consumed. Overlays added later sit above this layer and get
     * touches before it.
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
                return true;
            }
        };
        tileRendererLayer.setXmlRenderTheme(theme);
        return tileRendererLayer;
    }

    /**
     * Lists two actions for a position outside the loaded map: sharing the location by message, or
     * centering the map on the map file. The click handler compares the chosen label with resource
     * strings, so each action runs only when its label equals the looked-up string. A failed
     * lookup in either of the first two checks ends the handler.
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
                    if (options[item].equals(getResources().getString(ResourceLookup.getStringId("outsideLocation2")))) {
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
                    return;
                }
                try {        //========================EMAIL
                    if (options[item].equals(getResources().getString(ResourceLookup.getStringId("outsideLocation3")))) {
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
                    if (options[item].equals(getResources().getString(ResourceLookup.getStringId("outsideLocation4")))) {
                        // Centers on the saved position, the nearest known place or the map's
                        // center; see centerMap.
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
     * Puts the stored route back after clearLayers has emptied the layers, which initializeMap
     * does before calling this and onStop also does. Nothing happens until a route line exists.
     * The pins are built anew from their drawable ids because clearLayers destroyed the old marker
     * layers, and the instruction markers are rebuilt from bestPath.
     */
    private void refreshRoute() {
        if (altRoutePolyline != null) {
            // The dashed arrow line goes first and the solid line second, the same order as in
            // calculateRoute, so the solid line draws over the arrows.
            mapView.getLayerManager().getLayers().add(altRoutePolyline);
            mapView.getLayerManager().getLayers().add(routePolyline);
            if (counter != 0) {
                if (startMarker != null) {
                    layerManagers.get(0).getLayers().remove(startMarker);
                    startMarker = createIconMarker(startMarker.getLatLong(), counter);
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
     * Called on the UI thread after the graph task ends, so routing is offered only after
     * graphHopper has been assigned.
     */
    private void requestRefresh() {
        graphReady = true;
    }

    /**
     * Searches places around the map center and shows them sorted. The search box reaches about 4
     * km each way: the unscaled value widens latitude and the cosine-scaled one widens longitude.
     * At center 48.0, 11.0 that is asin(4000/6378000) = 0.0359 degrees of latitude and
     * asin(4000/(cos 48° × 6378000)) = 0.0537 degrees of longitude, giving 47.964 to 48.036 and
     * 10.946 to 11.054.
     */
    final void searchPlaces(int flag) {
        double a = mapPositions.get(0).getCenter().latitude;
        double b = mapPositions.get(0).getCenter().longitude;
        // search box of about 4 km around the map center, converted to degrees
        double latDCorrNorth = Math.asin(4000.0D / (Math.cos(a * 3.141592653589793D / 180.0D) * 6378000.0D)) * 180.0D / 3.141592653589793D;
        double latDCorrSouth = Math.asin(4000.0D / 6378000.0D) * 180.0D / 3.141592653589793D;

        ArrayList<SearchResult> searchResults = AddressSearch.search(getMapCacheDir(), a, b, config.provider,
                getResources().getConfiguration().locale.getLanguage(), flag, a + latDCorrSouth, a - latDCorrSouth, b + latDCorrNorth, b - latDCorrNorth);
        // An empty result shows no dialog.
        if (searchResults.size() == 0) {
            return;
        }
        // Sorted ascending by accuracy, so the lowest value is listed first.
        Collections.sort(searchResults, new Comparator<SearchResult>() {

            public int compare(SearchResult pa, SearchResult pb) {
                return Double.compare(pa.accuracy, pb.accuracy);
            }
        });
        showSearchResults(searchResults);
    }

    /**
     * Shows results in a list under a filter box. A click centers the map on the place at zoom 19,
     * puts a name balloon there and records the place in the history; tapping the balloon offers
     * to save it as a favorite. routeList is a copy that the filter rebuilds, so results keeps the
     * full set.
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
                    // listDialog is assigned when the builder is shown at the end of this method,
                    // before any item can be clicked.
                    listDialog.dismiss();
                    SearchResult item = routeList.get(position);
                    final MapPosition mapPosition = new MapPosition(new LatLong(item.latitude, item.longitude),
                            (byte) 19);
                    mapView.getModel().mapViewPosition.setMapPosition(mapPosition);

                    final TextView textView = new TextView(MainActivity.this);
                    try {
                        BalloonRenderer.setBackground(textView,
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
                    balloonBitmap = BalloonRenderer.viewToBitmap(MainActivity.this,
                            textView);
                    balloonBitmap.incrementRefCount();

                    // Kept in a field so the add-favorite buttons, which run later, can remove it.
                    balloonMarker2 = new Marker(mapPosition.latLong, balloonBitmap, 0,
                            -balloonBitmap.getHeight() / 2) {

                        @Override
                        public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
                            if (contains(layerXY, tapXY)) {
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                            // A tap on the balloon opens the add-favorite dialog and is consumed
                            // there; other taps reach the layers below.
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
                                            waypoint.setType(Integer.valueOf(iconView.getTag().toString()));

                                            // Saves under the current provider, adds the colored
                                            // pin and removes the name balloon it replaces.
                                            favoriteStore.saveFavorite(MainActivity.this, waypoint, config.provider);

                                            layerManagers.get(0).getLayers().add(addFavoriteMarker(waypoint.getTitle(), latLong,
                                                    Integer.valueOf(iconView.getTag().toString())));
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
                                return true;
                            }

                            return false;
                        }
                    };

                    layerManagers.get(0).getLayers().add(balloonMarker2);

                    HistoryEntry historyEntry = new HistoryEntry();
                    historyEntry.setTitle(item.name);
                    historyEntry.setLat(item.latitude);
                    historyEntry.setLon(item.longitude);
                    historyEntry.setCreated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    // History entries recorded from this list are stored with type 2.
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
                    // Typing removes the search icon from the box. Names shorter than the typed
                    // text are skipped. From two characters on, the trimmed text is rewritten with
                    // an upper-case first letter and the rest lower case, then matched
                    // case-sensitively: "ma" becomes "Ma" and matches "Marktplatz" but not
                    // "Hauptmarkt". A single character is matched as typed.
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    searchLength = searchEditText.getText().length();
                    routeList.clear();
                    String postcode = "";
                    if (searchEditText.getText().toString().length() >= 2
                            && searchEditText.getText().toString().trim().length() > 0) {
                        postcode = searchEditText.getText().toString().trim().substring(0, 1).toUpperCase()
                                + searchEditText.getText().toString().trim().substring(1).toLowerCase();
                    }
                    for (int i = 0; i < results.size(); i++) {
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
                    // A new adapter over the refilled list redraws the rows.
                    routeView.setAdapter(new PoiAdapter(MainActivity.this, routeList));
                }
            });
            String cancel = null;
            try {
                cancel = getResources().getString(ResourceLookup.getStringId("cancel"));
            } catch (ResourceLookup.ResourceNotFoundException e1) {
                e1.printStackTrace();
            }

            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
        }
        // Any failure while building the dialog is ignored, and the dialog is still shown with
        // whatever was set before the failure.
        listDialog = builder.show();
    }

    /**
     * Chooses a start view. It uses the position saved in onPause if there is one; otherwise zoom
     * 17 on the single result of findNearest; otherwise zoom 17 on the center of the map file's
     * bounding box, which covers both no result and several results. Exceptions leave the view
     * unchanged.
     */
    private void centerMap(MapFileInfo mapFileInfo) {
        try {
            if (initialPosition != null) {
                mapView.getModel().mapViewPosition.setMapPosition(initialPosition);
            } else {
                ArrayList<SearchResult> poiNearest = AddressSearch.findNearest(getMapCacheDir(),
                        config.provider
                );
                if (poiNearest.size() == 1) {
                    mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(new LatLong(poiNearest.get(0).latitude,
                            poiNearest.get(0).longitude), (byte) 17));
                } else {
                    mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(mapFileInfo.boundingBox.getCenterPoint(), (byte) 17));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Centres the map on the map file's bounding box at the zoom that shows all of it.
     */
    private void fitMapToFile(MapFileInfo mapFileInfo) {
        // initializeMap calls this only for a known position outside the map, and then calls
        // centerMap right after it.
        byte zoom = LatLongUtils.zoomForBounds(mapView.getDimension(), mapFileInfo.boundingBox,
                mapView.getModel().displayModel.getTileSize());
        mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(mapFileInfo.boundingBox.getCenterPoint(), zoom));
    }

    /**
     * Request code passed when ActivateMyPlace asks for location permission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Largest accepted location accuracy in meters; isLocationAccurate shows the info button only
     * at or below this value.
     */
    private static final float MAX_GPS_ACCURACY_METERS = 50.0f;
    /**
     * Gap in density units around the top buttons. It is converted to pixels with
     * DensityUtil.dpToPx and added to the banner height when the buttons move below the ad.
     */
    private static final int AD_OFFSET_DP = 10;
    /**
     * Orientation recorded by arrangeAdLayout; adjustButtonPadding reads it.
     */
    private boolean isLandscape;
    Boolean stateFlag;
    private TextView addressView, elevationView;

    private void initMap() {

    }

    /**
     * Places the banner and moves the two top buttons to fit it. It reads the screen size, derives
     * the orientation from width and height when the configuration leaves it undefined, and gets
     * the banner size in pixels. When ads are allowed it adds an AdView at the top, moves the map
     * down by the banner height and loads an ad; otherwise the buttons keep a plain margin. Any
     * exception leaves the layout as it was at that point.
     */
    private void arrangeAdLayout(){

        if(drawerLayout==null){
            try {
                drawerLayout = (DrawerLayout) findViewById(ResourceLookup.getViewId("drawer_layout"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }


        if (mainLayout == null) {
            try {
                mainLayout = findViewById(ResourceLookup.getViewId("mainLayout"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }

        try {

            AdSize adSize = AdSize.SMART_BANNER;
            Display display = getWindowManager().getDefaultDisplay();
            int displayWidth = 0;
            int displayHeight = 0;
            // Display.getSize exists from API 13; older devices use the deprecated width and
            // height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                android.graphics.Point screenSize = new android.graphics.Point();
                display.getSize(screenSize);
                displayWidth = screenSize.x;
                displayHeight = screenSize.y;
            } else {
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
            }

            Configuration config = getResources().getConfiguration();
            int orientation = config.orientation;

            // An undefined orientation is derived from the size: equal sides count as square,
            // taller as portrait and wider as landscape.
            if(orientation == Configuration.ORIENTATION_UNDEFINED) {
                if(displayWidth == displayHeight) {
                    orientation = Configuration.ORIENTATION_SQUARE;
                } else{
                    if(displayWidth < displayHeight) {
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                    } else {
                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                    }
                }
            }

            isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

            int adWidth = adSize.getWidthInPixels(this);
            int adHeight = adSize.getHeightInPixels(this);

            RelativeLayout.LayoutParams menuLayoutParams;

            ImageButton menuButton = null;
            ImageButton measureButton = null;
            try {
                menuButton = (ImageButton) findViewById(ResourceLookup.getViewId("imageWarning"));
                measureButton = (ImageButton) findViewById(ResourceLookup.getViewId("imageSearch"));
            } catch (ResourceNotFoundException e) {

                e.printStackTrace();
            }
            menuLayoutParams = (RelativeLayout.LayoutParams) menuButton.getLayoutParams();


            // whether the buttons are padded down below the ad banner
            RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) measureButton.getLayoutParams();
            // True when the banner spans the full width, or when it is narrower and the gap on
            // each side, half the difference, is wider than the menu button. With a 1080-pixel
            // display, a 728-pixel banner and a 144-pixel button the gap is 176, so the result is
            // true. Before layout the button width is 0, so any narrower banner counts.
            Boolean adUnderneath = displayWidth != 0 && adWidth != 0 && (displayWidth == adWidth || displayWidth > adWidth && (displayWidth - adWidth) / 2 > menuButton.getWidth());

            int margin = (int) DensityUtil.dpToPx(AD_OFFSET_DP, this);

            int offset = adHeight + margin;

            if (AdsEligibility.isEligible(this)) {


                // clearState sets the field to null before onCreate calls this method, so a new
                // banner is made there.
                if (adView == null) {
                    adView = new AdView(this);

                }

                RelativeLayout.LayoutParams mapParams =
                        (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                // A top margin equal to the banner height keeps the map from lying under the
                // banner.
                mapParams.setMargins(0, adHeight, 0, 0);
                mapView.setLayoutParams(mapParams);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                adView.setLayoutParams(lp);

                // The unit id and size are set before loadAd. A failed id lookup throws here and
                // skips the rest of the method.
                adView.setAdUnitId(getBannerAdUnitId());
                adView.setAdSize(AdSize.SMART_BANNER);

                mainLayout.addView(adView);

                // Emulator runs register test devices on the request; other runs send a plain
                // request.
                if(TownMapApplication.isEmulator()) {
                    adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice("ACC8856B7BC8CE4ACF0CFAAC37F1A3CF")
                            .build());
                } else{
                   adView.loadAd(new AdRequest.Builder().build());
                   }

                // When adUnderneath holds, both buttons are pushed down by the banner height plus
                // the margin; a 50-pixel banner with a 20-pixel margin gives 70 pixels of top
                // padding. Otherwise they keep just the margin.
                if (adUnderneath) {
                    menuButton.setPadding(margin, offset, 0, 0);
                    menuButton.setLayoutParams(menuLayoutParams);

                    measureButton.setPadding(0, offset, margin, 0);

                } else {
                    menuButton.setPadding(margin, margin, 0, 0);
                    menuButton.setLayoutParams(menuLayoutParams);

                    measureButton.setPadding(0, margin, margin, 0);

                }
            } else { // not eligible
                menuButton.setPadding(margin, margin, 0, 0);
                menuButton.setLayoutParams(menuLayoutParams);

                measureButton.setPadding(0, margin, margin, 0);

            }
            measureButton.setLayoutParams(adLayoutParams);
        } catch (Exception e) {
            // Ignore
        }

    }

    /**
     * Needs at least one enabled provider and a last location no worse than 50 m: accuracy 35
     * gives true, 80 gives false, and no location gives false.
     */
    private boolean isLocationAccurate() {
        // Consider provider availability as proxy for GPS availability
        boolean gpsAvailable = gpsProvider || billingReady;

        if (!gpsAvailable) {
            return false;
        }

        // Check if we have a location with acceptable accuracy
        if (lastLocation != null && lastLocation.getAccuracy() <= MAX_GPS_ACCURACY_METERS) {
            return true;
        }

        return false;
    }


    private void releaseResources() {

    }

    /**
     * Drops any banner reference left from before, so arrangeAdLayout builds a fresh one.
     */
    private void clearState() {
        adView = null;
    }

    /**
     * Connects the billing client and keeps the stored purchase flag in line with the store. A
     * purchase update counts only with an OK response and a purchased entry whose skus contain the
     * product key. The flag is then saved and the activity restarted, so the drawer and ad setup
     * in onCreate run again. Once connected, the owned purchases are compared with the flag, which
     * is changed in either direction.
     */
    private void initBilling(){//Billing client setup
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                    return;
                }
                boolean productOwned = false;
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            && purchase.getSkus().contains(PURCHASED_PRODUCT_KEY)) {
                        productOwned = true;
                    }
                }
                if (!productOwned) {
                    return;
                }
                if(favoriteStore == null)favoriteStore = FavoritesStore.getInstance(MainActivity.this);
                favoriteStore.purchased =  true;
                favoriteStore.save(MainActivity.this);
                MainActivity.restartActivity(MainActivity.this);

            }
        }).enablePendingPurchases().build();


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected(){

            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. Check for an existing purchase.
                    List<Purchase> purchases = queryPurchases();

                    if(favoriteStore == null)favoriteStore = FavoritesStore.getInstance(MainActivity.this);

                    // The flag is revoked only when no purchases come back while it was set, and
                    // granted only when it was not yet set. Restarting only on a change matters,
                    // because each restart reruns onCreate, which calls initBilling again.
                    if ((purchases.size() == 0)&&(favoriteStore.purchased)){ // no purchase found
                        favoriteStore.purchased =  false;
                        favoriteStore.save(MainActivity.this);
                        MainActivity.restartActivity(MainActivity.this);
                        }


                    for (int i = 0 ; i < purchases.size(); i++){
                        // Pending and other non-purchased states are skipped, so only completed
                        // purchases grant the upgrade.
                        if (purchases.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        // See which product is purchased
                        ArrayList<String> skus = purchases.get(i).getSkus();

                        for (int j = 0 ; j < skus.size(); j++){
                            if (TextUtils.equals(PURCHASED_PRODUCT_KEY, skus.get(j))){
                                if(!favoriteStore.purchased){
                                    favoriteStore.purchased =  true;
                                    favoriteStore.save(MainActivity.this);
                                    MainActivity.restartActivity(MainActivity.this);
                                }

                            }
                        }
                    }
                }
            }


        });
    }

    /**
     * Refreshes the provider flags from the overlay, then shows the info button only for an
     * accurate location. INVISIBLE keeps the button's place in the layout.
     */
    private void updateInfoButtonVisibility() {
        // Update internal GPS/NETWORK flags based on provider state (best-effort).
        if (mapController != null) {
            gpsProvider = mapController.isGpsEnabled();
            billingReady = mapController.isNetworkEnabled();
        }

        boolean accurate = isLocationAccurate();
        try {
            if (accurate) {
                findViewById(ResourceLookup.getViewId("imageButtonInfo")).setVisibility(View.VISIBLE);
            } else {
                findViewById(ResourceLookup.getViewId("imageButtonInfo")).setVisibility(View.INVISIBLE);
            }
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one arrow head pointing along +x. It goes from (0, -w/2) to the tip (len, 0), back to
     * (0, w/2), then in to a notch at (w/4, 0) before closing. With len 8 and w 6 the points are
     * (0,-3), (8,0), (0,3) and (1.5,0). createDashedPolyline stamps it with ROTATE, which aligns
     * +x with the line's direction.
     */
    static Path createArrowPath(float len, float w) {
        Path p = new Path();
        float l=len;
        float x=0;
        float y=0;
        float left = -w/2;
        float right = w/2;
        float z=w/4;
        p.moveTo(0, left); // Start at the top
        p.lineTo(l, 0);
        p.lineTo(0, right);
        p.lineTo(x+z, y ); // Notch at the back

        p.close();
        return p;
    }

    /**
     * Shown after a location permission was denied. It cannot be cancelled, so the user must press
     * a button: settings opens this app's details page, where the permission can be granted, and
     * exit just closes the dialog. The title and button labels are passed as resource ids.
     */
    private void showPermissionSettingsDialog() {
        try {
            String sDialogTitle = getResources().getString(ResourceLookup.getStringId("location_services_disabled_header"));
            String sDialogMessage = getResources().getString(ResourceLookup.getStringId("location_services_disabled_message"));
            final String packageName = this.getPackageName();

            AlertDialog permDialog = new AlertDialog.Builder(this)
                    .setIcon(ResourceLookup.getDrawableId("smartmaps"))
                    .setTitle(ResourceLookup.getStringId("onboarding_storage_permissions_title"))
                    .setMessage(sDialogTitle + ". " + sDialogMessage)
                    .setPositiveButton(ResourceLookup.getStringId("action_settings"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent permIntent = new Intent();
                                    permIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    permIntent.setData(Uri.fromParts("package", packageName, null));
                                    // onActivityResult switches on the result code, not on this
                                    // request code.
                                    startActivityForResult(permIntent, 123);

                                }
                            })
                    .setNegativeButton(ResourceLookup.getStringId("dialog_exit"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ignore
                                }
                            })
                    .setCancelable(false)
                    .show();

        } catch (Exception e1) {
            // Ignore
        }
    }

    /**
     * Returns the in-app purchases the client knows. initBilling calls it only after setup
     * answered OK.
     */
    private List<Purchase> queryPurchases() {
        return billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();


    }

    /**
     * Reloads an activity in place. From API 11 it uses recreate; below that it finishes and
     * starts the same intent with animations turned off, so the switch is not visible.
     */
    @SuppressLint("NewApi")
    public static final void restartActivity(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
        } else {
            Intent intent = activity.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Recomputes the top button padding after a rotation, using the measured banner width.
     * adUnderneath is true for a full-width banner. For a narrower banner whose side gaps are
     * wider than the menu button it equals isLandscape, and otherwise it equals !isLandscape. With
     * isLandscape false, a 1080-pixel screen, a 728-pixel banner and a 144-pixel button, the gaps
     * are 176, so the result is false and the buttons keep the plain margin.
     */
    private void adjustButtonPadding(){
        try {
            Display display = getWindowManager().getDefaultDisplay();
            AdSize adSize = AdSize.SMART_BANNER;
            int adHeight = adSize.getHeightInPixels(this);
            int adWidth = adView.getMeasuredWidth();
            int screenWidth = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                android.graphics.Point screenSize = new android.graphics.Point();
                display.getSize(screenSize);
                screenWidth = screenSize.x;
            } else {
                screenWidth = display.getWidth();
            }

            RelativeLayout.LayoutParams menuLayoutParams;
            ImageButton menuButton = null;
            ImageButton measureButton = null;
            try {
                menuButton = (ImageButton) findViewById(ResourceLookup.getViewId("imageWarning"));
                measureButton = (ImageButton) findViewById(ResourceLookup.getViewId("imageSearch"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }
            menuLayoutParams = (RelativeLayout.LayoutParams) menuButton.getLayoutParams();


            RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) measureButton.getLayoutParams();


            int margin = (int) DensityUtil.dpToPx(AD_OFFSET_DP, this);

            int offset = adHeight + margin;


            // whether the buttons are padded down below the ad banner
            Boolean adUnderneath = screenWidth != 0 && adWidth != 0 && screenWidth != 0 && adWidth != 0 && (screenWidth == adWidth || (screenWidth > adWidth && (screenWidth - adWidth) / 2 > menuButton.getWidth() ? isLandscape : !isLandscape));


            // Devices not eligible for ads always get the plain margin, whatever adUnderneath
            // says.
            if (AdsEligibility.isEligible(this)) {
                if (adUnderneath) {
                    menuButton.setPadding(margin, offset, 0, 0);
                    menuButton.setLayoutParams(menuLayoutParams);

                    measureButton.setPadding(0, offset, margin, 0);

                } else {
                    menuButton.setPadding(margin, margin, 0, 0);
                    menuButton.setLayoutParams(menuLayoutParams);

                    measureButton.setPadding(0, margin, margin, 0);
                }
            } else { // not eligible
                menuButton.setPadding(margin, margin, 0, 0);
                menuButton.setLayoutParams(menuLayoutParams);

                measureButton.setPadding(0, margin, margin, 0);
            }
            measureButton.setLayoutParams(adLayoutParams);
        } catch (Exception e) {
            // Ignore
        }
    }
    /**
     * Copies the overlay's readings into the GPS dialog: latitude and longitude with six decimals
     * in the default locale's format, speed with its unit, the status text and two satellite
     * counts. Any exception, such as a dialog view that was not found, is ignored.
     */
    private void updateInfoTexts() {
        try {
            if (mapController != null) {
                double lat = mapController.getLatitude();
                double lon = mapController.getLongitude();
                int speedKmh = mapController.getSpeedKmh();

                latitudeView.setText(String.format("%.6f", lat));
                longitudeView.setText(String.format("%.6f", lon));
                try {
                    speedView.setText(speedKmh + " " + getResources().getString(ResourceLookup.getStringId("gpsinfo_Speed_Meter")));
                } catch (ResourceNotFoundException e) {
                    e.printStackTrace();
                }

                String statusText = mapController.getGpsStatusText();
                addressView.setText(statusText);
                elevationView.setText(Integer.toString(mapController.getSatelliteCount()));
                altitudeView.setText(Integer.toString(mapController.getUsedSatelliteCount()));
            }

        } catch (Exception e) {
            // Ignore
        }
    }


    /**
     * Toggles measuring. Switching on swaps the measure button for the clear button; switching off
     * calls clearMeasurement, which removes the line and balloons and swaps the buttons back. Map
     * taps reach addWaypoint's logic only while measuring is true.
     */
    public void ActivateMeasure(View v) {
        try{
        if (!measuring) {
            measuring = true;
            findViewById(ResourceLookup.getViewId("imageMeasure")).setVisibility(View.GONE);
            findViewById(ResourceLookup.getViewId("imageButtonMeasureClear")).setVisibility(View.VISIBLE);

        } else {
            measuring = false;
            clearMeasurement();

        }  }
        catch (ResourceNotFoundException e) {
        e.printStackTrace();
        }
    }


    /**
     * Centers the map on the current position after a chain of checks, each of which can end the
     * call. These are: no map installed; no location permission, which brings an explanation with
     * a button that requests it; both providers off, which offers the location settings; no
     * position yet, which shows a toast; and a position outside the loaded map, which opens the
     * outside-location dialog. Only then is the map centered at zoom 18, with auto-centering
     * turned on if the preference asks for it.
     */
    public void ActivateMyPlace(final View v) throws ResourceNotFoundException {
        if (layerCount == 0) {
            return;
        }

        // check permission first
        if (PermissionHelper.hasLocationPermission(this)) {
        } else {
            try {
                String lpMessage = getResources().getString(ResourceLookup.getStringId("undefined_location")) + "\n" + getResources().getString(ResourceLookup.getStringId("app_name")) + " " + getResources().getString(ResourceLookup.getStringId("onboarding_detail_permissions_title")) + "\n - " + getResources().getString(ResourceLookup.getStringId("onboarding_detail_permissions_location_title"));

                AlertDialog permDialog = new AlertDialog.Builder(this)
                        .setIcon(ResourceLookup.getDrawableId("smartmaps"))
                        .setTitle(ResourceLookup.getStringId("onboarding_storage_permissions_title"))
                        .setMessage(lpMessage)
                        .setPositiveButton(ResourceLookup.getStringId("accept"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PermissionHelper.requestLocationPermissions(MainActivity.this, PERMISSION_REQUEST_CODE);
                                    }
                                })
                        .setNegativeButton(ResourceLookup.getStringId("cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();

            } catch (Exception e1) {
                // Ignore
            }
            return;
        }

        if (mapController == null) {
            Drawable d = null;
            try {
                d = getResources().getDrawable(ResourceLookup.getDrawableId("follow_cursor"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap folCur = AndroidGraphicFactory.convertToBitmap(d);
            // Created here when initializeMap had no permission to make one. A minimum distance
            // and time of 0 ask for every update.
            mapController = new LocationOverlay(this, mapPositions.get(0), folCur, mapFile);
            mapController.setMinDistance(0.0F);
            mapController.setMinTime(0L);
            layerManagers.get(0).getLayers().add(mapController);
            mapController.enableTracking(false);
            gpsProvider = mapController.isGpsEnabled();
            billingReady = mapController.isNetworkEnabled();

        }

        if (gpsProvider == false && billingReady == false) {
            String dialogBoxTitle = null;
            String dialogBoxMessage = null;
            String btnLabelEnableGps= null;
            String btnLabelCancel= null;

            try {
                String ttl = "gps_not_enabled";
                dialogBoxTitle = getResources().getString(ResourceLookup.getStringId(ttl));
                ttl = "gps_not_enabled_info";
                dialogBoxMessage = getResources().getString(ResourceLookup.getStringId(ttl));
                ttl = "Settings";
                btnLabelEnableGps = getResources().getString(ResourceLookup.getStringId(ttl));
                ttl = "Cancel";
                btnLabelCancel = getResources().getString(ResourceLookup.getStringId(ttl));

            } catch (ResourceNotFoundException e) {

                e.printStackTrace();

            }

            new AlertDialog.Builder(this)
                    .setIcon(getResources().getIdentifier("smartmaps", "drawable", this.getPackageName()))
                    .setTitle(dialogBoxTitle)
                    .setMessage(dialogBoxMessage)
                    .setPositiveButton(btnLabelEnableGps, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                        }
                    })
                    .setNegativeButton(btnLabelCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

            return;
        }

        // when no position is found yet
        if (latitude == 0) {
            // A latitude of exactly 0 means no position. onLocationChanged writes it, and
            // initializeMap leaves it when no last location exists.
            try {
                Toast.makeText(this, ResourceLookup.getStringId("Position_not_yet_known"), Toast.LENGTH_LONG).show();
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        LatLong center = new LatLong(latitude, longitude);
        MapPosition mpPosition = new MapPosition(center, (byte) 18);

        // The check uses the bounding box of the render layer's data store, which is the loaded
        // map file.
        if (!tileRendererLayer.getMapDataStore().boundingBox().contains(center)) {
            showOutsideLocationDialog(mapFile.getMapFileInfo()); // position lies outside the loaded map

        } else {
            // center the map on the current position
            mapView.getModel().mapViewPosition.setMapPosition(mpPosition);

            if (mapController == null) {
                Drawable d = null;
                try {
                    d = getResources().getDrawable(ResourceLookup.getDrawableId("follow_cursor"));
                } catch (ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap folCur = AndroidGraphicFactory.convertToBitmap(d);
                mapController = new LocationOverlay(this, mapPositions.get(0), folCur, mapFile);
                mapController.setMinDistance(0.0F);
                mapController.setMinTime(0L);
                layerManagers.get(0).getLayers().add(mapController);
                mapController.enableTracking(true);

            }

            // Auto-centering is switched on only by this preference; nothing here switches it off.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_center_position", false)) {
                mapController.setAutoCenter(true);
            }
        }
    }

	Boolean flagP;
	Boolean flagR;

	/**
	 * Computes a route off the UI thread and draws it when the result returns. The request asks
	 * for bidirectional Dijkstra with turn instructions in the device language and the vehicle
	 * from routeOptions; a response with errors yields null. On success, both lines and the
	 * instruction markers are added, the wait icon is removed and the start and end are reset, so
	 * the next menu choice starts a new route. On failure the same reset happens, the overlays are
	 * cleared and a toast explains.
	 */
	public void calculateRoute(final double fromLat, final double fromLon, final double toLat,
			final double toLon) {
		try {

			Log.i("MainActivity", "calculating path ...");

			new AsyncTask<Void, Void, PathWrapper>() {

				@Override
				protected PathWrapper doInBackground(Void... v) {
					// loadGraph disables contraction hierarchies, so the request names a search
					// algorithm that runs on the plain graph.
					GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).setAlgorithm("dijkstrabi");
					req.getHints().put("instructions", "true");
					req.setLocale(new Locale(MainActivity.this.getResources().getConfiguration().locale.getLanguage()));
					req.setVehicle(routeOptions.label);
					// graphHopper is non-null here because the location menu offers routing only
					// once graphReady is set, and that happens only after the graph task has
					// assigned it.
					GHResponse resp = graphHopper.route(req);
					if (resp.hasErrors()) {
						return null;
					}
					return resp.getBest();
				}

				@Override
				protected void onPostExecute(final PathWrapper resp) {
					// A map closed while the route was computed has no window for the result.
					if (isFinishing()) {
						return;
					}
					if (resp != null) {
						if (resp.hasErrors()) {
							return;
						}
						// The dashed arrow line is added before the solid line, so the solid,
						// partly transparent line draws over it.
						Polyline wayLine = createDashedPolyline(resp);
						altRoutePolyline = wayLine;
						mapView.getLayerManager().getLayers().add(altRoutePolyline);
						Polyline bestWayLine = createRoutePolyline(resp);
						routePolyline = bestWayLine;
						mapView.getLayerManager().getLayers().add(routePolyline);
						markers = buildInstructionMarkers(resp);
						if (markers.size() > 0)
							for (int i = 0; i < markers.size(); i++)
								layerManagers.get(0).getLayers().add(markers.get(i));
						bestPath = resp;
						if (currentMarker != null) {
							layerManagers.get(0).getLayers().remove(currentMarker);
						}
						destinationLatLong = null;
						endPoint = null;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
						// The disclaimer appears until its checkbox is ticked and confirmed, which
						// stores false under this key.
						boolean showRoutingMessage = prefs.getBoolean("dont_warning_routingmessage", true);
						if (showRoutingMessage) {
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);

							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							try {
								View dontWarnView = inflater.inflate(ResourceLookup.getLayoutId("checkbox"), null);
								if (dontWarnView != null) {
									dontWarnCheckBox = (CheckBox) dontWarnView
											.findViewById(ResourceLookup.getViewId("skip"));
									dialogBuilder.setView(dontWarnView);
									StringBuilder builder = new StringBuilder();
									builder.append(
											getResources().getString(ResourceLookup.getStringId("dialog_routing_disclaimer_precision")));
									builder.append("\n");
									builder.append(getResources().getString(
											ResourceLookup.getStringId("dialog_routing_disclaimer_recommendations")));
									dialogBuilder.setMessage(builder.toString());
									dialogBuilder.setTitle(getResources()
											.getString(ResourceLookup.getStringId("dialog_routing_disclaimer_title")));
								}
							} catch (ResourceNotFoundException e) {
								e.printStackTrace();
							}
							dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (dontWarnCheckBox != null) {

										if (dontWarnCheckBox.isChecked()) {

											SharedPreferences.Editor editor = prefs.edit();
											editor.putBoolean("dont_warning_routingmessage", false);
											editor.commit();
										}
									}
								}
							});
							dialogBuilder.create();
							dialogBuilder.show();
						}
						try {
							DecimalFormat df = new DecimalFormat("#.###");
							StringBuilder summary = new StringBuilder();
							summary.append(getResources().getString(ResourceLookup.getStringId("route_general_information")));
							summary.append(" ");
							// The distance arrives in meters and is shown in kilometers with up to
							// three decimals, so 12345.6 m reads 12.346.
							summary.append(df.format(resp.getDistance() / 1000.0));
							summary.append(" ");
							summary.append(getResources().getString(ResourceLookup.getStringId("kilometer_value")));
							Toast.makeText(MainActivity.this, summary.toString(), Toast.LENGTH_LONG).show();

						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}

					} else {
						// Both points are reset, so the next long press starts over by choosing a
						// start point.
						destinationLatLong = null;
						endPoint = null;
						MainActivity.this.clearOverlays();
						try {
							Toast.makeText(MainActivity.this,
									ResourceLookup.getStringId("dialog_routing_cant_build_route"), Toast.LENGTH_LONG)
									.show();
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		} catch (java.lang.AssertionError e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds list of layermanagers
	 */

	protected void addLayerManagers() {
		for (MapView mapView : this.mapViews) {
			this.layerManagers.add(mapView.getLayerManager());
		}
	}

	/**
	 * Loads the first map from the cache directory, builds the layer stack, positions the map and
	 * applies preferences; onStart calls it every time. Order matters: old layers are cleared and
	 * the tile cache purged, then the render layer, favorite pins, stored route and location
	 * overlay are added, so each later layer draws on top. Any exception, including finding no map
	 * at all, ends in a toast showing its message.
	 */
	protected void initializeMap() {
		try {
			if (favoriteStore == null) {
				this.favoriteStore = FavoritesStore.getInstance(this);
			}
			ArrayList<SearchResult> mapDescriptors = AddressSearch.listMapDescriptors(getMapCacheDir(),
					TownMapApplication.getAppPackageName());
			// Only the first descriptor is used. With none, get(0) below throws and the catch
			// shows the message.
			layerCount = mapDescriptors.size();
			config = null;
			tileRendererLayer = null;
			clearLayers();

			// Purging the cache means no tile rendered before this start is reused.
			clearTileCache();
			Drawable imageGps = null;
			try {
				imageGps = this.getResources().getDrawable(ResourceLookup.getDrawableId("follow_cursor"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap markerBitmap = AndroidGraphicFactory.convertToBitmap(imageGps);
			try {
				ImageButton close = (ImageButton) this.findViewById(ResourceLookup.getViewId("imageSearch"));
				close.setVisibility(View.VISIBLE);
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			dataStore = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
			MapFileInfo mapFileInfo = null;
			// The map file is named after the provider, so a provider "x" opens x.map in the map
			// cache directory.
			mapFile = new MapFile(this.getCacheFile(mapDescriptors.get(0).provider + ".map"));
			dataStore.addMapDataStore(mapFile, false, false);
			config = mapDescriptors.get(0);
			this.tileRendererLayer = createRenderLayer(this.tileCache,
					this.mapPositions.get(0), dataStore, this.getRenderTheme(), false,
					true);
			this.layerManagers.get(0).getLayers().add(this.tileRendererLayer);
			mapFileInfo = mapFile.getMapFileInfo();
			// The pins and the stored route come after the render layer, so they draw above the
			// map.
			loadFavoriteMarkers();
			refreshRoute();
			// The overlay is made only with permission. Its starting position is the last network
			// location when one exists, otherwise the last GPS location; with neither, latitude
			// and longitude keep their previous values.
			if (PermissionHelper.hasLocationPermission(MainActivity.this)) {
				mapController = new LocationOverlay(this, this.mapPositions.get(0), markerBitmap,mapFile);
				mapController.setMinDistance(0);
				mapController.setMinTime(0);
				gpsProvider = mapController.isGpsEnabled();
				billingReady = mapController.isNetworkEnabled();
				Location networkLocation = null;
				if (mapController.isNetworkEnabled()) {
					networkLocation = mapController.getLastNetworkLocation();
					if (networkLocation != null) {
						latitude = networkLocation.getLatitude();
						longitude = networkLocation.getLongitude();
					}
				}
				if (mapController.isGpsEnabled()) {
					// The GPS fix is only used when no network location is known
					if (networkLocation == null) {
						Location _gpsLocation = mapController.getLastGpsLocation();
						if (_gpsLocation != null) {
							latitude = _gpsLocation.getLatitude();
							longitude = _gpsLocation.getLongitude();
						}
					} else {
						latitude = networkLocation.getLatitude();
						longitude = networkLocation.getLongitude();
					}
				}
				layerManagers.get(0).getLayers().add(mapController);
				mapController.enableTracking(true);
			}
			// With a known position inside the map, the view goes to zoom 18 there. With a known
			// position outside it, the map file is fitted and then centered, and with no position
			// it is centered. A saved position skips all three, because it is applied further
			// below.
			if (latitude != 0) {
				LatLong gpsLoc = new LatLong(latitude, longitude);
				if (mapFileInfo.boundingBox.contains(gpsLoc)) {
					if (initialPosition == null) {
						mapView.getModel().mapViewPosition
								.setMapPosition(new MapPosition(new LatLong(latitude, longitude), (byte) 18));
					}
				} else {
					if (initialPosition == null) {
						this.fitMapToFile(mapFileInfo);
						this.centerMap(mapFileInfo);
					}
				}
			} else {
				if (initialPosition == null) {
					this.centerMap(mapFileInfo);
				}
			}
			this.updateInfoButtonVisibility();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The scale bar that setupMapView turned on is hidden here.
			this.mapView.getMapScaleBar().setVisible(false);
			// These preferences are read on each start: zoom buttons, keep-screen-on, night mode
			// by inverting colors, and auto-centering. Changes made elsewhere take effect on the
			// next start.
			boolean showZoomControls = prefs.getBoolean("is_showzoombuttons", true);
			if (!showZoomControls) {
				zoomInButton.setVisibility(View.INVISIBLE);
				zoomOutButton.setVisibility(View.INVISIBLE);
			} else {
				zoomInButton.setVisibility(View.VISIBLE);
				zoomOutButton.setVisibility(View.VISIBLE);
			}
			// Same lower bound as updateZoomButtons.
			mapView.setZoomLevelMin((byte) 6);
			boolean isKeepScreenOn = prefs.getBoolean("is_keepscreenon", true);
			if (isKeepScreenOn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			boolean isNightMode = prefs.getBoolean("is_NightMode", false);
			if (isNightMode) {
				mapView.getModel().displayModel.setFilter(Filter.INVERT);
			} else {
				mapView.getModel().displayModel.setFilter(Filter.NONE);
			}
			if (mapController != null) {
				boolean is_centerposition = prefs.getBoolean("is_center_position", false);
				if (is_centerposition) {
					mapController.setAutoCenter(true);
				}
			}
			// The text scale is stored as a string with default "1.0". It is applied only when it
			// differs from the default user scale factor, and an unparsable value throws and ends
			// in the toast.
			Float textMapSize = Float.valueOf(prefs.getString("settextmapsize_vector", "1.0"));
			if (textMapSize != DisplayModel.getDefaultUserScaleFactor()) {
				tileRendererLayer.setTextScale(textMapSize);
			}
			// The position saved in onPause is restored only for the same map and dropped
			// otherwise. In either case it is cleared, so it is used at most once.
			if (initialPosition != null) {
				if (currentMapName.equals(config.provider)) {
					if (mapPositions != null) {
						if (mapPositions.get(0) != null)
							mapPositions.get(0).setMapPosition(initialPosition);
					}
					initialPosition = null;
				} else {
					initialPosition = null;
				}
			}
			// Graph loading starts last and runs in the background.
			loadGraph();
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Collects one position per map view, in mapViews order.
	 */
	protected void collectViewPositions() {
		for (MapView mapView : this.mapViews) {
			this.mapPositions.add((MapViewPosition) mapView.getModel().mapViewPosition);
		}
	}

	/**
	 * Registers mapView in mapViews, which the later setup steps in onCreate iterate. Built-in
	 * zoom controls are off because the layout's own buttons zoom. The position observer reports
	 * the zoom level of each change to showStatus.
	 */
	protected void setupMapView() {
		this.mapView.setClickable(true);
		this.mapView.getMapScaleBar().setVisible(true);
		this.mapView.setBuiltInZoomControls(false);
		this.mapViews.add(this.mapView);
		this.positionObserver = new MapViewPositionObserver(this.mapView.getModel().mapViewPosition,
				this.mapView.getModel().mapViewPosition) {

			@Override
			public void onChange() {
				MainActivity.this.showStatus(mapView.getModel().mapViewPosition.getZoomLevel());
			}
		};
	}

	/**
	 * Goes full screen and hides the title. The action bar is hidden, where it exists, from KitKat
	 * on and up to Honeycomb, and a no-title window is requested below KitKat.
	 * requestWindowFeature must run before content is set, which is why onCreate calls this before
	 * setContentView. Errors are ignored.
	 */
	protected void configureWindow() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			actionBar = getSupportActionBar();

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				if (actionBar == null) {
					return;
				}
				actionBar.hide();
			} else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				if (actionBar == null) {
					return;
				}
				actionBar.hide();
			} else {
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Removes the measurement line and both balloons, shows the measure button again and resets
	 * all measuring state. onPause also calls it, so a measurement never survives a pause.
	 */
	public void clearMeasurement() {
		if (this.highlightLine != null) {
			this.layerManagers.get(0).getLayers().remove(this.highlightLine);
		}
		if (this.positionMarker != null) {
			this.layerManagers.get(0).getLayers().remove(this.positionMarker);
		}
		if (this.destinationMarker != null) {
			this.layerManagers.get(0).getLayers().remove(this.destinationMarker);
		}
		try {
			View imageMeasure = this.findViewById(ResourceLookup.getViewId("imageMeasure"));
			imageMeasure.setVisibility(View.VISIBLE);
			View imageButtonMeasureClear = this.findViewById(ResourceLookup.getViewId("imageButtonMeasureClear"));
			imageButtonMeasureClear.setVisibility(View.GONE);
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		this.measuring = false;
		this.routePoints = null;
		this.highlightLine = null;
		this.measureDistance = 0;
		this.positionMarker = null;
		this.destinationMarker = null;
	}

	/**
	 * Reloads the favorite pins when the preference allows. It first removes every Marker from the
	 * first layer manager, so other markers there go too, then adds one pin per favorite of the
	 * current provider. Type 0 is shown as type 1.
	 */
	public void loadFavoriteMarkers() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("is_showfavorites", true)) {
			return;
		} else {
			for (Object layer : this.layerManagers.get(0).getLayers()) {
				if (layer instanceof Marker) {
					Marker currentPosition = (Marker) layer;
					this.layerManagers.get(0).getLayers().remove(currentPosition);
				}
			}
			List<Favorite> favorites = this.favoriteStore
					.getFavorites(this, this.config.provider);
			if (favorites != null) {
				if (favorites.size() > 0) {
					for (int i = 0; i < favorites.size(); i++) {

						LatLong favPosition = new LatLong(favorites.get(i).getLat(),
								favorites.get(i).getLon());
						int markerType = favorites.get(i).getType();
						if (markerType == 0) {
							markerType = 1;
						}
						// Older favorites stored drawable ids instead of marker types
						if (markerType > 8) {
							if (markerType == 2130837662) {
								markerType = 1;
							}
							if (markerType == 2130837664) {
								markerType = 2;
							}
							if (markerType == 2130837666) {
								markerType = 3;
							}
							if (markerType == 2130837668) {
								markerType = 4;
							}
							if (markerType == 2130837670) {
								markerType = 5;
							}
							if (markerType == 2130837672) {
								markerType = 6;
							}
							if (markerType == 2130837674) {
								markerType = 7;
							}
							if (markerType == 2130837676) {
								markerType = 8;
							}
						}
						// Values above 8 that match none of the listed numbers reach
						// addFavoriteMarker unchanged and are drawn blue.
						this.layerManagers.get(0).getLayers().add(this.addFavoriteMarker(
								favorites.get(i).getTitle(), favPosition, markerType));
					}
				}
			}
		}
	}

	/**
	 * Creates some caches for map rendering.
	 */

	protected void createTileCache() {
		// Needs mapViews filled, so onCreate calls it after setupMapView. The activity name
		// identifies the cache, and true makes the cache persistent.
		this.tileCache = AndroidUtil.createTileCache(this, this.getActivityName(),
				this.mapViews.get(0).getModel().displayModel.getTileSize(), this.getScaleFactor(),
				this.mapViews.get(0).getModel().frameBufferModel.getOverdrawFactor(), true);
	}

	/**
	 * Shows the coordinate search dialog.
	 */

	public void showCoordinateSearch() {
		// Prefills both fields with the map center to five decimals, using dots. Show on map
		// parses the fields as doubles. A point outside the map file gives a toast; a point inside
		// centers the map at zoom 19, adds a balloon with the entered text that a tap removes, and
		// stops auto-centering so the view stays there. A value that does not parse shows
		// "Incorrect coordinates!".
		String msg = null;
		try {
			msg = this.getResources().getString(ResourceLookup.getStringId("coords_search"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		LayoutInflater inflater = this.getLayoutInflater();
		try {
			DecimalFormat df = new DecimalFormat("#.#####");
			String latitude = df.format(this.mapView.getModel().mapViewPosition.getMapPosition().latLong.getLatitude()).replace(",", ".");
			String longitude = df.format(this.mapView.getModel().mapViewPosition.getMapPosition().latLong.getLongitude()).replace(",", ".");
			View layoutView = inflater.inflate(ResourceLookup.getLayoutId("searchcoordinates"),
					null);
			final EditText latitudeEdit = (EditText) layoutView.findViewById(ResourceLookup.getViewId("et_Latitude"));
			latitudeEdit.setText(latitude);
			final EditText longitudeEdit = (EditText) layoutView.findViewById(ResourceLookup.getViewId("et_Longitude"));
			longitudeEdit.setText(longitude);
			AlertDialog.Builder searchDialog = new AlertDialog.Builder(this);
			searchDialog.setTitle(msg);
			searchDialog.setView(layoutView);
			searchDialog.setCancelable(false);
			searchDialog.setNegativeButton(this.getResources().getString(ResourceLookup.getStringId("Cancel")),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			searchDialog.setPositiveButton(this.getResources().getString(ResourceLookup.getStringId("Show_on_map")),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								MapPosition coordinateMapPosition = new MapPosition(
										new LatLong(Double.valueOf(latitudeEdit.getText().toString()),
												Double.valueOf(longitudeEdit.getText().toString())),
										(byte) 19);
								BoundingBox boundingBox = tileRendererLayer.getMapDataStore().boundingBox();
								if (!boundingBox.contains(coordinateMapPosition.latLong)) {
									Toast.makeText(getBaseContext(), ResourceLookup.getStringId("outsideLocation1"),
											Toast.LENGTH_LONG).show();
								} else {
									mapView.getModel().mapViewPosition.setMapPosition(coordinateMapPosition);
									TextView textLabel = new TextView(MainActivity.this);
									try {
										BalloonRenderer.setBackground(textLabel, MainActivity.this.getResources()
												.getDrawable(ResourceLookup.getDrawableId("balloon_overlay_unfocused")));
									} catch (ResourceNotFoundException e) {
										e.printStackTrace();
									}
									textLabel.setGravity(Gravity.CENTER);
									textLabel.setMaxEms(20);
									textLabel.setTextSize(15);
									textLabel.setTextColor(Color.BLACK);
									StringBuilder builderPos = new StringBuilder();
									builderPos.append(latitudeEdit.getText().toString());
									builderPos.append(", ");
									builderPos.append(longitudeEdit.getText().toString());
									textLabel.setText(builderPos.toString());
									balloonBitmap = BalloonRenderer.viewToBitmap(MainActivity.this, textLabel);
									balloonBitmap.incrementRefCount();
									Marker position = new Marker(coordinateMapPosition.latLong, balloonBitmap, 0,
											-balloonBitmap.getHeight() / 2) {
										@Override
										public boolean onLongPress(LatLong latLong, Point viewPosition,
												Point tapPoint) {
											// Long presses on the balloon are consumed, so the
											// location menu does not open under it.
											if (contains(viewPosition, tapPoint)) {
											} else {
												return false;
											}
											return true;
										}

										@Override
										public boolean onTap(LatLong tapLatLong, Point viewPosition, Point tapPoint) {
											if (contains(viewPosition, tapPoint)) {
												layerManagers.get(0).getLayers().remove(this);
											}
											return false;
										}

									};
									layerManagers.get(0).getLayers().add(position);
									if (mapController != null) {
										mapController.setAutoCenter(false);
									}
								}
							} catch (Exception ex) {
								Toast.makeText(getBaseContext(), "Incorrect coordinates!", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
			AlertDialog alert = searchDialog.create();
			alert.show();
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	private String cachePath;
	private List<Favorite> favorites2;
	Button exitButton;
	Marker targetMarker;
	Marker routeMarker;
	Boolean optionFlag;

	public void actionWarning(View v) {


	}
	/**
	 * Builds the GPS dialog and keeps its views in fields for updateInfoTexts. The exit button
	 * only dismisses the dialog, so showOptionsDialog can show the same instance again.
	 */
	protected void showGpsDialog() {

		consentDialog = new Dialog(this, android.R.style.Theme_Translucent );
		consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		consentDialog.setCancelable(true);
		try {
			consentDialog.setContentView(ResourceLookup.getLayoutId("gpsinfo"));
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			latitudeView = (TextView) consentDialog.findViewById(ResourceLookup.getViewId("latitudeText"));
			longitudeView = (TextView) consentDialog.findViewById(ResourceLookup.getViewId("longitudeText"));
			speedView = (TextView) consentDialog.findViewById(ResourceLookup.getViewId("speedText"));
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			addressView = (TextView) consentDialog.findViewById(ResourceLookup.getViewId("qualityText"));
			elevationView = (TextView) consentDialog.findViewById(ResourceLookup.getViewId("satsTotalText"));
			altitudeView = (TextView) consentDialog.findViewById(ResourceLookup.getViewId("satsUsedText"));
			exitButton=(Button)consentDialog.findViewById(ResourceLookup.getViewId("btnExit"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}

		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				consentDialog.dismiss();

			}
		});
	}




    /**
     * Removes and destroys every layer of every layer manager. onStop calls it, and initializeMap
     * calls it before rebuilding.
     */
    protected void clearLayers() {
        // Clear all the layers.
        for (LayerManager layerManager : this.layerManagers) {
            for (Layer l : layerManager.getLayers()) {
                layerManager.getLayers().remove(l);
                l.onDestroy();
            }
        }
    }

    protected void clearTileCache() {
        tileCache.purge();
    }

	protected File getCacheFile(String path) {
		return new File(this.getMapCacheDir(), path);
	}
	/**
	 * Builds the map directory from FavoritesStore.cacheDir, creating the store if needed.
	 * String.valueOf turns a null value into the path "null".
	 */
	public final File getMapCacheDir() {
		if ( favoriteStore == null )
			favoriteStore = FavoritesStore.getInstance(this);
		cachePath =  String.valueOf(favoriteStore.cacheDir);
		File cacheDir = new File(cachePath);
		return cacheDir;
	}

	/**
	 * Opens a chooser for plain-text sharing with the given subject and body. Any failure is
	 * ignored.
	 */
	public void shareText(String subject, String message) {
		try {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			Intent intent;
			try {
				intent = Intent.createChooser(sharingIntent,getResources().getString(ResourceLookup.getStringId("UniversChooser")));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent); 
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			} 


		} catch (final Exception e) {
		}

	}

	/**
	 * The simple class name, used as the tile cache id.
	 */
	protected String getActivityName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Uses the theme from assets; any error while loading it falls back to the built-in OSMARENDER
	 * theme.
	 */
	protected XmlRenderTheme getRenderTheme() {
		try {
			return new AssetsRenderTheme(this.getAssets(), "", "renderthemes/osmarender.xml", null);
		} catch (Exception e) {
			// Fall back to the built-in theme.
			return InternalRenderTheme.OSMARENDER;
		}
    }

    /**
     * Scale factor passed to the tile cache; 1 keeps the default.
     */
    protected float getScaleFactor() {
        return 1;

    }

	/**
	 * Builds the about dialog each time it opens, with version name, app icon and exit, privacy,
	 * rate and email buttons. If the device is not eligible for ads, rate, email and privacy are
	 * disabled. A view that is not found leaves its variable null, and the next call on it throws
	 * to the caller.
	 */
	protected void showAboutDialog() throws ResourceNotFoundException {

		aboutDialog = new Dialog(this,android.R.style.Theme_Translucent );
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.setCancelable(true);
		try {
			aboutDialog.setContentView(ResourceLookup.getLayoutId("about"));
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}
		TextView text=null;
		try {
			text = (TextView) aboutDialog.findViewById(ResourceLookup.getViewId("appVersion_Text2"));
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}
		// "?" stays when the package info cannot be read.
		String versionName="?";
		try {
			String packageName = getPackageName();
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			versionName =packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		text.setText(versionName);

		ImageView imageView=null;
		try {
			imageView = (ImageView) aboutDialog.findViewById(ResourceLookup.getViewId("appIcon"));
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}
		imageView.setBackgroundResource(ResourceLookup.getCountrySuffixDrawableId("mapof"));
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


			}
		});

		Button button=null;
		try {
			button = (Button) aboutDialog.findViewById(ResourceLookup.getViewId("btnExit"));
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aboutDialog.dismiss();

			}
		});


		Button bRate=null;
		Button bEmail=null;
		Button bPrivacy=null;
		try {
			bRate = (Button) aboutDialog.findViewById(ResourceLookup.getViewId("btnRate"));
			bEmail = (Button) aboutDialog.findViewById(ResourceLookup.getViewId("btnEmail"));
			bPrivacy = (Button) aboutDialog.findViewById(ResourceLookup.getViewId("btnPrivacyPolicy"));
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}
		bPrivacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					try {
						getResources().getString(ResourceLookup.getStringId("app_package_name"));
					} catch (ResourceNotFoundException e) {
						e.printStackTrace();

					}
					AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
					alert.setTitle("Privacy Policy");

					// The policy page opens in a WebView inside a dialog, and links load in the
					// same view instead of leaving the app.
					WebView wv = new WebView(MainActivity.this);
					wv.loadUrl("http://privacy.example/privacy_policy.html");

					wv.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);

							return true;
						}

					});

					alert.setView(wv);
					alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					alert.show();
				} catch ( Exception exc ) {

				}

			}
		});

		if ( !AdsEligibility.isEligible(this)) {
			bRate.setEnabled(false);
			bEmail.setEnabled(false);
			bPrivacy.setEnabled(false);
		}

		bRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					String appPackageName= null;
					try {
						appPackageName = getResources().getString(ResourceLookup.getStringId("app_package_name"));
					} catch (ResourceNotFoundException e) {
						e.printStackTrace();
					}

					// Opens the store entry for the package name string. If no app handles that
					// link, the catch opens the store page in a browser.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + appPackageName));
					startActivity(intent);
				} catch (Exception anfe) {
					// No store app available: open the store page in the browser instead.
					String appPackageName = null;
					try {
						appPackageName = getResources().getString(ResourceLookup.getStringId("app_package_name"));
					} catch (ResourceNotFoundException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
					startActivity(intent);
				}
			}
		});

		bEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String urlString=null;
				String app_name=null;
				try {
					urlString = getResources().getString(ResourceLookup.getStringId("app_support"));
					app_name = getResources().getString(ResourceLookup.getStringId("app_name"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				// Composes a mail to the support address from resources, with the app name as
				// subject.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", urlString, null));
				intent.putExtra(Intent.EXTRA_SUBJECT, app_name);
				startActivity(Intent.createChooser(intent, "Complete action using"));


			}


		});

		aboutDialog.show();


	}

	/**
	 * Shows the current map's favorites in a searchable list, or an information dialog when there
	 * are none. A click centers the map at zoom 19 and stops auto-centering. A long press asks for
	 * confirmation, deletes the favorite and its pins, then reloads the list.
	 */
	protected void showFavorites() {

		try {
			favorites2 = favoriteStore.getFavorites(this, config.provider);
			if ( favorites2 == null || favorites2.size() == 0 )  {
				String title = null,text=null,btnPos=null;
				try {
					title = getResources().getString(ResourceLookup.getStringId("mp_favorites"));
					text = getResources().getString(ResourceLookup.getStringId("mp_nofavorites"));
					btnPos = getResources().getString(ResourceLookup.getStringId("dialog_yes"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				new AlertDialog.Builder(this).setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName()))
						.setTitle(title).setMessage(text)
						.setPositiveButton(btnPos, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})



						.show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			try {
				final EditText searchBox = new EditText(this);
				int style = 0;
				try {
					style = ResourceLookup.getAttrId("customListViewStyle");
				} catch (ResourceNotFoundException e1) {

					e1.printStackTrace();
				}
				final ListView listView = new ListView(this,null,style);

				try {
					searchBox.setHint(getResources().getString(ResourceLookup.getStringId("mp_searchfavorites")));
					searchBox.setCompoundDrawablesWithIntrinsicBounds(ResourceLookup.getDrawableId("discoverseed_larg1"), 0, 0, 0);
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				// favorites is the copy on screen; favorites2 keeps the full list that the filter
				// searches.
				if ( favorites != null ) {
					favorites.clear();
					favorites.trimToSize();
					favorites = null;
				}
				favorites = new ArrayList<Favorite>();
				for ( int i=0;i< favorites2.size();i++ ) {
					Favorite f = favorites2.get(i);
					favorites.add(f);
				}

				LinearLayout l = new LinearLayout(this);
				l.setOrientation(LinearLayout.VERTICAL);
				l.addView(searchBox);
				l.addView(listView);
				builder.setView(l);


				listView.setAdapter(new FavoritesAdapter(MainActivity.this, favorites));

				listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {

						String dialogYes = null, dialogCancel=null,title=null,text=null;
						try {
							title = getResources().getString(ResourceLookup.getStringId("warning"));
							text = getResources().getString(ResourceLookup.getStringId("mp_suredeletefavorites"));
							dialogYes = getResources().getString(ResourceLookup.getStringId("dialog_yes"));
							dialogCancel= getResources().getString(ResourceLookup.getStringId("dialog_no"));

						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
						new AlertDialog.Builder(MainActivity.this).setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName()))


								.setTitle(title).setMessage(text)
								.setPositiveButton(dialogYes, new DialogInterface.OnClickListener() {


									public void onClick(DialogInterface dialog, int which) {

										// position indexes the list as currently shown, which is
										// the filtered copy.
										final Favorite favorite = favorites.get(position);

										// Remove the markers at the favorite's position from the map.
										for (LayerManager layerManager : MainActivity.this.layerManagers) {
											for (Layer layer : layerManager.getLayers()) {
												if (layer instanceof Marker) {
													final Marker item = (Marker) layer;
													if (item.getPosition().latitude==favorite.getLat() && item.getPosition().longitude==favorite.getLon() ){
														layerManager.getLayers().remove(layer);
													}
												}
											}
										}
										favoriteStore.deleteFavorite(MainActivity.this, favorite, config.provider);

										if ( favorites != null ) {
											favorites.clear();
											favorites.trimToSize();
											favorites = null;
										}
										favorites = new ArrayList<Favorite>();
										// Reloads from the store so the list shows what remains.
										favorites2 = favoriteStore.getFavorites(MainActivity.this, config.provider);
										for ( int i=0;i< favorites2.size();i++ ) {
											Favorite f = favorites2.get(i);
											favorites.add(f);
										}
										listView.setAdapter(new FavoritesAdapter(MainActivity.this, favorites));

									}
								})



								.setNegativeButton(dialogCancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})

								.show();

						return true;
					}
				});

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


						// alertDialog holds this dialog, assigned when it was shown.
						alertDialog.dismiss();
						Favorite favorite = favorites.get(position);
						MapPosition mapPosition = new MapPosition(new LatLong(favorite.getLat(),favorite.getLon()), (byte) 19);
						mapView.getModel().mapViewPosition.setMapPosition(mapPosition);
						if (mapController != null) {
							mapController.setAutoCenter(false);
						}

					}
				});

				searchBox.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable s) {

					}

					public void beforeTextChanged(CharSequence s,
						int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s,
						int start, int before, int count)
					{
						searchBox.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
						searchLength = searchBox.getText().length();
						favorites.clear();
						// Both branches of the test below do the same case-insensitive contains,
						// so every input length filters the same way; titles shorter than the raw
						// input are skipped. "ark" matches "Park", "Parkplatz" and "Hauptmarkt".
						String searchStr = searchBox.getText().toString().trim().toLowerCase();
						Favorite f;

						// This local shadows the field for the comparison below.
						int searchLength = searchBox.getText().toString().length();
						for (int i = 0; i < favorites2.size(); i++) {
							f = favorites2.get(i);

							if (searchLength<=f.getTitle().length()){
								boolean hasMatch = (searchBox.getText().toString().length() >= 2)
									? f.getTitle().toLowerCase().contains(searchStr)
								: f.getTitle().toLowerCase().contains(searchStr);
								if (hasMatch){
									favorites.add(favorites2.get(i));
								}
							}

						}


						listView.setAdapter(new FavoritesAdapter(MainActivity.this, favorites));


					}

				});

				String btnPos = null;
				try {
					getResources().getString(ResourceLookup.getStringId("cancel"));

					btnPos = getResources().getString(ResourceLookup.getStringId("ok"));
				} catch (ResourceNotFoundException e) {

					e.printStackTrace();
				}
				builder.setPositiveButton( btnPos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			} catch (Exception exc) {

			}

			alertDialog = builder.show();
		} catch (Exception exc ) {

		}
	}

	/**
	 * Asks the billing client for the product's details, then launches the purchase flow with the
	 * first entry. Everything runs asynchronously: an empty or null list ends it silently, and the
	 * purchase result goes to the PurchasesUpdatedListener from initBilling.
	 */
	public void purchaseProduct(String sku) {
		try {
			List<String> skuList = new ArrayList<String>();
			skuList.add(sku);
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(skuList).setType("inapp");
			billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
					if (list == null || list.isEmpty()) {
						return;
					}
					BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
					billingClient.launchBillingFlow(MainActivity.this, flowParams).getResponseCode();
				}
			});
		} catch (Exception exc) {

		}
	}

	ArrayList<HistoryEntry> _filteredItems;
	Marker toPoint;
	ArrayList<Marker> _markers;
	Marker fromPoint;

	List<LatLong> pathPoints;

	Marker centerPoint;
	int _previousProviderId;

	/**
	 *  Displays OptionsDialog
	 */
	protected void showOptionsDialog() {
		// Builds the GPS dialog only if it does not exist yet, and switches on tracking in the
		// overlay before showing the dialog.
		if (consentDialog == null) {
			showGpsDialog();
		}
		if (mapController != null)
			mapController.setTrackingEnabled(true);
		consentDialog.show();
	}


	/**
	 * Loads the Graph for routing
	 */
	void loadGraph() {
		try {
			// The graph is loaded only once; later calls do nothing after graphHopper is set, and
			// nothing happens when the graph folder does not exist in the maps folder.
			if (graphHopper == null) {
				if (new File(getMapCacheDir() + "/graph").exists()) {
					// The task's result type is android.graphics.Path and it always returns null;
					// only completion matters. graphHopper is assigned in the background and
					// graphReady is set only afterwards, on the UI thread, so routing is never
					// offered before the graph is set.
					new AsyncTask<Void, Void, Path>() {
						@Override
						protected void onPostExecute(Path path) {
							if (!isCancelled())
								requestRefresh();

						}

						@Override
						protected Path doInBackground(Void... v) {
							// With contraction hierarchies off, calculateRoute picks the algorithm
							// and vehicle for each request.
							GraphHopper gh = new GraphHopper().forMobile();
							gh.setCHEnabled(false);
							gh.load(getMapCacheDir() + "/graph");

							Log.i("MainActivity", "found graph " + gh.getGraphHopperStorage().toString() + ", nodes:" + gh.getGraphHopperStorage().getNodes());
							graphHopper = gh;
							return null;
						}
					}.execute();
				}
			}
		}catch(AssertionError e){
			e.printStackTrace();
		}

	}



	/**
	 * Shows the saved favorites in a searchable list
	 */
	protected void showFavoritesDialog() {
		// Shows the stored history entries in a searchable list, or a not-found dialog when there
		// are none. A click centers the map at zoom 19, and a long press asks, deletes the entry
		// and reloads the list. Filtering is case-insensitive over the full list, and titles
		// shorter than the raw input are skipped.
		try {
			favoriteList = favoriteStore.getFavorites(this);
			if (favoriteList != null && favoriteList.size() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				try {
					final EditText input = new EditText(this);
					int customListView = 0;
					try {
						customListView = ResourceLookup.getAttrId("customListViewStyle");
					} catch (ResourceLookup.ResourceNotFoundException e) {
						e.printStackTrace();
					}
					final ListView modeList = new ListView(this, null, customListView);
					try {
						input.setHint(getResources().getString(
								ResourceLookup.getStringId("search_history_title")));
						input.setCompoundDrawablesWithIntrinsicBounds(
								ResourceLookup.getDrawableId("discoverseed_larg1"), 0, 0, 0);
					} catch (ResourceLookup.ResourceNotFoundException e1) {
						e1.printStackTrace();
					}
					if (_filteredItems != null) {
						_filteredItems.clear();
						_filteredItems.trimToSize();
						_filteredItems = null;
					}
					_filteredItems = new ArrayList<HistoryEntry>();
					for (int i = 0; i < favoriteList.size(); i++) {
						_filteredItems.add(favoriteList.get(i));
					}
					LinearLayout linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					// Add text boxes to the layout, and the layout to the builder

					linearLayout.addView(input);

					linearLayout.addView(modeList);

					builder.setView(linearLayout);
					modeList.setAdapter(new HistoryAdapter(this, _filteredItems));
					modeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

							String title = null, message = null, positive = null, negative = null;

							try {

								title = getResources().getString(ResourceLookup.getStringId("warning"));

								message = getResources().getString(ResourceLookup.getStringId("mp_suredeletefavorites"));
								positive = getResources().getString(ResourceLookup.getStringId("dialog_yes"));
								negative = getResources().getString(ResourceLookup.getStringId("dialog_no"));
							} catch (ResourceLookup.ResourceNotFoundException e) {
								e.printStackTrace();
							}
							new AlertDialog.Builder(MainActivity.this)
									.setIcon(getResources().getIdentifier("smartmaps", "drawable",
											getPackageName()))
									.setTitle(title)
									.setMessage(message)
									.setPositiveButton(positive,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													HistoryEntry item = _filteredItems.get(position);

													favoriteStore.deleteFavorite(MainActivity.this, item);
													if (_filteredItems != null) {
														_filteredItems.clear();
														_filteredItems.trimToSize();
														_filteredItems = null;
													}
													_filteredItems = new ArrayList<HistoryEntry>();
													List<HistoryEntry> list = favoriteStore.getFavorites(MainActivity.this);
													favoriteList = list;
													for (int i = 0; i < list.size(); i++) {
														_filteredItems.add(list.get(i));
													}
													modeList.setAdapter(new HistoryAdapter(MainActivity.this, _filteredItems));


												}

											}).setNegativeButton(negative,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}

											}).show();
							return true;
						}
					});
					modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// colorDialog holds this list dialog, assigned when it was shown.
							colorDialog.dismiss();
							HistoryEntry item = _filteredItems.get(position);

							MapPosition mapPosition = new MapPosition(new LatLong(item.getLat(), item.getLon()), (byte) 19);

							mapView.getModel().mapViewPosition.setMapPosition(mapPosition);

						}
					});
					input.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

							input.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							searchLength = input.getText().length();
							_filteredItems.clear();
							String searchString = input.getText().toString().trim().toLowerCase();

							int textLength = input.getText().toString().length();
							for (int i = 0; i < favoriteList.size(); i++) {
								if (searchLength <= favoriteList.get(i).getTitle().length()) {
									if (input.getText().toString().length() >= 2) {

										if (favoriteList.get(i).getTitle().toLowerCase().contains(searchString)) {
											_filteredItems.add(favoriteList.get(i));
										}

									}
									else {
										if (favoriteList.get(i).getTitle().toLowerCase().contains(searchString)) {
											_filteredItems.add(favoriteList.get(i));
										}
									}
								}
							}
							modeList.setAdapter(new HistoryAdapter(MainActivity.this, _filteredItems));
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {

						}

					});

					String cancel = null;
					try {
						cancel = getResources().getString(ResourceLookup.getStringId("cancel"));

					} catch (ResourceLookup.ResourceNotFoundException e) {
						e.printStackTrace();
					}
					builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					// the dialog is shown even if its setup failed
				}
				colorDialog = builder.show();
				return;
			}
		} catch (Exception e) {
			// A failure while loading or building ends the method without showing a dialog.
			return;
		}
		try {
			String title = null, message = null, positive = null;
			try {
				title = getResources().getString(ResourceLookup.getStringId("history"));
				message = getResources().getString(ResourceLookup.getStringId("search_not_found"));
				positive = getResources().getString(ResourceLookup.getStringId("dialog_yes"));
			} catch (ResourceLookup.ResourceNotFoundException e2) {
				e2.printStackTrace();
			}
			new AlertDialog.Builder(this)
					.setIcon(getResources().getIdentifier("smartmaps", "drawable",
							getPackageName()))
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	public void onGpsFixChanged() {

	}

	/**
	 * Displays AddFavoriteDialog
	 */
	public void showAddFavoriteDialog(final LatLong geoPoint) {

		// Prefills the title with the name of a place found within about 10 m. At latitude 48 the
		// box spans asin(10/(cos 48° × 6378000)) = 0.000134 degrees of longitude and 0.0000898
		// degrees of latitude each way. The dialog offers the color chooser, saves the favorite
		// under the current provider and adds its pin at once.
		final double _currentLatitude = geoPoint.latitude;
		final double _currentLongitude = geoPoint.longitude;
		// 10 m as degrees of longitude at this latitude and as degrees of latitude (earth radius 6378 km)
		double distanceDegree = Math.asin(10.0 / (Math.cos(_currentLatitude * Math.PI / 180.0) * 6.378E06)) * 180.0
				/ Math.PI;
		double latDegree = Math.asin(1.5678896205707118e-06) * 180.0 / Math.PI;
		double latNorth = _currentLatitude + latDegree;
		double latSouth = _currentLatitude - latDegree;
		double lonEast = _currentLongitude + distanceDegree;
		double lonWest = _currentLongitude - distanceDegree;
		String provider = config.provider;
		ArrayList<SearchResult> arList = AddressSearch.search(getMapCacheDir(), geoPoint.latitude, geoPoint.longitude, provider, getResources().getConfiguration().locale.getLanguage(), 0, latNorth, latSouth, lonEast, lonWest);

		AlertDialog.Builder builder = null;
		builder = new AlertDialog.Builder(this);

		final EditText titleField = new EditText(this);
		try {
			titleField.setHint(getResources().getString(
					ResourceLookup.getStringId("mp_addcomment")));
		} catch (ResourceLookup.ResourceNotFoundException e1) {
			e1.printStackTrace();
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
		// The first result names the favorite; the user can still edit the name.
		if (arList.size() > 0) {
			SearchResult result = arList.get(0);

			titleField.setText(result.name);
		}
		final LinearLayout mylayout = new LinearLayout(this);
		mylayout.setOrientation(LinearLayout.VERTICAL);
		final ImageView img = createFavoriteIcon();
		final LinearLayout imageLayout = new LinearLayout(this);
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);
		final EditText textColorLine = new EditText(this);
		try {
			textColorLine.setText(getResources().getString(ResourceLookup.getStringId("fv_color")) + "  ");
		} catch (ResourceLookup.ResourceNotFoundException e1) {
			e1.printStackTrace();
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
		textColorLine.setFocusable(false);
		imageLayout.addView(textColorLine);
		imageLayout.addView(img);
		mylayout.addView(imageLayout);
		mylayout.addView(titleField);

		// Set the linear layout as the dialog's view

		builder.setView(mylayout);

		// Set other dialog properties
		builder.setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName()));
		try {
			builder.setTitle(getResources().getString(ResourceLookup.getStringId("mp_favorites")));

		} catch (ResourceLookup.ResourceNotFoundException e1) {
			e1.printStackTrace();
		} catch (android.content.res.Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			builder.setMessage(getResources().getString(ResourceLookup.getStringId("mp_addfavoritestext")));

		} catch (ResourceLookup.ResourceNotFoundException e1) {

			e1.printStackTrace();
		} catch (android.content.res.Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
		// Add action buttons
		try {
			builder.setPositiveButton(getResources().getString(
					ResourceLookup.getStringId("mp_addfavorites")),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							Favorite fv = new Favorite();
							fv.setCode(config.provider);
							String favoriteTitle = null;
							if (titleField.getText().toString().trim().length() > 0) {
								favoriteTitle = titleField.getText().toString().trim();
							} else {
								DecimalFormat df = new DecimalFormat("#.000");
								favoriteTitle = df.format(geoPoint.latitude).replace(",", ".") + ", " + df.format(geoPoint.longitude).replace(",", ".");
							}
							fv.setTitle(favoriteTitle);
							fv.setLat(geoPoint.latitude);
							fv.setLon(geoPoint.longitude);
							SimpleDateFormat date_format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date now = new Date();
							String strDate = date_format.format(now);
							fv.setCreated(strDate);
							// The tag is always an Integer set by createFavoriteIcon or its
							// picker, so the cast and the unboxing below hold.
							fv.setType((Integer) img.getTag());

							favoriteStore.saveFavorite(MainActivity.this, fv, config.provider);
							Marker mk_point = addFavoriteMarker(fv.getTitle(), geoPoint, (int) img.getTag());
							layerManagers.get(0).getLayers().add(mk_point);
						}
					});
		} catch (ResourceLookup.ResourceNotFoundException e1) {
			e1.printStackTrace();
		} catch (android.content.res.Resources.NotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			builder.setNegativeButton(getResources().getString(
					ResourceLookup.getStringId("cancel")),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
		} catch (ResourceLookup.ResourceNotFoundException e1) {
			e1.printStackTrace();
		} catch (android.content.res.Resources.NotFoundException e1) {
			e1.printStackTrace();
		}

		builder.show();

	}

	/**
	 * Opens the preferences screen. Most settings apply when initializeMap runs on the next start.
	 */
	protected void openQuickPrefs() {
		Intent navigateOptionsIntent = new Intent(this, QuickPrefsActivity.class);
		startActivity(navigateOptionsIntent);
	}

    /**
     * Adapter for dialog lists with an icon left of each label. Icons are matched to labels by
     * position, so both arrays must have the same length and order. The icon gap is 12 density
     * units converted to pixels.
     */
    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        public IconArrayAdapter(Context context, String[] strings, Integer[] ids) {
            super(context, android.R.layout.select_dialog_item, strings);
            iconIds = Arrays.asList(ids);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The stock select_dialog_item row holds its label in text1.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }

    /**
     * Shows a pop-up menu when a point on the map is long-pressed.
     * @param latLong	the point where a long-press occurred.
     * @param layerXY	the pixel coordinates of the long-press on the layer
     * @param tapXY	the pixel coordinates of the long-press on the view
     * @return	always true
     */
    @SuppressLint("NewApi")
    protected boolean showLocationMenu(final LatLong latLong, Point layerXY, Point tapXY) {
        /** Remove old marker icons. */
        if(balloonMarker!=null){
            // An open instruction balloon is removed before the menu appears.
            layerManagers.get(0).getLayers().remove(balloonMarker);
        }

        /** If popup is called while GPS positioning is active, display directions from the current GPS position. */
        if(lastLocation!=null && tileRendererLayer.getMapDataStore().boundingBox().contains(latLong)&&
                tileRendererLayer.getMapDataStore().boundingBox().contains(new LatLong(lastLocation.getLatitude(), lastLocation.getLongitude()))){
            // The current location becomes the start, so the menu offers "to here". An end pin
            // means a finished route, which is cleared first.
            destinationLatLong=new LatLong(lastLocation.getLatitude(), lastLocation.getLongitude());
            if(endMarker!=null){
                // reset
                clearOverlays();
            }
        }

        // Fallback labels used if a lookup fails.
        String option1 = "1", option2 = "2";
        String carOption = "", bikeOption = "", footOption = "";

        int id = -1, add = -1;
        int mode1 = -1, mode2 = -1, mode3 = -1;

        try{
            option2 = getResources().getString(ResourceLookup.getStringId("add_to_bookmarks"));
            option1 = getResources().getString(ResourceLookup.getStringId("p2p_from_here"));
            if(destinationLatLong!=null){
                option1 = getResources().getString(ResourceLookup.getStringId("p2p_to_here"));
            }

            id = ResourceLookup.getDrawableId("btn_route");
            add = ResourceLookup.getDrawableId("btn_favorites");

            carOption = getResources().getString(ResourceLookup.getStringId("route_profile_car"));
            bikeOption = getResources().getString(ResourceLookup.getStringId("route_profile_bike"));
            footOption = getResources().getString(ResourceLookup.getStringId("route_profile_foot"));
            mode1 = ResourceLookup.getDrawableId("btn_car");
            mode2 = ResourceLookup.getDrawableId("btn_bike");
            mode3 = ResourceLookup.getDrawableId("btn_walking");
        } catch (ResourceLookup.ResourceNotFoundException ex) {
            ex.printStackTrace();
        }
        // The first menu lists routing and adding a favorite. The second, shown for the end point,
        // lists car, bike and foot in that order.
        String[] options = new String[]{option1, option2};
        Integer[] imageId = new Integer[]{id, add};
        IconArrayAdapter adapter = new IconArrayAdapter(this, options, imageId);

        String[] options2 = new String[]{carOption, bikeOption, footOption};
        Integer[] imageId2 = new Integer[]{mode1, mode2, mode3};
        final ListAdapter adapter2 = new IconArrayAdapter(this, options2, imageId2);

        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        /**
         * Customizing the pop-up menu.
         */
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==1){
                    /**
                     * Add favourite
                     */
                    showAddFavoriteDialog(latLong);
                }

                if(which==0){
                    /**
                     * Set up point-to-point routing.
                     */
                    Layers overlays= mapView.getLayerManager().getLayers();
                    // A lookup that fails leaves the field's previous value, and a value of 0
                    // skips that marker below.
                    try {
                        /** Destination label */
                        endLabelId = ResourceLookup.getDrawableId("routing_end");
                        /** Start label */
                        counter = ResourceLookup.getDrawableId("routing_start");
                        /** Hintergrundberechnung */
                        lastIndex = ResourceLookup.getDrawableId("wait");
                    } catch (ResourceLookup.ResourceNotFoundException ex2) {
                        ex2.printStackTrace();
                    }

                    // With a start set and no end, this choice completes the route; otherwise it
                    // sets a new start. Without a loaded graph the start is dropped and the
                    // overlays are cleared.
                    if(destinationLatLong!=null&&endPoint==null){
                        /** Start point, end point and route mode for routing. */

                        if(!graphReady){
                            Toast.makeText(MainActivity.this, "Loading graph. Preparation still in progress...",
                                    Toast.LENGTH_LONG).show();
                            clearOverlays();
                            destinationLatLong=null;
                        }
                        else{
                            endPoint=latLong;
                            /** Set end pin. */
                            if(endLabelId!=0) {
                                endMarker = createIconMarker(latLong, endLabelId);

                                // Show end pin
                                if (endMarker != null) {
                                    overlays.add(endMarker);
                                }
                            }

                            AlertDialog.Builder builder2;
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                                builder2 = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            } else {
                                builder2 = new AlertDialog.Builder(MainActivity.this);
                            }

                            builder2.setAdapter(adapter2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Indexes follow options2: 0 car, 1 bike, 2 foot.
                                    if (which == 2) {
                                        routeOptions = TravelMode.FOOT;
                                    }else if(which == 1){
                                        routeOptions = TravelMode.BIKE;
                                    } else {
                                        routeOptions = TravelMode.CAR;
                                    }
                                    /**
                                     * Set route calculation icon.
                                     */
                                    if(lastIndex!=0){
                                        // The wait icon sits at the current map center until
                                        // calculateRoute removes it.
                                        currentMarker = createCenteredIconMarker(mapPositions.get(0).getCenter(), lastIndex);
                                        layerManagers.get(0).getLayers().add(currentMarker);
                                    }
                                    /**
                                     * Calculate route.
                                     */
                                    calculateRoute(destinationLatLong.latitude, destinationLatLong.longitude, endPoint.latitude, endPoint.longitude);
                                }
                            });

                            AlertDialog alertDialog2=builder2.create();

                            try {
                                alertDialog2.setTitle(getResources().getString(ResourceLookup.getStringId("route_profile_mode")));
                            } catch (ResourceLookup.ResourceNotFoundException ex) {
                                ex.printStackTrace();
                            }

                            // Dismissing the mode list drops both points and the pins, so no
                            // half-built route stays on the map.
                            alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Start and end point reset
                                    destinationLatLong=null;
                                    endPoint=null;
                                    clearOverlays();
                                }
                            });
                            alertDialog2.show();

                        }
                    }
                    else{
                        /**
                         * Set start point.
                         */
                        destinationLatLong=latLong;
                        endPoint=null;
                        // Reset
                        clearOverlays();

                        if(counter!=0) {
                            // Set icon for starting point.
                            startMarker = createIconMarker(destinationLatLong, counter);
                            /**
                             * Show start marker.
                             */
                            if(startMarker!=null){
                                overlays.add(startMarker);
                            }
                        }
                    }
                }

            }
        });
        /**
         * Show context menu.
         */
        if(!graphReady){
            /**
             * No routing, allow to add favorites only.
             */
            showAddFavoriteDialog(latLong);
        }else{
            // This alertDialog is a local that hides the field of the same name.
            AlertDialog alertDialog=builder.create();
            alertDialog.show();
        }
        return true;
    }

    /**
     * The overlay calls this when GPS details change; it refreshes the texts in the GPS dialog.
     */
    @Override
    public void onGpsInfoChanged() {
        updateInfoTexts();
    }

    /**
     * Adds a point to the distance measurement.
     */
    public void addWaypoint(LatLong latLong){
        // Each tap while measuring adds a point, and the first point gets a blue start pin. Each
        // later point adds its distance from the previous point to measureDistance, redraws one
        // line through all points and moves the total balloon to the new point. With the unit
        // "km", 1500 m shows "1.5 km"; any other unit value is treated as miles, so 1500 m shows
        // 0.932 followed by that value.
        try{
            if(measuring){
                if(routePoints==null){
                    routePoints = new ArrayList<LatLong>();
                }
                routePoints.add(latLong);

                if(routePoints.size()>1){

                    /**
                     * Remove former objects.
                     */
                    if(highlightLine!=null){
                        // The old line and balloon are removed, so only one of each stays on the
                        // map.
                        layerManagers.get(0).getLayers().remove(highlightLine);
                    }
                    if(positionMarker!=null){
                        layerManagers.get(0).getLayers().remove(positionMarker);
                    }

                    /**
                     * Current distance.
                     */
                    measureDistance = measureDistance+AddressSearch.computeDistance(routePoints.get(routePoints.size()-2).latitude,routePoints.get(routePoints.size()-2).longitude, latLong.latitude, latLong.longitude);

                    /**
                     * Draw colored line.
                     */
                    highlightLine = new Polyline(LocationOverlay.createPaint(AndroidGraphicFactory.INSTANCE.createColor(255, 0, 0, 255), 4, Style.STROKE), AndroidGraphicFactory.INSTANCE);
                    List<LatLong> list = highlightLine.getLatLongs();
                    for(int i=0;i<routePoints.size();i++){
                        list.add(routePoints.get(i));
                    }

                    layerManagers.get(0).getLayers().add(highlightLine);

                    /**
                     * Distance marker.
                     */
                    TextView textv = new TextView(this);
                    BalloonRenderer.setBackground(textv, getResources().getDrawable(ResourceLookup.getDrawableId("balloon_overlay_unfocused")));
                    textv.setGravity(Gravity.CENTER);
                    textv.setMaxEms(20);
                    textv.setTextSize(15f);
                    textv.setTextColor(Color.BLACK);
                    DecimalFormat df = new DecimalFormat("#.###");
                    /**
                     * Measurement unit.
                     */
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    String unit = prefs.getString("measure_unit", "km");
                    String distanceString;
                    if(unit.equals("km")){
                        distanceString = df.format(measureDistance*0.001);
                    }else{
                        distanceString = df.format(measureDistance*0.00062137);
                    }
                    textv.setText(distanceString+" "+unit);
                    balloonBitmap = BalloonRenderer.viewToBitmap(this, textv);
                    balloonBitmap.incrementRefCount();
                    this.positionMarker = new Marker(latLong, balloonBitmap,0,-balloonBitmap.getHeight()/2) {};
                    layerManagers.get(0).getLayers().add(positionMarker);

                }else{
                    /**
                     * Create a starting marker.
                     */
                    TextView textv = new TextView(this);
                    BalloonRenderer.setBackground(textv, getResources().getDrawable(ResourceLookup.getDrawableId("bluepin")));
                    balloonBitmap = BalloonRenderer.viewToBitmap(this, textv);
                    destinationMarker = new Marker(latLong, balloonBitmap, 0, -balloonBitmap.getHeight()/2);
                    layerManagers.get(0).getLayers().add(destinationMarker);
                }

            }
        }catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the zoom buttons with the given status on the UI thread.
     * @param status	encoded status
     */
    public void showStatus(final int status) {
        // updateZoomButtons touches views, which Android allows only on the UI thread, so calls
        // from other threads are posted through mapView.
        if (AndroidUtil.currentThreadIsUiThread()) {
            updateZoomButtons(status);
        } else {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    updateZoomButtons(status);
                }
            });
        }
    }


    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        // DO NOTHING
    }


    /**
     * Restarts by finishing and then starting the same intent; onActivityResult uses it for result
     * code 1.
     */
    public void recreateActivity(){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        Log.d("MainActivity", "onActivityResult("+requestCode+","+resultCode+","+intent);
        super.onActivityResult(requestCode, resultCode, intent);

        // Switches on the result code for every request. A cancelled result closes the app when no
        // map is installed, and code 1, the first user-defined result, recreates the activity.
        switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                /**
                 * Customized behavior when an activity was left by using the back key.
                 */
                if(AddressSearch.listMapDescriptors(getMapCacheDir(), TownMapApplication.getAppPackageName()).size()==0){
                    finish();
                }
                break;
            case 1:
                recreateActivity();
                break;
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In both orientations the top buttons are re-padded when a banner exists, and the drawer
        // toggle then gets the new configuration.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (adView != null){
                adjustButtonPadding();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            if(adView != null) {
                adjustButtonPadding();
            }
        }
        configListener.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the window, drawer, map view, tile cache, GPS dialog, rating prompt, billing and
     * banner. The map itself is loaded later, by initializeMap in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();

        configureWindow();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // When the app is launched from the launcher into a task that already has activities, this
        // instance finishes, so the existing task comes forward without a second copy on top.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // The factory must exist before setContentView inflates the MapView and before any of the
        // bitmap conversions below.
        AndroidGraphicFactory.createInstance(this.getApplication());

        displayDensity = getResources().getDisplayMetrics().density;

        favoriteStore = FavoritesStore.getInstance(MainActivity.this);

        try {
            setContentView(ResourceLookup.getLayoutId("activity_main"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }


        if (drawerLayout == null) {
            try {
                drawerLayout = ((DrawerLayout) findViewById(ResourceLookup.getViewId("drawer_layout")));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (mainLayout == null) {
            try {
                mainLayout = (RelativeLayout) findViewById(ResourceLookup.getViewId("mainLayout"));
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Both titles start as the activity title
        mainTitle = drawerTitle = getTitle();

        // load menu/drawer slider items, icons, and the drawers themselves
        try {
            menuItems = getResources().getStringArray(ResourceLookup.getArrayId("nav_drawer_items"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        try {
            iconArray = getResources().obtainTypedArray(ResourceLookup.getArrayId("nav_drawer_icons"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        try {
            drawerList = (ListView) findViewById(ResourceLookup.getViewId("list_slidermenu"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        navItems = new ArrayList<DrawerItem>();
        // Each drawer entry pairs a label with the icon at the same index, so both arrays need at
        // least five entries, or six while not purchased.
        navItems.add(new DrawerItem(menuItems[0], iconArray.getResourceId(0, -1)));
        navItems.add(new DrawerItem(menuItems[1], iconArray.getResourceId(1, -1)));
        navItems.add(new DrawerItem(menuItems[2], iconArray.getResourceId(2, -1)));
        navItems.add(new DrawerItem(menuItems[3], iconArray.getResourceId(3, -1)));
        navItems.add(new DrawerItem(menuItems[4], iconArray.getResourceId(4, -1)));
        // The upgrade item is only offered in the non-pro version
        if (!favoriteStore.purchased) {
            navItems.add(new DrawerItem(menuItems[5], iconArray.getResourceId(5, -1)));
        }
        // The typed array is recycled once its ids are read, as Android requires.
        iconArray.recycle();

        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        itemLoader = new DrawerAdapter(getApplicationContext(), navItems);
        drawerList.setAdapter(itemLoader);

        try {
            // While the drawer is open the banner is hidden, and it shows again when the drawer
            // closes.
            configListener = new ActionBarDrawerToggle(
                    this, /* host Activity */
                    drawerLayout, /* DrawerLayout object */
                    ResourceLookup.getDrawableId("ic_drawer"), /* drawer image */
                    ResourceLookup.getStringId("app_name"), /* "open drawer" description */
                    ResourceLookup.getStringId("app_name") /* "close drawer" description */
            ) {

                @Override
                public void onDrawerOpened(View view) {
                    if (adView != null) {
                        adView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            };
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        drawerLayout.setDrawerListener(configListener);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        try {
            zoomInButton = (ImageView) findViewById(ResourceLookup.getViewId("zoomin"));
            zoomOutButton = (ImageView) findViewById(ResourceLookup.getViewId("zoomout"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mapView = (MapView) findViewById(ResourceLookup.getViewId("mapView"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // Order matters: setupMapView fills mapViews, and the positions, layer managers and tile
        // cache that follow all read it.
        setupMapView();

        collectViewPositions();

        addLayerManagers();

        createTileCache();

        // The GPS dialog's views exist from here on, so updateInfoTexts can write to them.
        showGpsDialog();

        // The count grows on every creation, including restarts after a purchase change. From the
        // fourth creation on, a user who has neither rated nor declined, on a device eligible for
        // ads, is asked whether they like the app.
        favoriteStore.launchCount++;
        if ((favoriteStore.launchCount > 3) && (!favoriteStore.rated)
                && (!favoriteStore.disliked)
                && AdsEligibility.isEligible(this)) {
            // Ask the user if they like the application
            try {
                new AlertDialog.Builder(this).
                        setIcon(ResourceLookup.getCountrySuffixDrawableId("mapof")).
                        setTitle(ResourceLookup.getStringId("app_name")).
                        setMessage(getResources().getString(ResourceLookup.getStringId("app_like")) + " " +
                                getResources().getString(ResourceLookup.getStringId("app_name")) + "?").
                        setPositiveButton(getResources().getString(ResourceLookup.getStringId("dialog_yes")), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // They like the app, ask them to rate it
                                try {
                                    new AlertDialog.Builder(MainActivity.this).
                                            setIcon(ResourceLookup.getCountrySuffixDrawableId("mapof")).
                                            setTitle(ResourceLookup.getStringId("app_thankyou")).
                                            setMessage(getResources().getString(ResourceLookup.getStringId("app_likemessage1")) +
                                                    getResources().getString(ResourceLookup.getStringId("app_name")) +
                                                    getResources().getString(ResourceLookup.getStringId("app_likemessage2"))).
                                            setPositiveButton(ResourceLookup.getStringId("dialog_rate"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse("market://details?id=" + getResources().getString(ResourceLookup.getStringId("app_package_name"))));
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        // Market app unavailable, open the store in a browser
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        try {
                                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(ResourceLookup.getStringId("app_package_name"))));
                                                        } catch (ResourceLookup.ResourceNotFoundException f) {
                                                            f.printStackTrace();
                                                        }
                                                        startActivity(intent);
                                                    }

                                                    // Don't prompt again
                                                    favoriteStore.rated = true;
                                                    favoriteStore.save(MainActivity.this);

                                                }
                                            }).
                                            setNeutralButton(ResourceLookup.getStringId("app_remindmelater"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Nothing to do, the prompt shows again on a later launch
                                                }
                                            }).
                                            setNegativeButton(ResourceLookup.getStringId("app_nothanks"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Don't ask for a rating again
                                                    favoriteStore.rated = true;
                                                    favoriteStore.save(MainActivity.this);
                                                }
                                            }).show();
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).
                        setNegativeButton(ResourceLookup.getStringId("dialog_no"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // They don't like the app: don't prompt again, and offer to send feedback by email
                                favoriteStore.disliked = true;
                                favoriteStore.save(MainActivity.this);

                                String packageName = null;
                                try {
                                    packageName = getResources().getString(ResourceLookup.getStringId("app_name"));
                                } catch (ResourceLookup.ResourceNotFoundException e) {
                                    e.printStackTrace();
                                }
                                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@appsupport.example", null));
                                mailIntent.putExtra(Intent.EXTRA_SUBJECT, packageName);
                                startActivity(Intent.createChooser(mailIntent, "Complete action using"));
                            }
                        }).
                        show();

            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Persist the updated launch count
        favoriteStore.save(this);

        // Zoom steps go through the first map position, and updateZoomButtons disables them at the
        // limits.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapViewPosition mvp = mapPositions.get(0);
                mvp.zoomIn();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapViewPosition mvp = mapPositions.get(0);
                mvp.zoomOut();
            }
        });

        try {
            getResources().getString(ResourceLookup.getStringId("codedPublicKey"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        DebugLog.log("MainActivity.onCreate", "Creating IAB helper");
        // Billing connects asynchronously, and its callbacks restart the activity when the stored
        // flag and the store disagree.
        initBilling();

        // Both branches read the same flag, so b is the purchase state on emulators and devices alike.
        Boolean b = false;
        if (TownMapApplication.isEmulator()) {
            b = (favoriteStore.purchased);
        } else {
            b = (favoriteStore.purchased);
        }

        // Only a user without the upgrade gets the banner. clearState drops any earlier AdView so
        // arrangeAdLayout builds a new one.
        if (!b) {
            releaseResources();
            clearState();
            arrangeAdLayout();
        }
    }



    /**
     * Creates options menu
     *
     * @param menu Contains the menu item which needs to be inflated
     * @return boolean Return true for the menu to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Nothing is added to the menu, so it stays empty.
        return true;
    }

    /*
     * Releases ads, routing and map resources
     */
    @Override
    protected void onDestroy() {
        // Releases the banner, closes the graph and frees the map view, graphic caches and tiles
        // before the platform teardown. Failures in the map part are ignored.
        if (adView != null)
            adView.destroy();
        if (graphHopper != null) {
            graphHopper.close();
        }
        graphHopper = null;
        try {
            mapView.destroyAll();
            AndroidGraphicFactory.clearResourceMemoryCache();
            clearTileCache();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * Finishes the activity on the back and home keys
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both finish the activity before the key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean pro = favoriteStore.purchased;
            finish();
        } else
            if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Occurs when location is changed
     */
    @Override
    public void onLocationChanged(Location location) {
        // A null location resets the position to 0, the no-position value, and hides the info
        // button. Otherwise lastLocation is stored before updateInfoButtonVisibility runs, because
        // that method reads its accuracy.
        if (location == null) {
            latitude = 0;
            longitude = 0;
            try {
                findViewById(ResourceLookup.getViewId("imageButtonInfo")).setVisibility(View.INVISIBLE);
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }

            return;
        }

        lastLocation = location;

        updateInfoButtonVisibility();

        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * Triggered when an options item was selected
     *
     * @param item MenuItem
     * @return boolean Returns false to allow normal menu processing to proceed,
     * true to consume it here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to the drawer toggle, if it returns
        // true, then it has handled the app icon touch event
        if (configListener.onOptionsItemSelected(item)) {
            return true;
        }
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops location updates and remembers the current map position.
     */
    @Override
    protected void onPause() {
        // clearMeasurement runs first, so every pause ends the measurement. Location updates stop
        // and the overlay is dropped, and initializeMap makes a new one on the next start. The map
        // position and provider are saved for initializeMap to restore.
        clearMeasurement();

        if (mapController != null) {
            mapController.stopUpdates();
            mapController = null;
        }

        if (mapPositions != null) {
            if (mapPositions.get(0) != null) {
                initialPosition = mapPositions.get(0).getMapPosition();
                currentMapName = config.provider;
            }
        }

        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        configListener.syncState();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProviderDisabled(String provider) {
        updateInfoButtonVisibility();
    }

    @Override
    public void onProviderEnabled(String provider) {
        updateInfoButtonVisibility();
    }

    /**
     * An empty result means the request was interrupted, so nothing is shown. A denial opens the
     * dialog that leads to the app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;
        if (!PermissionHelper.parseGrantResults(permissions, grantResults).isGranted())
            showPermissionSettingsDialog();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Resumes the banner and, when an overlay exists, turns its tracking back on.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();

        if (mapController != null)
            mapController.enableTracking(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * The map is rebuilt on every start, matching the clearLayers call in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initializeMap();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearLayers();
    }

    public void openDrawerPanel(View view) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Offers street search, place search and history, with labels and icons found by resource
     * name. The choice goes to SearchOptionClickListener together with the same labels.
     * Auto-centering is stopped first, so the location does not pull the view away from a result.
     */
    public void runSearch(View view) {
        if (layerCount == 0) {
            return;
        }
        if (mapController != null) {
            mapController.setAutoCenter(false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = {
                getResources().getString(getResources().getIdentifier("SearchStreet", "string", getPackageName())),
                getResources().getString(getResources().getIdentifier("SearchPOI", "string", getPackageName())),
                getResources().getString(getResources().getIdentifier("history", "string", getPackageName()))};
        Integer[] icons = {
                getResources().getIdentifier("btn_search", "drawable", getPackageName()),
                getResources().getIdentifier("btn_point", "drawable", getPackageName()),
                getResources().getIdentifier("btn_history", "drawable", getPackageName())};
        IconArrayAdapter adapter = new IconArrayAdapter(this, options, icons);
        try {
            builder.setTitle(getResources().getString(ResourceLookup.getStringId("Search")));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        builder.setAdapter(adapter, new SearchOptionClickListener(this, options));
        builder.show();
    }

    // Titles are not shown, so title changes are ignored
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setTitle(CharSequence title) {
    }

    /**
     * Shares the current location text. Any exception is ignored, including one from
     * buildShareText when no location is known.
     */
    public void showDialog(final View view) {
        try {
            try {
                shareText(getResources().getString(ResourceLookup.getStringId("SendSimpleEmail")), buildShareText());
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

}
