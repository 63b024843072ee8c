package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.List;
import org.prirerel.mapyourtown.util.AdsEligibility;
import org.prirerel.mapyourtown.util.DensityUtil;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements LocationOverlay.LocationOverlayListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    static final String PURCHASED_PRODUCT_KEY = TownMapApplication.getAppPackageName() + ".purchased";
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final float MAX_GPS_ACCURACY_METERS = 50.0f;
    private static final int AD_OFFSET_DP = 10;

    private AdView adView;
    private RelativeLayout mainLayout;
    private boolean isLandscape;
    private int layerCount;

    private MapFile mapFile;
    private boolean gpsProvider;
    private boolean billingReady;

    protected ArrayList<MapViewPosition> mapPositions = new ArrayList<>();
    protected ArrayList<MapView> mapViews = new ArrayList<>();
    protected ArrayList<LayerManager> layerManagers = new ArrayList<>();
    protected TileRendererLayer tileRendererLayer;
    MapView mapView;
    SearchResult firstMapDescriptor;
    Boolean stateFlag;
    FavoritesStore favoriteStore;
    List<LatLong> routePoints;
    Marker endMarker;
    Polyline routePolyline, altRoutePolyline;
    ArrayList<Marker> markers;
    Marker destinationMarker, positionMarker;
    private DrawerLayout drawerLayout;
    private Location lastLocation;
    private TextView latitudeView, longitudeView, addressView, elevationView, altitudeView, speedView;
    private double latitude;
    private double longitude;
    private LocationOverlay mapController;
    boolean measuring;
    int counter;

    private BillingClient billingClient;

    private void initMap() {

    }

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
            if (Build.VERSION.SDK_INT >= 13) {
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
            Boolean adUnderneath = displayWidth != 0 && adWidth != 0 && (displayWidth == adWidth || displayWidth > adWidth && (displayWidth - adWidth) / 2 > menuButton.getWidth());

            int margin = (int) DensityUtil.dpToPx(AD_OFFSET_DP, this);

            int offset = adHeight + margin;

            if (AdsEligibility.shouldShowAds(this)) {


                if (adView == null) {
                    adView = new AdView(this);

                }

                RelativeLayout.LayoutParams mapParams =
                        (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                mapParams.setMargins(0, adHeight, 0, 0);
                mapView.setLayoutParams(mapParams);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                adView.setLayoutParams(lp);

                adView.setAdUnitId(getBannerAdUnitId());
                adView.setAdSize(AdSize.SMART_BANNER);

                mainLayout.addView(adView);

                if(TownMapApplication.isEmulator()) {
                    adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice("ACBD9571A5EB1766E37187FE76E46FD0")
                            .build());
                } else{
                   adView.loadAd(new AdRequest.Builder().build());
                   }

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

                    if ((purchases.size() == 0)&&(favoriteStore.purchased)){ // no purchase found
                        favoriteStore.purchased =  false;
                        favoriteStore.save(MainActivity.this);
                        MainActivity.restartActivity(MainActivity.this);
                        }


                    for (int i = 0 ; i < purchases.size(); i++){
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
                                    startActivity(permIntent);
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

    private List<Purchase> queryPurchases() {
        return billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();


    }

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

    private void adjustButtonPadding(){
        try {
            Display display = getWindowManager().getDefaultDisplay();
            AdSize adSize = AdSize.SMART_BANNER;
            int adHeight = adSize.getHeightInPixels(this);
            int adWidth = adView.getMeasuredWidth();
            int screenWidth = 0;
            if (Build.VERSION.SDK_INT >= 13) {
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


            if (AdsEligibility.shouldShowAds(this)) {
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
            try {
                Toast.makeText(this, ResourceLookup.getStringId("Position_not_yet_known"), Toast.LENGTH_LONG).show();
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        LatLong center = new LatLong(latitude, longitude);
        MapPosition mpPosition = new MapPosition(center, (byte) 18);

        if (!tileRendererLayer.getMapDataStore().boundingBox().contains(center)) {
            onPositionOutsideMap(mapFile.getMapFileInfo()); // position lies outside the loaded map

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

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_center_position", false)) {
                mapController.setAutoCenter(true);
            }
        }
    }


}
