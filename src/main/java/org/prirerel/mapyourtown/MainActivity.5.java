package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.prirerel.mapyourtown.map.TravelMode;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.util.MapViewPositionObserver;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileInfo;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements LocationOverlay.LocationOverlayListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	MapView mapView;
	private double latitude;
	private double longitude;
	private boolean gpsProvider;
	private boolean billingReady;
	private MapPosition initialPosition;
	private String currentMapName;
	MultiMapDataStore dataStore;
	protected TileCache tileCache;
	protected ArrayList<LayerManager> layerManagers = new ArrayList<LayerManager>();
	protected ArrayList<MapViewPosition> mapPositions = new ArrayList<MapViewPosition>();
	protected ArrayList<MapView> mapViews = new ArrayList<MapView>();
	FavoritesStore favoriteStore;
	ArrayList<MapItem> mapItems;
	protected SearchResult config;
	ImageView zoomInButton;
	ImageView zoomOutButton;
	SearchResult firstMapDescriptor;
	Bitmap balloonBitmap;
	private ActionBar actionBar;
	MapViewPositionObserver positionObserver;
	private MapFile mapFile;

	SearchResult tempRoute;
	private GraphHopper graphHopper;
	List<LatLong> routePoints;
	Polyline routePolyline;
	Marker positionMarker;
	private LatLong destinationLatLong;

	private int layerCount;
	protected TileRendererLayer tileRendererLayer;
	TravelMode routeOptions;
	SearchResult endRoute;
	private LatLong endPoint;
	Polyline altRoutePolyline;
	PathWrapper bestPath;
	private LocationOverlay mapController;

	Marker endMarker;
	Polyline highlightLine;
	double measureDistance;
	Marker destinationMarker;
	boolean measuring;
	Marker currentMarker;
	int counter;
	private AlertDialog alertDialog;
	CheckBox dontWarnCheckBox;
	ArrayList<Marker> markers;
	Boolean flagP;
	Boolean flagR;

	public void calculateRoute(final double fromLat, final double fromLon, final double toLat,
			final double toLon) {
		try {

			Log.i("MainActivity", "calculating path ...");

			new AsyncTask<Void, Void, PathWrapper>() {

				@Override
				protected PathWrapper doInBackground(Void... v) {
					// The route is computed off the UI thread; only onPostExecute touches layers
					// and views, so map layers must not be changed from doInBackground.
					GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).h("dijkstrabi");
					req.c().j("instructions", "true");
					req.i(new Locale(MainActivity.this.getResources().getConfiguration().locale.getLanguage()));
					req.j(routeOptions.label);
					GHResponse resp = graphHopper.w(req);
					// A response with errors yields null, which onPostExecute treats as "no
					// route": it clears the overlays and shows the cannot-build message.
					if (resp.f()) {
						return null;
					}
					return resp.d();
				}

				@Override
				protected void onPostExecute(final PathWrapper resp) {
					if (resp != null) {
						if (resp.i()) {
							return;
						}
						// The dashed line is added before the solid route line, so the solid line
						// is drawn on top of it.
						Polyline wayLine = createDashedPolyline(resp);
						altRoutePolyline = wayLine;
						mapView.getLayerManager().getLayers().add(altRoutePolyline);
						Polyline bestWayLine = createRoutePolyline(resp);
						routePolyline = bestWayLine;
						mapView.getLayerManager().getLayers().add(routePolyline);
						markers = buildInstructionMarkers(resp);
						// Instruction markers go to the first layer manager, which is the one for
						// mapView since setupMapView adds mapView first.
						if (markers.size() > 0)
							for (int i = 0; i < markers.size(); i++)
								layerManagers.get(0).getLayers().add(markers.get(i));
						bestPath = resp;
						if (currentMarker != null) {
							layerManagers.get(0).getLayers().remove(currentMarker);
						}
						// Both targets are cleared on success and on failure, so a later route
						// request must set them again.
						destinationLatLong = null;
						endPoint = null;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
						// The disclaimer shows until the user ticks the checkbox; the preference
						// then stays false and the dialog is never shown again.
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
									// The checkbox is null when the layout resource could not be
									// found, and the dialog then has no view; Ok then changes
									// nothing.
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
							// The path distance is in metres; dividing by 1000 gives kilometres to
							// three decimals, e.g. 12345.6 m shows as "12.346".
							summary.append(df.format(resp.e() / 1000.0));
							summary.append(" ");
							summary.append(getResources().getString(ResourceLookup.getStringId("kilometer_value")));
							Toast.makeText(MainActivity.this, summary.toString(), Toast.LENGTH_LONG).show();

						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}

					} else {
						destinationLatLong = null;
						endPoint = null;
						MainActivity.this.clearOverlays();
						try {
							// This passes the resource id itself, so Toast resolves it as a string
							// resource.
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
	 * Rebuilds the map from scratch: layers and tile cache are cleared first, then the first map
	 * descriptor found is loaded. An empty descriptor list throws here and ends up as a toast from
	 * the outer catch.
	 */
	protected void initializeMap() {
		try {
			if (favoriteStore == null) {
				this.favoriteStore = FavoritesStore.getInstance(this);
			}
			SearchResult cf;
			ArrayList<SearchResult> mapDescriptors = AddressSearch.listMapDescriptors(getMapDirectory(),
					TownMapApplication.getAppPackageName());
			// Only descriptor 0 is rendered, although layerCount records how many exist.
			layerCount = mapDescriptors.size();
			config = null;
			tileRendererLayer = null;
			clearLayers();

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
			// The map file name is the descriptor's provider plus ".map"; the same provider later
			// keys favorites and the restored position.
			mapFile = new MapFile(this.getCacheFile(mapDescriptors.get(0).provider + ".map"));
			dataStore.addMapDataStore(mapFile, false, false);
			cf = mapDescriptors.get(0);
			config = cf;
			this.tileRendererLayer = createRenderLayer(this.tileCache,
					this.mapPositions.get(0), dataStore, this.getRenderTheme(), false,
					true);
			this.layerManagers.get(0).getLayers().add(this.tileRendererLayer);
			// The bounding box read here decides below whether to center on the device location or
			// on the map file.
			mapFileInfo = mapFile.getMapFileInfo();
			loadFavoriteMarkers();
			refreshRoute();
			if (PermissionHelper.hasLocationPermission(MainActivity.this)) {
				// The location overlay is created only with location permission; without it,
				// mapController stays as it was and latitude keeps its previous value.
				mapController = new LocationOverlay(this, this.mapPositions.get(0), markerBitmap,mapFile);
				// A zero distance and time ask for every update, with no throttling.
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
				// A network location, when present, wins over the GPS fix; the GPS fix is only a
				// fallback.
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
			// A latitude of exactly 0 is taken as "no location known", so a real position on the
			// equator is treated the same way.
			if (latitude != 0) {
				LatLong gpsLoc = new LatLong(latitude, longitude);
				// A location outside the map file does not move the map there; the map is fitted
				// to the file instead.
				if (mapFileInfo.boundingBox.contains(gpsLoc)) {
					// A pending initialPosition takes precedence over the device location; it is
					// applied further down.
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
			// The scale bar is hidden here even though setupMapView turned it on.
			this.mapView.getMapScaleBar().setVisible(false);
			boolean showZoomControls = prefs.getBoolean("is_showzoombuttons", true);
			if (!showZoomControls) {
				zoomInButton.setVisibility(View.INVISIBLE);
				zoomOutButton.setVisibility(View.INVISIBLE);
			} else {
				zoomInButton.setVisibility(View.VISIBLE);
				zoomOutButton.setVisibility(View.VISIBLE);
			}
			// Zoom level 6 is the smallest allowed zoom.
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
			// The text size is stored as a string preference; a value that does not parse throws
			// and is reported by the outer catch.
			Float textMapSize = Float.valueOf(prefs.getString("settextmapsize_vector", "1.0"));
			// This compares a boxed Float with a float, so it unboxes and compares by value.
			if (textMapSize != DisplayModel.getDefaultUserScaleFactor()) {
				tileRendererLayer.setTextScale(textMapSize);
			}
			if (initialPosition != null) {
				// The saved position is only restored when it belongs to the same map; it is
				// discarded in either case so it is used at most once.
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
			// The routing graph is loaded last, after the map file and layers are in place.
			loadGraph();
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	protected void collectViewPositions() {
		for (MapView mapView : this.mapViews) {
			this.mapPositions.add(mapView.getModel().mapViewPosition);
		}
	}

	protected void setupMapView() {
		this.mapView.setClickable(true);
		this.mapView.getMapScaleBar().setVisible(true);
		this.mapView.setBuiltInZoomControls(false);
		this.mapViews.add(this.mapView);
		// The observer watches the view's own position and reports each zoom change to the status
		// display.
		this.positionObserver = new MapViewPositionObserver(this.mapView.getModel().mapViewPosition,
				this.mapView.getModel().mapViewPosition) {

			@Override
			public void onChange() {
				MainActivity.this.showStatus(mapView.getModel().mapViewPosition.getZoomLevel());
			}
		};
	}

	protected void configureWindow() {
		// Fullscreen is always set; the action bar is then hidden where possible, and any failure
		// is ignored.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			actionBar = getSupportActionBar();

			if (android.os.Build.VERSION.SDK_INT >= 19) {
				if (actionBar == null) {
					return;
				}
				actionBar.k();
			} else if (android.os.Build.VERSION.SDK_INT <= 11) {
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				if (actionBar == null) {
					return;
				}
				actionBar.k();
			} else {
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Resets measurement mode: removes its line and markers, shows the measure button again and
	 * zeroes the distance.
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
	 * Redraws favorites for the current map's provider: existing markers are removed first so that
	 * repeated calls do not add duplicates.
	 */
	public void loadFavoriteMarkers() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("is_showfavorites", true)) {
			return;
		} else {
			// Markers are removed while the layer list is iterated.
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
						// Type 0 is treated as type 1, the default marker.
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
		// The cache is sized from the first map view's tile size and overdraw factor, so
		// setupMapView must have added a view before this is called.
		this.tileCache = AndroidUtil.createTileCache(this, this.getActivityName(),
				this.mapViews.get(0).getModel().displayModel.getTileSize(), this.getScaleFactor(),
				this.mapViews.get(0).getModel().frameBufferModel.getOverdrawFactor(), true);
	}

	/**
	 * Shows the coordinate search dialog.
	 */

	public void showCoordinateSearch() {
		String msg = null;
		try {
			msg = this.getResources().getString(ResourceLookup.getStringId("coords_search"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		LayoutInflater inflater = this.getLayoutInflater();
		try {
			DecimalFormat df = new DecimalFormat("#.#####");
			// Commas are replaced by dots so that locales with a decimal comma produce text that
			// Double.valueOf can parse.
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
								// Text that Double.valueOf cannot parse throws, and the catch
								// below shows "Incorrect coordinates!".
								MapPosition coordinateMapPosition = new MapPosition(
										new LatLong(Double.valueOf(latitudeEdit.getText().toString()),
												Double.valueOf(longitudeEdit.getText().toString())),
										(byte) 19);
								BoundingBox boundingBox = tileRendererLayer.getMapDataStore().boundingBox();
								// Coordinates outside the loaded map data are rejected with a
								// toast, and the map does not move.
								if (!boundingBox.contains(coordinateMapPosition.latLong)) {
									Toast.makeText(getBaseContext(), ResourceLookup.getStringId("outsideLocation1"),
											Toast.LENGTH_LONG).show();
								} else {
									mapView.getModel().mapViewPosition.setMapPosition(coordinateMapPosition);
									TextView textLabel = new TextView(MainActivity.this);
									try {
										BalloonRenderer.applyBackground(textLabel, MainActivity.this.getResources()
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
									balloonBitmap = BalloonRenderer.createBitmap(MainActivity.this, textLabel);
									// The bitmap's reference count is incremented because the
									// marker keeps the bitmap after this method returns.
									balloonBitmap.incrementRefCount();
									Marker position = new Marker(coordinateMapPosition.latLong, balloonBitmap, 0,
											-balloonBitmap.getHeight() / 2) {
										@Override
										public boolean onLongPress(LatLong latLong, Point viewPosition,
												Point tapPoint) {
											if (contains(viewPosition, tapPoint)) {
											} else {
												return false;
											}
											return true;
										}

										@Override
										public boolean onTap(LatLong tapLatLong, Point viewPosition, Point tapPoint) {
											// Tapping the balloon removes it; returning false lets
											// other layers still receive the tap.
											if (contains(viewPosition, tapPoint)) {
												layerManagers.get(0).getLayers().remove(this);
											}
											return false;
										}

									};
									layerManagers.get(0).getLayers().add(position);
									if (mapController != null) {
										// Auto-centering is turned off so that the next location
										// update does not pull the map away from the searched
										// position.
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
}
