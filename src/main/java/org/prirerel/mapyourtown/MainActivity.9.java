package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.graphhopper.GraphHopper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.prirerel.mapyourtown.drawer.DrawerAdapter;
import org.prirerel.mapyourtown.drawer.DrawerItem;
import org.prirerel.mapyourtown.util.AdsEligibility;
import org.prirerel.mapyourtown.util.DebugLog;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.MapViewPosition;

/**
 * Main entry point of the app. Sets up the map, the drawer and the ads.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements
        LocationOverlay.LocationOverlayListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    // ------------------------------------------------------------------------
    // Member Variables
    // ------------------------------------------------------------------------
    // Drawer Fields
    MapView mapView;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private RelativeLayout mainLayout;
    private ActionBar actionBar;
    private b.e.a.a_2 configListener;
    private CharSequence mainTitle;
    private CharSequence drawerTitle;
    private String[] menuItems;
    private TypedArray iconArray;
    private ArrayList<DrawerItem> navItems;
    private DrawerAdapter itemLoader;

    // Map
    protected ArrayList<MapViewPosition> mapPositions = new ArrayList<MapViewPosition>();
    protected SearchResult config;

    private AlertDialog alertDialog;
    SearchResult firstMapDescriptor;
    SearchResult nearestPlace;
    Boolean flagP;
    Boolean firstRun;
    ArrayList<Place> places;

    private Location lastLocation;
    private double latitude;
    private double longitude;
    private boolean gpsProvider;
    private float displayDensity;
    private TextView latitudeView;
    private TextView longitudeView;

    ImageView zoomInButton;
    ImageView zoomOutButton;

    private LocationOverlay mapController;

    private AdView adView;
    private boolean billingReady;

    FavoritesStore favoriteStore;

    private Dialog aboutDialog;

    private GraphHopper graphHopper;
    Marker positionMarker;

    private long lastUpdateTime;

    private float lastBearing;

    private MapPosition initialPosition;

    private String currentMapName;

    private int layerCount;

    Marker endMarker;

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
        // When this activity is not the task root and was started by a launcher MAIN intent, it
        // finishes so a second copy is not stacked over the running task; other intents are left
        // alone.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }

        // The graphic factory must exist before any map view or layer is built, so this precedes
        // setContentView and setupMapView.
        AndroidGraphicFactory.createInstance(this.getApplication());

        displayDensity = getResources().getDisplayMetrics().density;

        favoriteStore = FavoritesStore.getInstance(MainActivity.this);

        try {
            setContentView(ResourceLookup.getLayoutId("activity_main"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }


        // The null checks only matter if a field was already set; on a fresh instance both lookups
        // always run.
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

        // The first five drawer entries are always added, so nav_drawer_items and nav_drawer_icons
        // must each hold at least five entries, or six when the upgrade entry is shown; fewer
        // throws an index error.
        navItems = new ArrayList<DrawerItem>();
        navItems.add(new DrawerItem(menuItems[0], iconArray.getResourceId(0, -1)));
        navItems.add(new DrawerItem(menuItems[1], iconArray.getResourceId(1, -1)));
        navItems.add(new DrawerItem(menuItems[2], iconArray.getResourceId(2, -1)));
        navItems.add(new DrawerItem(menuItems[3], iconArray.getResourceId(3, -1)));
        navItems.add(new DrawerItem(menuItems[4], iconArray.getResourceId(4, -1)));
        // The upgrade item is only offered in the non-pro version
        if (!favoriteStore.isPro) {
            navItems.add(new DrawerItem(menuItems[5], iconArray.getResourceId(5, -1)));
        }
        // The typed array is recycled once all icon ids are read; reading from it afterwards is
        // not allowed.
        iconArray.recycle();

        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        itemLoader = new DrawerAdapter(getApplicationContext(), navItems);
        drawerList.setAdapter(itemLoader);

        try {
            configListener = new b.e.a.a_2(
                    this, /* host Activity */
                    drawerLayout, /* DrawerLayout object */
                    ResourceLookup.getDrawableId("ic_drawer"), /* drawer image */
                    ResourceLookup.getStringId("app_name"), /* "open drawer" description */
                    ResourceLookup.getStringId("app_name") /* "close drawer" description */
            ) {

                // The ad banner is hidden in this callback and shown again in the other one, so it
                // never draws over an open drawer.
                @Override
                public void c(View view) {
                    if (adView != null) {
                        adView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void d(View drawerView) {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            };
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // If the toggle could not be built because a resource was missing, configListener is null
        // here and later calls on it in onPostCreate and onOptionsItemSelected will fail.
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
        setupMapView();

        collectViewPositions();

        addLayerManagers();

        createTileCache();

        showGpsDialog();

        // The launch count is raised on every create, including recreation after a configuration
        // change, and is saved further down whether or not the prompt appears.
        favoriteStore.launchCount++;
        // The rating prompt appears from the fourth launch onward, and only while the user has
        // neither rated nor disliked the app and AdsEligibility allows it.
        if ((favoriteStore.launchCount > 3) && (!favoriteStore.rated)
                && (!favoriteStore.disliked)
                && AdsEligibility.isEligible(this)) {
            // Ask the user if they like the application
            try {
                new AlertDialog.Builder(this).
                        setIcon(ResourceLookup.getIconId("mapof")).
                        setTitle(ResourceLookup.getStringId("app_name")).
                        setMessage(getResources().getString(ResourceLookup.getStringId("app_like")) + " " +
                                getResources().getString(ResourceLookup.getStringId("app_name")) + "?").
                        setPositiveButton(getResources().getString(ResourceLookup.getStringId("dialog_yes")), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // They like the app, ask them to rate it
                                try {
                                    // The nested dialog uses MainActivity.this because the plain
                                    // this here is the click listener, not a Context.
                                    new AlertDialog.Builder(MainActivity.this).
                                            setIcon(ResourceLookup.getIconId("mapof")).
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
                                                        // The browser fallback runs when the market intent
                                                        // cannot be started; if the package name lookup
                                                        // fails, the intent is started with no data.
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

                                // The mail subject uses the app_name string even though the
                                // variable is called packageName; it stays null if the lookup
                                // fails.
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

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom always acts on the first stored map position, so mapPositions must be
                // filled by collectViewPositions before these buttons can be pressed.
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
        initBilling();

        // Both branches read the same flag, so b is isPro on emulators and devices alike.
        Boolean b = false;
        if (TownMapApplication.isEmulator()) {
            b = (favoriteStore.isPro);
        } else {
            b = (favoriteStore.isPro);
        }

        // The ad layout is set up only for non-pro users; pro users get no adView, which is why
        // every adView call in this class is null-checked.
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
        return true;
    }

    /*
     * Releases ads, routing and map resources
     */
    @Override
    protected void onDestroy() {
        // Ads, routing and map resources are released before super.onDestroy; errors from the map
        // cleanup are swallowed so super.onDestroy still runs.
        if (adView != null)
            adView.destroy();
        if (graphHopper != null) {
            graphHopper.b();
        }
        // The reference is cleared even when graphHopper was already null, so no later code sees a
        // released instance.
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
        // Back and home both finish the activity but still pass the key to super, so normal key
        // handling carries on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean pro = favoriteStore.isPro;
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
        // A null location resets the coordinates to 0, 0 and hides the info button, so no stale
        // position is offered.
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

        // The location is stored before the visibility update so that update can see it; the
        // coordinates are copied after it.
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
        if (configListener.h(item)) {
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
        clearMeasurement();

        // Location tracking is stopped and the overlay dropped on pause, so in onResume
        // mapController is usually null and tracking is not turned back on there.
        if (mapController != null) {
            mapController.stop();
            mapController = null;
        }

        // mapPositions.get(0) throws on an empty list; it is assumed to hold at least one position
        // once onCreate has run.
        if (mapPositions != null) {
            if (mapPositions.get(0) != null) {
                initialPosition = mapPositions.get(0).getMapPosition();
                // The position and the name of the map it belongs to are saved together so the
                // same view can be restored for the same map.
                currentMapName = config.name;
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
        configListener.j();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the permission request was cancelled, so no settings dialog is
        // shown.
        if (grantResults.length == 0)
            return;
        if (!PermissionHelper.parseGrantResults(permissions, grantResults).allGranted())
            showPermissionSettingsDialog();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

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

    @Override
    protected void onStart() {
        super.onStart();
        // The map is set up again on every start and its layers are cleared on every stop, so the
        // two calls must stay paired.
        initializeMap();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearLayers();
    }

    public void openDrawerPanel(View view) {
        drawerLayout.K(Gravity.LEFT);
    }

    public void runSearch(View view) {
        // Search is ignored while no map layers are loaded, since there is nothing to search in
        // yet.
        if (layerCount == 0) {
            return;
        }
        // Following the location is turned off so search results are not scrolled away by the next
        // location update.
        if (mapController != null) {
            mapController.setFollowLocation(false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = {
                getResources().getString(getResources().getIdentifier("SearchStreet", "string", getPackageName())),
                getResources().getString(getResources().getIdentifier("SearchPOI", "string", getPackageName())),
                getResources().getString(getResources().getIdentifier("history", "string", getPackageName()))};
        // Icons line up with options by index, so both arrays must keep the same length and order.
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
    @TargetApi(11)
    public void setTitle(CharSequence title) {
    }

    public void showDialog(final View view) {
        try {
            try {
                // The outer catch also swallows any error from building or sharing the text, so
                // this button never crashes the activity.
                shareText(getResources().getString(ResourceLookup.getStringId("SendSimpleEmail")), buildShareText());
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Slide menu item click listener
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Display activity_drawer item
            switch (position) {
                case 0: {
                    showFavorites();
                    break;
                }
                case 1: {
                    showCoordinateSearch();
                    break;
                }
                case 2: {
                    showOptionsDialog();
                    break;
                }
                case 3: {
                    // Errors from the quick prefs and about screens are swallowed and the drawer
                    // still closes.
                    try {
                        openQuickPrefs();
                    } catch (Exception e) {
                    }
                    break;
                }
                case 4: {
                    try {
                        showAboutDialog();
                    } catch (Exception e) {
                    }
                    break;
                }
                case 5: {
                    startPurchaseFlow();
                    break;
                }
                default:
                    // An unknown position returns early, leaving the drawer open.
                    return;
            }

            // Close the activity_drawer
            drawerLayout.h();
        }
    }

    /**
     * The adapter puts each option's icon on the left of the standard dialog row text.
     */
    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        public IconArrayAdapter(Context context, String[] strings, Integer[] ids) {
            super(context, android.R.layout.select_dialog_item, strings);
            iconIds = Arrays.asList(ids);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // The icon is looked up by row position, so iconIds must have at least as many entries
            // as there are strings.
            textView.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
            // 12 dp is turned into pixels for this screen; at density 2.0 the gap is 24 px.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }
}
