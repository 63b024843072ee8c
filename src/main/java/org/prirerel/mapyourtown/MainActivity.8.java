package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.prirerel.mapyourtown.map.TravelMode;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;

/**
 * Main MapView class of the application.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements LocationOverlayListener, SharedPreferences.OnSharedPreferenceChangeListener{
    MapView mapView;
    /**
     * That tile layer is the main map in the map stack.
     */
    protected TileRendererLayer tileRendererLayer;
    /**
     * All used layer managers.
     */
    protected ArrayList<LayerManager> layerManagers = new ArrayList<>();
    /**
     * Map positions matching layerManagers. Index 0 belongs to the main map.
     */
    protected ArrayList<MapViewPosition> mapPositions = new ArrayList<>();
    /**
     * Keeps end point and start point for routing.
     */
    private LatLong endPoint, destinationLatLong;
    /**
     * Pointer to an advertisement element.
     */
    private AdView adView;
    /**
     * A reference to the most recent location.
     */
    private Location lastLocation;
    /**
     * Current marker image, used for the measurement markers.
     */
    Bitmap balloonBitmap;
    /**
     * Marker removed when the location menu is opened.
     */
    Marker balloonMarker;
    /**
     * Marker for the start position, used for routing.
     */
    Marker startMarker;
    /**
     * Marker for the end position, used for routing.
     */
    Marker endMarker;
    /**
     * Markers kept for reuse across the map layers.
     */
    ArrayList<Marker> markers;
    /**
     * If true, the graph was loaded successfully.
     */
    private boolean graphReady;
    private b.e.a.a_2 configListener;
    /**
     * Marker shown while a route is calculated.
     */
    Marker currentMarker;
    /**
     * Remembers the chosen travel mode.
     */
    TravelMode routeOptions;
    /**
     * Points used in distance measurement mode.
     */
    List<LatLong> routePoints;
    /**
     * Remember the line currently drawn.
     */
    Polyline highlightLine;
    /**
     * Remember current measuring distance.
     */
    double measureDistance;
    /**
     * Marker showing the measured distance.
     */
    Marker positionMarker;
    /**
     * Starting marker in measurement mode.
     */
    Marker destinationMarker;
    /**
     * Measurement mode.
     */
    boolean measuring;
    /**
     * Search result used as a routing target.
     */
    SearchResult endRoute;
    /**
     * Drawable ids of the routing end, routing start and wait markers.
     */
    int endLabelId, counter, lastIndex;
    private TypedArray iconArray;

    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        public IconArrayAdapter(Context context, String[] values, Integer[] icons) {
            super(context, android.R.layout.select_dialog_item, values);
            this.iconIds = Arrays.asList(icons);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // The icon goes on the left of the row text. The icons list must be at least as long
            // as values, or this get fails.
            textView.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);

            // 12 dp is converted to pixels for the current screen. At density 2.0 that gives 24
            // px.
            int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
            textView.setCompoundDrawablePadding(padding);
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
            // Layer manager 0 holds the overlays of the main map. Every marker and line in this
            // class lives there.
            layerManagers.get(0).getLayers().remove(balloonMarker);
        }

        /** If popup is called while GPS positioning is active, display directions from the current GPS position. */
        if(lastLocation!=null && tileRendererLayer.getMapDataStore().boundingBox().contains(latLong)&&
                tileRendererLayer.getMapDataStore().boundingBox().contains(new LatLong(lastLocation.getLatitude(), lastLocation.getLongitude()))){
            // The current GPS fix becomes the routing start only when both it and the pressed
            // point lie inside the loaded map's bounding box. An end marker already on the map
            // means a finished route, so overlays are cleared first.
            destinationLatLong=new LatLong(lastLocation.getLatitude(), lastLocation.getLongitude());
            if(endMarker!=null){
                // reset
                clearOverlays();
            }
        }

        // These placeholders remain if a resource lookup fails below. The icon ids then stay -1.
        String option1 = "1", option2 = "2";
        String carOption = "", bikeOption = "", footOption = "";

        int id = -1, add = -1;
        int mode1 = -1, mode2 = -1, mode3 = -1;

        try{
            option2 = getResources().getString(ResourceLookup.getStringId("add_to_bookmarks"));
            // The label defaults to "from here" and switches to "to here" once a start point is
            // known, matching the two-tap routing below.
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
        String[] options = new String[]{option1, option2};
        Integer[] imageId = new Integer[]{id, add};
        IconArrayAdapter adapter = new IconArrayAdapter(this, options, imageId);

        String[] options2 = new String[]{carOption, bikeOption, footOption};
        Integer[] imageId2 = new Integer[]{mode1, mode2, mode3};
        final ListAdapter adapter2 = new IconArrayAdapter(this, options2, imageId2);

        AlertDialog.Builder builder;
        // The Holo light theme constructor needs API 11, so older devices get the default builder.
        if(Build.VERSION.SDK_INT>=11) {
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
                // Indexes follow the options array: 0 is routing, 1 is add to bookmarks.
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

                    // Routing works in two taps. If a start point is held and no end point exists
                    // yet, this tap sets the end and asks for the travel mode. Any other state
                    // starts over with this tap as the new start point.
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
                            if(Build.VERSION.SDK_INT>=11) {
                                builder2 = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            } else {
                                builder2 = new AlertDialog.Builder(MainActivity.this);
                            }

                            builder2.setAdapter(adapter2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // These indexes follow the order of options2: car, bike, foot.
                                    // Any other value falls back to CAR.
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
                                        // The wait icon is placed at the centre of the first map
                                        // position, not at either routing point.
                                        currentMarker = createIconMarker2(mapPositions.get(0).getCenter(), lastIndex);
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

                            // Cancelling the mode dialog discards both points. Otherwise the next
                            // tap would be taken as an end point for a stale start.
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

                        // A start drawable id of 0 means no start pin is shown. The start point is
                        // still stored.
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
            AlertDialog alertDialog=builder.create();
            alertDialog.show();
        }
        return true;
    }

    @Override
    public void onGpsInfoChanged() {
        updateInfoTexts();
    }

    /**
     * Adds a point to the distance measurement.
     */
    public void addWaypoint(LatLong latLong){
        try{
            if(measuring){
                // The point list is created lazily on the first measurement tap.
                if(routePoints==null){
                    routePoints = new ArrayList<LatLong>();
                }
                routePoints.add(latLong);

                // The first measurement point only gets a start pin. Lines and distance labels
                // need at least two points.
                if(routePoints.size()>1){

                    /**
                     * Remove former objects.
                     */
                    if(highlightLine!=null){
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
                    highlightLine = new Polyline(BalloonRenderer.createPaint(AndroidGraphicFactory.INSTANCE.createColor(255, 0, 0, 255), 4, Style.STROKE), AndroidGraphicFactory.INSTANCE);
                    List<LatLong> list = highlightLine.getLatLongs();
                    // The line is rebuilt from every stored point on each call, because the
                    // previous line was removed above.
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
                        // Metres are converted to kilometres, for example 1500 m becomes 1.5. The
                        // pattern "#.###" prints at most three decimals and drops trailing zeros.
                        distanceString = df.format(measureDistance*0.001);
                    }else{
                        // Any unit other than "km" is treated as miles, at 0.00062137 miles per
                        // metre. For example, 1500 m becomes 0.932.
                        distanceString = df.format(measureDistance*0.00062137);
                    }
                    textv.setText(distanceString+" "+unit);
                    balloonBitmap = BalloonRenderer.viewToBitmap(this, textv);
                    // The reference count is raised so the marker keeps its bitmap alive while it
                    // is on a layer.
                    balloonBitmap.incrementRefCount();
                    // A vertical offset of minus half the height lifts the balloon so its bottom
                    // edge sits on the tapped point.
                    this.positionMarker = new Marker(latLong, balloonBitmap,0,-balloonBitmap.getHeight()/2) {};
                    layerManagers.get(0).getLayers().add(positionMarker);

                }else{
                    /**
                     * Create a starting marker.
                     */
                    TextView textv = new TextView(this);
                    BalloonRenderer.setBackground(textv, getResources().getDrawable(ResourceLookup.getDrawableId("bluepin")));
                    balloonBitmap = BalloonRenderer.viewToBitmap(this, textv);
                    // The same half-height offset puts the pin's tip on the point.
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
        // Zoom buttons are views and may only be touched on the UI thread. Calls from other
        // threads are posted to the map view.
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


    public void recreateActivity(){
        // The same intent is reused, so the restarted activity gets the original extras.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        Log.d("MainActivity", "onActivityResult("+requestCode+","+resultCode+","+intent);
        super.onActivityResult(requestCode, resultCode, intent);

        switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                /**
                 * Customized behavior when an activity was left by using the back key.
                 */
                if(AddressSearch.listLocalMaps(getMapsDirectory(), TownMapApplication.getAppPackageName()).size()==0){
                    finish();
                }
                break;
            // A result code of 1 asks for a full restart of this activity.
            case 1:
                recreateActivity();
                break;
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The button padding depends on the ad view, so it is only adjusted when an ad is
            // present.
            if (adView != null){
                adjustButtonPadding();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            if(adView != null) {
                adjustButtonPadding();
            }
        }
        configListener.g(newConfig);
    }

}
