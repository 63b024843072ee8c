package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Path;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.graphhopper.GraphHopper;

import compat.async.task.BackgroundTask;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Main activity
 * This activity shows the map and connects it with the other parts of the app.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements LocationOverlay.LocationOverlayListener, SharedPreferences.OnSharedPreferenceChangeListener {

	MapView mapView;
	FavoritesStore favoriteStore;
	private GraphHopper graphHopper;
	ArrayList<MapItem> _menuItems;
	List<HistoryEntry> favoriteList;
	ArrayList<HistoryEntry> _filteredItems;
	private Dialog aboutDialog;
	private Dialog consentDialog;
	private TextView longitudeView;
	Marker toPoint;
	ArrayList<Marker> _markers;
	Marker fromPoint;
	private LocationOverlay mapController;
	protected ArrayList<LayerManager> layerManagers = new ArrayList<LayerManager>();
	protected ArrayList<MapView> mapViews = new ArrayList<MapView>();
	int searchLength = 0;
	protected SearchResult config;
	private AlertDialog colorDialog;

	Boolean firstRun;

	List<LatLong> pathPoints;

	Marker centerPoint;
	int _previousProviderId;

	/**
	 * Handles clicks on the entries of the navigation drawer menu
	 * and runs the action that belongs to the clicked entry.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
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
					// Failures while opening the preferences screen are ignored so that a menu tap
					// never ends the activity.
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
			// Every handled entry closes the drawer, including entries 3 and 4 whose exceptions
			// are swallowed, so a failing action still closes the menu.
			drawerLayout.h();
		}
	}

	/**
	 *  Displays OptionsDialog
	 */
	protected void showOptionsDialog() {
		if (consentDialog == null) {
			showGpsDialog();
		}
		// Tracking is switched on each time the options dialog is opened, not only the first time.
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
			// nothing happens when the graph folder does not exist under the app data directory.
			if (graphHopper == null) {
				if (new File(getAppDataDir() + "/graph").exists()) {
					new BackgroundTask<Void, Void, Path>() {
						@Override
						protected void onPostExecute(Path path) {
							// The map is refreshed only if the task was not cancelled, so routing
							// can use the newly loaded graph.
							if (!isCancelled())
								requestRefresh();

						}

						@Override
						protected Path doInBackground(Void... v) {
							GraphHopper gh = new GraphHopper().i();
							gh.x(false);
							gh.t(getAppDataDir() + "/graph");

							Log.i("MainActivity", "found graph " + gh.n().toString() + ", nodes:" + gh.n().S());
							// The field is set from the background thread, so it stays null until
							// loading has finished.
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
		try {
			favoriteList = favoriteStore.getFavorites(this);
			// A null or empty favorites list falls through to the "not found" dialog below; an
			// exception here returns with no dialog at all.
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
					// The filtered list is a separate copy, so clearing it while searching never
					// empties favoriteList itself.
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
													// The position refers to the list shown at the time
													// of the long press, so it points into the current
													// filtered results.
													HistoryEntry item = _filteredItems.get(position);

													favoriteStore.deleteFavorite(MainActivity.this, item);
													if (_filteredItems != null) {
														_filteredItems.clear();
														_filteredItems.trimToSize();
														_filteredItems = null;
													}
													// After a delete the full, reloaded favorites list
													// is shown again, and any search result in view is
													// dropped.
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
							// colorDialog holds this dialog because builder.show() below stores it
							// there, so a tap closes the list before the map moves.
							colorDialog.dismiss();
							HistoryEntry item = _filteredItems.get(position);

							// Zoom level 19 centres the map closely on the chosen favorite.
							MapPosition mapPosition = new MapPosition(new LatLong(item.getLat(), item.getLon()), (byte) 19);

							mapView.getModel().mapViewPosition.setMapPosition(mapPosition);

						}
					});
					input.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

							// The search icon in the hint is removed as soon as the text changes.
							input.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							// The untrimmed length is used here, so leading or trailing spaces
							// still count against the title length.
							searchLength = input.getText().length();
							_filteredItems.clear();
							String searchString = input.getText().toString().trim().toLowerCase();

							int textLength = input.getText().toString().length();
							for (int i = 0; i < favoriteList.size(); i++) {
								// Titles shorter than the typed text cannot contain it and are
								// skipped. Both branches below apply the same case-insensitive
								// substring match, and an empty search keeps every entry.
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
				// The dialog is stored so that the item click listener can dismiss it.
				colorDialog = builder.show();
				return;
			}
		} catch (Exception e) {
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

		final double _currentLatitude = geoPoint.latitude;
		final double _currentLongitude = geoPoint.longitude;
		// 10 m as degrees of longitude at this latitude and as degrees of latitude (earth radius 6378 km)
		double distanceDegree = Math.asin(10.0 / (Math.cos(_currentLatitude * Math.PI / 180.0) * 6.378E06)) * 180.0
				/ Math.PI;
		// The constant equals 10 / 6.378E06, so latDegree ≈ 8.98E-5 degrees: 10 m of latitude, the
		// same at every latitude.
		double latDegree = Math.asin(1.5678896205707118e-06) * 180.0 / Math.PI;
		double latNorth = _currentLatitude + latDegree;
		double latSouth = _currentLatitude - latDegree;
		double lonEast = _currentLongitude + distanceDegree;
		double lonWest = _currentLongitude - distanceDegree;
		String provider = config.provider;
		// The nearby search is done at once on the calling thread, before the dialog is built.
		ArrayList<SearchResult> arList = AddressSearch.findNearby(getAppDataDir(), geoPoint.latitude, geoPoint.longitude, provider, getResources().getConfiguration().locale.getLanguage(), latNorth, latSouth, lonEast, lonWest);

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
		// The nearest found name, if any, fills the title field as a suggestion; with no results
		// the field stays empty.
		if (arList.size() > 0) {
			SearchResult result = arList.get(0);

			titleField.setText(result.name);
		}
		final LinearLayout mylayout = new LinearLayout(this);
		mylayout.setOrientation(LinearLayout.VERTICAL);
		// The icon's tag holds the favorite type as an Integer and is read back when the favorite
		// is saved.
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
		// The colour label is a non-focusable EditText, so it is shown but cannot be edited.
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
							// A blank or whitespace-only title is replaced by the coordinates with
							// three decimals. For example, 48.20821, 16.37382 becomes "48.208,
							// 16.374"; the comma that some locales use as the decimal separator is
							// replaced by a dot.
							if (titleField.getText().toString().trim().length() > 0) {
								favoriteTitle = titleField.getText().toString().trim();
							} else {
								DecimalFormat df = new DecimalFormat("#.000");
								favoriteTitle = df.format(geoPoint.latitude).replace(",", ".") + ", " + df.format(geoPoint.longitude).replace(",", ".");
							}
							fv.setTitle(favoriteTitle);
							fv.setLat(geoPoint.latitude);
							fv.setLon(geoPoint.longitude);
							// The creation time is stored as local time in the form "yyyy-MM-dd
							// HH:mm:ss".
							SimpleDateFormat date_format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date now = new Date();
							String strDate = date_format.format(now);
							fv.setCreated(strDate);
							fv.setType((Integer) img.getTag());

							// The favorite is stored first, and then its marker is added to the
							// layers of the first layer manager, so it shows without reloading.
							favoriteStore.addFavorite(MainActivity.this, fv, config.provider);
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

		// The dialog is shown even if some texts could not be found; those buttons or labels are
		// then left out.
		builder.show();

	}

	protected void openQuickPrefs() {
		Intent navigateOptionsIntent = new Intent(this, QuickPrefsActivity.class);
		startActivity(navigateOptionsIntent);
	}
}
