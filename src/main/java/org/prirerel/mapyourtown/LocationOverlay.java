/*
 * Draws the device position on a mapsforge map as a rotatable marker inside an accuracy circle.
 * Updates come from the fused provider through GoogleApiClient and, when useLocationManager is
 * set, also from the platform GPS and network providers. onLocationChanged stores each provider's
 * latest fix, picks a current location with chooseBetterLocation, moves the marker and circle, may
 * animate the map, and forwards the result to the LocationOverlayListener that the hosting Context
 * must implement. GPS status events update fix flags and satellite counts, which getGpsStatusText
 * turns into a quality label. The started flag gates draw and is shared by both update paths.
 */
package org.prirerel.mapyourtown;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.LinkedList;
import java.util.List;

import org.prirerel.mapyourtown.util.ResourceLookup;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;

public class LocationOverlay extends Layer implements LocationListener,com.google.android.gms.location.LocationListener,ResultCallback<Status>,GpsStatus.Listener,
														GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	
	/**
	 * Callbacks the hosting Context must implement; the constructor casts the Context to this type
	 * and rethrows a ClassCastException naming the context when it does not.
	 */
	public interface LocationOverlayListener {
		  public void onGpsFixChanged();
		  public void onProviderDisabled(String provider);
		  public void onProviderEnabled(String provider);
		  public void onLocationChanged(android.location.Location location);
		  public void onGpsInfoChanged();
		  public void onConnectionStateChanged(boolean isConnecting);
	}

	/**
	 * Size of the rolling accuracy window in addAccuracySample: with 10, the eleventh sample
	 * pushes out the oldest.
	 */
	private static final byte	 maxAccuracySamples				 = 10;
	private static final GraphicFactory	 graphicFactory 					=AndroidGraphicFactory.INSTANCE;	
	/**
	 * Set by enableTracking and cleared by the next location update, so the map is centred once
	 * even when autoCenter is off.
	 */
	private boolean centerOnNextFix;	
	private final MapViewPosition	 mapPosition;
	private final MapFile mapFile;
	private final Circle						 accuracyCircle;
	private final LocationManager					  locationManager;
	private final RotatableMarker				 marker;
	private boolean							 autoCenter;
	/**
	 * minDistance and minTime are only read by startProviderUpdates, so changing them takes effect
	 * on the next provider registration; 0 asks for every update the provider delivers.
	 */
	private float							 minDistance						   = 0;
	private long							 minTime								 = 0;
	private boolean					 trackingEnabled;
	
	/**
	 * Always true from the constructor, so onLocationChanged always goes through
	 * chooseBetterLocation.
	 */
	private final boolean filterLocations; 
	private List<Float>						 accuracySamples						 = new LinkedList<Float>();		
	/**
	 * Best location so far as chosen by chooseBetterLocation; onConnected can seed it from the
	 * fused provider's last known location before any update arrives.
	 */
	private Location					currentLocation;
	/**
	 * Per-provider last coordinates, filled in onLocationChanged; an accuracy of 0 means the fix
	 * carried no accuracy.
	 */
	private double					gpsLatitude							 = 0;
	private double					gpsLongitude;
	private float					gpsAccuracy;
	private double					networkLatitude;
	private double					networkLongitude;
	private float					networkAccuracy;
	private double					fusedLatitude;
	private double					fusedLongitude;
	private float					fusedAccuracy;
	private boolean					gpsFixed;
	private boolean					gpsInUse;
	private int						satelliteCount						   = 0;
	private int						usedSatelliteCount;
	private float					accuracy;
	private float					averageAccuracy						 = 0;
	private int						speedKmh							 = 0;
	private double					latitude;
	private double					longitude;
	private long					fixTime;
	private final LocationOverlayListener listener;
	private boolean					 useLocationManager; 
	private boolean					 tracking;
	
	/**
	 * True while updates are considered requested; draw returns early when it is false.
	 */
	private boolean started;
	
	Context c;
	
	/**
	 * Read only in connectGoogleApi when the LocationRequest is built, so later changes need
	 * another connectGoogleApi call.
	 */
	private long updateInterval = 500;  // 1/2 sec. 
	private long fastestInterval = 250; // 1/4 sec.
	
	private GoogleApiClient googleApiClient;
	/**
	 * Set on suspension so that onConnected reports recovery to the listener exactly once.
	 */
	private boolean connectionSuspended = false;
	private LocationRequest locationRequest;
	private android.location.Location lastGoogleLocation;
	private FusedLocationProviderApi fusedLocationApi = LocationServices.FusedLocationApi;
	
	private static final long               MAX_LOC_AGE_MILLISECONDS   = 2 * 60 * 1000;   	   // 2 minutes		
	/**
	 * Fixes more than 60000 ms apart are decided on time alone in chooseBetterLocation.
	 */
	private static final long               MAX_TIME_DELTA = MAX_LOC_AGE_MILLISECONDS / 2;   // 1 minute
		
	/**
	 * Result of the fused requestLocationUpdates call in onConnected; it only logs success, cancel
	 * or interruption, and returns silently for a resolvable or any other failure.
	 */
	@Override
	public void onResult(Status status) {
		  if (status.isSuccess()) {
		    Log.v("LocationOverlay", "Success!");
		  }else if (status.hasResolution()) {
		    // Google provides a way to fix the issue
		    return;
		  }else {
		    String ResultCode=null;
		    if (status.isCanceled()) {
		      ResultCode="Canceled";
		    }else if (status.isInterrupted()) {
		      ResultCode="Interrupted";
		    }else {
		      return;
		    }
		    Log.v("LocationOverlay", ResultCode);
		  }
	}
	
	 /**
     * Requests updates from the enabled GPS and network providers.
     */
    private synchronized boolean startProviderUpdates () {
    	// stopUpdates also disconnects a connected Google client and clears started, so afterwards
    	// started reflects only whether a platform provider was registered.
    	boolean ret=false;
    	stopUpdates();
    	// getProviders(true) lists only enabled providers, and only gps and network are
    	// registered; ret becomes true if at least one of them was.
    	for (String p : locationManager.getProviders (true))
    		if (LocationManager.GPS_PROVIDER.equals(p) || LocationManager.NETWORK_PROVIDER.equals(p)) {
    			locationManager.requestLocationUpdates(
                    p, 
                    minTime, 
                    minDistance,
                    this);
    			ret=true;
    		}
    	started=ret;
    	return ret;
    }
	
    private static Paint createFillPaint() {
		// createColor takes alpha first, so the fill is a faint blue (alpha 48) and the stroke a
		// stronger blue (alpha 160) of width 2.
		return createPaint(graphicFactory.createColor(48, 0, 0, 255), 0, Style.FILL);
	}
    
    
	
	static Paint createPaint(int color, int strokeWidth, Style style) {
		Paint paint = graphicFactory.createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}  
	
	private static Paint createStrokePaint() {
		return createPaint(graphicFactory.createColor(160, 0, 0, 255), 2, Style.STROKE);
	}
	
	/**
	 * Keeps only latitude and longitude; altitude, accuracy and bearing are dropped.
	 */
	public static LatLong toLatLong(Location loc) {
		return new LatLong(loc.getLatitude(), loc.getLongitude());
	}
	
    /**
     * Convenience form: tracking on, LocationManager off, default blue circle paints.
     */
    public LocationOverlay(Context context, MapViewPosition position, Bitmap bitmap,MapFile mapFile) {
    	this(context, position, bitmap, createFillPaint(), createStrokePaint(),true,false,mapFile);
    }
	
	/**
	 * The GPS status listener is always registered here and removed in onDestroy; the Google
	 * client is only built when tracking is true.
	 */
	public LocationOverlay(Context context, MapViewPosition position, Bitmap bitmap,
		    Paint circleFill, Paint circleStroke, boolean tracking,boolean useLocMgr,MapFile mapFile) {

		super();
		
		this.mapFile=mapFile;
		this.tracking=tracking;
		this.useLocationManager=useLocMgr;
		this.c=context;
		filterLocations=true;
		try {
		      listener = (LocationOverlayListener) context;
		} catch (ClassCastException e) {
		      throw new ClassCastException(context.toString() + " must implement LocationOverlayListener");
		}
		
		
		this.mapPosition = position;
		this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Zero offsets centre the bitmap on the position; a null position makes
		// RotatableMarker.draw skip drawing until the first fix.
		this.marker = new RotatableMarker(null, bitmap, 0, 0);
		this.accuracyCircle = new Circle(null, 0, circleFill, circleStroke);
		
		// Without tracking, googleApiClient stays null, so startGoogleUpdates only sets started
		// and stopGoogleUpdates does nothing.
		if (tracking) {
			connectGoogleApi();
		}
		
		// GPS status tracker -- 
		locationManager.addGpsStatusListener(this);
		
	}

	
	
	
	public synchronized void setAutoCenter(boolean enabled) {
		this.autoCenter = enabled;
	}
	
	/**
	 * Applies on the next startProviderUpdates call, not to a registration already made.
	 */
	public void setMinDistance(float dist) {
		minDistance = dist;
	}
	public void setMinTime(long ms) {
		minTime = ms;
	}
	
	
	/**
	 * Gates GPS status processing, accuracy sampling, speed calculation and onGpsInfoChanged
	 * calls.
	 */
	public synchronized void setTrackingEnabled(boolean enabled) {
		trackingEnabled = enabled;
	}
	
	/**
	 * connect is asynchronous; the fused updates are requested later in onConnected. started is
	 * set true even when no client exists.
	 */
	protected void startGoogleUpdates() {
			
			if (googleApiClient != null) {
				if (!googleApiClient.isConnected() && !googleApiClient.isConnecting())
					googleApiClient.connect(); 
			}
			
			started=true;
		}
	  
	/**
	 * Updates are removed before disconnecting, and exceptions from either call are swallowed;
	 * started is cleared whenever a client exists, connected or not.
	 */
	protected void stopGoogleUpdates() {
			
			if (googleApiClient != null) {
				if (googleApiClient.isConnected()) {
					
						try {
							fusedLocationApi.removeLocationUpdates(googleApiClient, this);
							googleApiClient.disconnect();
						}
						catch(Exception e) {}
				}
				started=false;
			}
	}
	/**
	 * The Google client is stopped first, which clears started, so whether the location manager
	 * was started is read before.
	 */
	public synchronized void stopUpdates() {
			
			boolean providersStarted = started;
			stopGoogleUpdates();
			
			if (providersStarted) {
				started = false;
				locationManager.removeUpdates(this);
			}
	}
	
	
	
	/**
     * @param activate Enables automatically re-centering of the map on an update.
     */
    public synchronized boolean enableTracking (boolean activate) {
    	boolean ret;
    	// Google updates are always started first; with useLocationManager, startProviderUpdates
    	// then calls stopUpdates, which clears started and disconnects the client if it is already
    	// connected.
    	startGoogleUpdates();
    	// Returns false only when useLocationManager is set and neither gps nor network is
    	// enabled; centerOnNextFix is then left unchanged.
    	if (this.useLocationManager && !startProviderUpdates())
    		ret=false;
    	else {
    		centerOnNextFix = activate;
    		// Hands the layer's displayModel to the children; RotatableMarker.draw reads the tile
    		// size from it.
    		accuracyCircle.setDisplayModel (displayModel);
    		marker.setDisplayModel (displayModel);
    		ret=true;
    	}
    	return ret;
    }
    
    /**
     * Time decides first: if the fixes are more than a minute apart, the newer one wins. Otherwise
     * accuracy decides. Example: a new fix 30 s newer with accuracy 50 against 20 is less accurate
     * by 30 but not by more than 160, so it wins only if both fixes come from the same provider.
     */
    protected Location chooseBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return newLocation;
        }

        if (newLocation == null) {
        	return currentBestLocation;
        }
        
        // Check whether the new location fix is newer or older
        try {
        	long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        	boolean isSignificantlyNewer = timeDelta > MAX_TIME_DELTA;
        	boolean isSignificantlyOlder = timeDelta < -MAX_TIME_DELTA;
        	boolean isNewer = timeDelta > 0;
	
        	// If it's been more than a minute since the current location, use the new location
        	// because the user has likely moved
        	if (isSignificantlyNewer) {
        		return newLocation;
        		// If the new location is more than a minute older, it must be worse
        	} else if (isSignificantlyOlder) {
        		return currentBestLocation;
        	}
        
        	// Check whether the new location fix is more or less accurate
        	int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        	boolean isLessAccurate = accuracyDelta > 0;
        	boolean isMoreAccurate = accuracyDelta < 0;
        	// Within the one-minute window, a fix more than 160 m worse never replaces the current
        	// one.
        	boolean isSignificantlyLessAccurate = accuracyDelta > 160;
        
        	// Check if the old and new location are from the same provider
        	boolean isFromSameProvider = equalsNullSafe(newLocation.getProvider(), currentBestLocation.getProvider());
        
        	// Determine location quality using a combination of timeliness and accuracy
        	if (isMoreAccurate) {
        		return newLocation;
        	} else if (isNewer && !isLessAccurate) {
        		return newLocation;
        	} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
        		return newLocation;
        	}     
        
        	return currentBestLocation;
        }
        catch(Exception e) {
        	// Any exception while comparing falls back to accepting the new fix.
        	return newLocation;
        }
    }
    
    /**
     * Two null providers compare as equal, so such fixes count as coming from the same provider.
     */
    private boolean equalsNullSafe(String a, String b) {
        if (a == null)
            return b == null;
        else {
        	boolean ret = a.equals(b);
        	return ret;
        }
    }

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		if (!started) {
			return;
		}
		accuracyCircle.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
		marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
		
	}

	/**
	 * The labels are looked up by resource name; if a lookup throws, that label and every later
	 * one stay null, and the method may return null.
	 */
	public String getGpsStatusText() {
		// non-granular status indicator for now
		String disabledStatusText=null;
		String fixStatusText=null;
		String goodStatusText=null;
		String fairStatusText=null;
		String badStatusText=null;
		String unusableStatusText=null;
		
		try {
			disabledStatusText = c.getResources().getString(ResourceLookup.getStringId("gpsinfo_Status_Disabled"));
			fixStatusText = c.getResources().getString(ResourceLookup.getStringId("gpsinfo_Status_Fix"));
			goodStatusText = c.getResources().getString(ResourceLookup.getStringId("gpsinfo_Status_Good"));
			fairStatusText = c.getResources().getString(ResourceLookup.getStringId("gpsinfo_Status_Fair"));
			badStatusText = c.getResources().getString(ResourceLookup.getStringId("gpsinfo_Status_Bad"));
			unusableStatusText = c.getResources().getString(ResourceLookup.getStringId("gpsinfo_Status_Unusable"));
			
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		
		
		// With a fix and either GPS in use or more than 3 satellites in the fix, accuracy picks
		// the label: 10 or less is good, 30 or less is fair, 100 or less is bad, otherwise
		// unusable. An accuracy of 25 gives fair. The accuracy comes from the chosen location,
		// which may be a network or fused fix.
		if (this.gpsFixed) {
			if (this.gpsInUse || this.usedSatelliteCount > 3) {
				if (this.accuracy <= 10f) {
					return goodStatusText;
				}
				else if (this.accuracy <= 30f) {
					return fairStatusText;
				}
				
		
				else if (this.accuracy <= 100f) {
					return badStatusText;
				}
				
				return unusableStatusText;
			}
			else {
				// Fix reported but GPS not recently used and 3 or fewer satellites in the fix.
				return fixStatusText;
			}
		}

		return disabledStatusText;
	}
	
	
	/**
	 * Asks LocationManager directly, independent of the fields this class maintains.
	 */
	public synchronized Location getLastGpsLocation() {
		return locationManager != null ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
	}
	
	public synchronized Location getLastNetworkLocation() {
		return locationManager != null ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
	}
	
	/**
	 * Taken from the chosen location in onLocationChanged, or seeded by onConnected.
	 */
	public synchronized double getLatitude() {
		return latitude;
	}

	public synchronized double getLongitude() {
		return longitude;
	}
	
	
	public synchronized int getSatelliteCount() {
		return satelliteCount;
	}
	
	public synchronized int getUsedSatelliteCount() {
		return usedSatelliteCount;
	}

	/**
	 * Updated only while trackingEnabled is set; otherwise it keeps its last value.
	 */
	public synchronized int getSpeedKmh() {
		return speedKmh;
	}
	
	public synchronized boolean isGpsEnabled() {
		return locationManager == null ? false : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public synchronized boolean isNetworkEnabled() {
		return locationManager == null ? false : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	
	/**
	 * Builds the request and client only when Play Services reports SUCCESS; otherwise
	 * googleApiClient stays null. The request is rebuilt on each call, but an existing client is
	 * reused. Connecting is left to startGoogleUpdates.
	 */
	public void connectGoogleApi() {

		int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
		switch (googlePlayServicesCheck) {
			case ConnectionResult.SUCCESS:
				locationRequest = LocationRequest.create();
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				locationRequest.setInterval(updateInterval);
				locationRequest.setFastestInterval(fastestInterval);
				
				if (googleApiClient == null) {
					// Create an instance of GoogleAPIClient
					googleApiClient = new GoogleApiClient.Builder(c)
						.addApi(LocationServices.API)
						// If the client connects
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.build();
				}
			
				break;
			default:
				break;
		}

	}

	
	@Override
	public void onConnectionSuspended(int what) {  
		 // Tells the listener the client is reconnecting; onConnected clears this state.
		 this.connectionSuspended = true;
		 listener.onConnectionStateChanged(true);
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		if (connectionSuspended) {
			this.connectionSuspended = false;
			listener.onConnectionStateChanged(false);
		}
		
		// Registers this object as both the fused location listener and the result callback;
		// exceptions are swallowed.
		try {
			fusedLocationApi.requestLocationUpdates(
					googleApiClient, locationRequest, this
		        ).setResultCallback(this);
		}
		catch (Exception e) {}

		// get a fast first location
		Location loc = fusedLocationApi.getLastLocation(googleApiClient);

		if (loc != null) {
			currentLocation=loc;
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			fixTime = loc.getTime();
			accuracy = loc.getAccuracy();
			
			lastGoogleLocation = loc;
			fusedAccuracy = lastGoogleLocation.getAccuracy();
			fusedLatitude = lastGoogleLocation.getLatitude();
			fusedLongitude = lastGoogleLocation.getLongitude();
			
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
		// Reports that connecting has stopped; the client is not retried here.
		this.connectionSuspended = false;
		listener.onConnectionStateChanged(false);		
	}
	

	@Override
	public void onDestroy() {

		// Releases the location updates and the GPS status listener that the overlay registered.
		stopUpdates();
		locationManager.removeGpsStatusListener(this);
		marker.onDestroy();
	}
	
	@Override
	public void onGpsStatusChanged(int event) {
		
		// The listener hears about GPS start and stop even when tracking is disabled; everything
		// below requires trackingEnabled.
		if (locationManager != null && ((event == GpsStatus.GPS_EVENT_STARTED) || (event == GpsStatus.GPS_EVENT_STOPPED))  ) {
			listener.onGpsFixChanged();
		}
				
		if (locationManager == null || !this.trackingEnabled) {
			return;
		}

		GpsStatus status = locationManager.getGpsStatus(null);

		switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				this.gpsFixed = true;
				this.gpsInUse = true;
	
			break;
			case GpsStatus.GPS_EVENT_STARTED:
				this.gpsFixed = true;
				this.gpsInUse = false;
			
			break;
			case GpsStatus.GPS_EVENT_STOPPED:
				this.gpsFixed = false;
				this.gpsInUse = false;
			
			break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				this.gpsFixed = true;
				// GPS counts as in use when the last chosen fix is less than 10 s old; for
				// example, a fixTime 12 s back gives false.
				this.gpsInUse = System.currentTimeMillis() - fixTime < 10000;
			
			break;
			default:
				// Other event types return before the satellites are counted, so the counts and
				// onGpsInfoChanged only follow the four handled events.
				return;
		}
		
		int totalSatelliteCount = 0;
		int usedInFixCount = 0;
		// Counts from a GpsStatus snapshot taken before the switch; usedInFix marks satellites in
		// the current fix.
		for (GpsSatellite satellite : status.getSatellites()) {
			totalSatelliteCount++;
			if (satellite.usedInFix())
				usedInFixCount++;
		}
		satelliteCount = totalSatelliteCount;
		usedSatelliteCount = usedInFixCount;
		
		
		listener.onGpsInfoChanged();

		
	}

	@Override
	public void onLocationChanged(Location location) {
	
		if (location == null) {
			return;
		}
		
		// remember the latest fix of each provider
		if ("fused".equalsIgnoreCase(location.getProvider())) {
			fusedLatitude = location.getLatitude();
			fusedLongitude = location.getLongitude();
			if (location.hasAccuracy()) {
				fusedAccuracy = location.getAccuracy();
			}
			else {
				fusedAccuracy = 0;
			}
		}	
		else if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			gpsLatitude = location.getLatitude();
			gpsLongitude = location.getLongitude();
			if (location.hasAccuracy()) {
				gpsAccuracy = location.getAccuracy();
			}
			else {
				gpsAccuracy = 0;
			}
		}
		else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
			networkLatitude = location.getLatitude();
			networkLongitude = location.getLongitude();
			if (location.hasAccuracy()) {
				networkAccuracy = location.getAccuracy();
			}
			else {
				networkAccuracy = 0;
			}
		}
		
		
		// to ensure that we have at least some lat, lon
			if (filterLocations) {
				// The previous location may win, in which case the position and fixTime stay
				// unchanged.
				currentLocation = this.chooseBetterLocation(location,currentLocation);
			}
			else {
				currentLocation=location;
			}
			try {
				
				fixTime = currentLocation.getTime();
				latitude = currentLocation.getLatitude();
				longitude = currentLocation.getLongitude();
				
				if (currentLocation.hasAccuracy()) {
					if (trackingEnabled)
						addAccuracySample(location.getAccuracy());
					accuracy = currentLocation.getAccuracy();
				}
				else
					accuracy = 0;
			}
			catch(Exception e) {
				// if any error with choice, in last resort just force new location
				currentLocation=location;
			}
		
		
		if (this.trackingEnabled) {
			if (currentLocation.hasSpeed()) {
				// Converts m/s to km/h and truncates: 5 m/s gives 18.
				speedKmh = (int) (currentLocation.getSpeed() * 3600f / 1000f);
			}
			else {
				speedKmh = 0;
				
			}
			listener.onGpsInfoChanged();
			
		}
		
		
		// Locks on the same monitor as the synchronized draw, so a frame never sees a half-updated
		// marker or circle.
		synchronized (this) {
			LatLong latLong = toLatLong(currentLocation);
			marker.setLatLong(latLong);
			// The field is set alongside setLatLong because RotatableMarker.draw reads its own
			// latLong, not the Marker position.
			marker.latLong = latLong;

			// Without a bearing, the marker keeps its previous rotation.
			if (currentLocation.hasBearing()) {
					// 45 is rotation bias
					marker.rotation = currentLocation.getBearing() + -45f; 
			}
			
			accuracyCircle.setLatLong(latLong);	
			
			// The radius is the accuracy capped at 40: 12 gives 12, 75 gives 40, and a missing
			// accuracy (0) also gives 40.
			if (currentLocation.getAccuracy() != 0) {
				// the accuracy circle is drawn with a radius of at most 40
				if (currentLocation.getAccuracy() < 40) 
					accuracyCircle.setRadius(currentLocation.getAccuracy());
				else
					accuracyCircle.setRadius(40f);
			}
			else {
				accuracyCircle.setRadius(40);
			}
			
			if (centerOnNextFix || this.autoCenter) {
				// The one-shot flag is cleared even when the animation below is skipped.
				centerOnNextFix = false;
					
				// The map animates only when the fix lies inside the map file's bounds and its
				// accuracy is under 25.
				if (mapFile.getMapFileInfo().boundingBox.contains(latLong) && currentLocation.getAccuracy() < 25f) {	
					mapPosition.animateTo(latLong);		
				}
			}

				
			// without this, the drawn 'cursor circle' is not updated with the moving marker relative to position
			requestRedraw();
		}	
		
		// Called outside the lock, with the chosen location rather than necessarily the incoming
		// one.
		listener.onLocationChanged(currentLocation);
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Re-registers with whichever gps and network providers remain enabled; through
		// stopUpdates this also disconnects a connected Google client.
		startProviderUpdates();
		listener.onProviderDisabled(provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		startProviderUpdates();
		listener.onProviderEnabled(provider);
	}
	
	
	
	@Override
	  public void onStatusChanged(String provider, int status, Bundle extras) {
	    switch (status) {
	        case LocationProvider.AVAILABLE:
	            Log.d("LocationOverlay", "Status Changed: GPS Available");
	              break;
	        case LocationProvider.OUT_OF_SERVICE:
	              Log.d("LocationOverlay", "Location Status Changed: GPS Out of Service");
	              break;
	        case LocationProvider.TEMPORARILY_UNAVAILABLE:
	              Log.d("LocationOverlay", "Location Status Changed: GPS Temporarily Unavailable");
	              break;
	    }
	  }
	
	/**
	 * Keeps the last 10 accuracies and recomputes their mean. The list is never empty after the
	 * add, so the division is always defined; samples of 4, 6 and 8 give 6.
	 */
	private void addAccuracySample (float accuracy) {
		accuracySamples.add (accuracy);
		
		// (We only keep a maximum number of samples)
		if (accuracySamples.size() > maxAccuracySamples) {
			accuracySamples.remove(0);
		}
		
		// (Rebuild our average)
		float accuracySum = 0f;
		
		for (Float a : accuracySamples) {
			accuracySum += a;
		}
		
		averageAccuracy = accuracySum/accuracySamples.size();
	}
	

}
