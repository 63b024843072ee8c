package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.prirerel.mapyourtown.util.AdsEligibility;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements LocationOverlay.LocationOverlayListener, SharedPreferences.OnSharedPreferenceChangeListener  {


	private LocationOverlay mapController;
	protected ArrayList<LayerManager> layerManagers = new ArrayList<LayerManager>();
	protected ArrayList<MapView> mapViews = new ArrayList<MapView>();
	protected TileCache tileCache;
	protected SearchResult config;
	private Dialog consentDialog;
	private Dialog aboutDialog;
	private int layerCount;
	private String cachePath;
	private ArrayList<Favorite> favorites;
	private List<Favorite> favorites2;

	private AlertDialog alertDialog;
	private long lastUpdateTime;
	private float lastBearing;
	private TextView latitudeView;
	private TextView longitudeView;
	private TextView addressView;
	private TextView speedView;
	private TextView elevationView;
	private TextView altitudeView;
	Button exitButton;
	Marker positionMarker;
	Marker targetMarker;
	Marker routeMarker;
	ArrayList<Marker> markers;
	List<LatLong> routePoints;
	MapView mapView;
	int searchLength;
	Boolean optionFlag;
	Boolean stateFlag;

	FavoritesStore favoriteStore;

	private BillingClient billingClient;

	public void actionWarning(View v) {


	}
	protected void showGpsDialog() {

		// A translucent, titleless, cancelable dialog hosts the GPS info layout; its text views
		// are kept in fields so they can be updated while it is open.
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

		// The exit button only dismisses the dialog, so it can be reopened by calling this method
		// again.
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				consentDialog.dismiss();

			}
		});
	}




    protected void clearLayers() {
        // Clear all the layers.
        for (LayerManager layerManager : this.layerManagers) {
            // Removing from the layer list while iterating it relies on the behaviour of the list
            // returned by getLayers; each removed layer is then destroyed.
            for (Layer l : layerManager.getLayers()) {
                layerManager.getLayers().remove(l);
                l.onDestroy();
            }
        }
    }

    protected void clearTileCache() {
        tileCache.purge();
    }

	/**
	 * The returned file is relative to the map cache directory; it is not created here.
	 */
	protected File getCacheFile(String path) {
		return new File(this.getMapCacheDir(), path);
	}
	/**
	 * The store instance is fetched lazily on first use and the directory path is read from it on
	 * every call, so a change to its cacheDir is picked up.
	 */
	public final File getMapCacheDir() {
		if ( favoriteStore == null )
			favoriteStore = FavoritesStore.getInstance(this);
		cachePath =  String.valueOf(favoriteStore.cacheDir);
		File cacheDir = new File(cachePath);
		return cacheDir;
	}

	public void shareText(String subject, String message) {
		try {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			Intent intent;
			try {
				intent = Intent.createChooser(sharingIntent,getResources().getString(ResourceLookup.getStringId("UniversChooser")));
				// NEW_TASK lets the chooser start even when the context is not running in a task;
				// any failure while sharing is swallowed.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent); 
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			} 


		} catch (final Exception e) {
		}

	}

	protected String getActivityName() {
		return this.getClass().getSimpleName();
	}

	protected XmlRenderTheme getRenderTheme() {
		try {
			// An empty relative path with the asset file name loads the theme from assets; any
			// failure falls back to the built-in Osmarender theme.
			return new AssetsRenderTheme(this.getAssets(), "", "renderthemes/osmarender.xml", null);
		} catch (Exception e) {
			// Fall back to the built-in theme.
			return InternalRenderTheme.OSMARENDER;
		}
    }

    /**
     * A fixed factor of 1 means no extra scaling is applied.
     */
    protected float getScaleFactor() {
        return 1;

    }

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
		// "?" is shown when the package's version cannot be read.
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

					WebView wv = new WebView(MainActivity.this);
					wv.loadUrl("http://privacy.example/privacy_policy.html");

					// Links inside the policy page load in the same WebView rather than leaving
					// the dialog.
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

		// When the device is not eligible for ads, the rate, email and privacy buttons are
		// disabled, though their listeners are still attached below.
		if ( !AdsEligibility.isEligibleForAds(this)) {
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

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The store app link is tried first; if starting it throws, the catch opens
					// the same package id on the web store page.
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
				// The support address from resources becomes the mailto recipient and the app name
				// the subject.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", urlString, null));
				intent.putExtra(Intent.EXTRA_SUBJECT, app_name);
				startActivity(Intent.createChooser(intent, "Complete action using"));


			}


		});

		aboutDialog.show();


	}

	protected void showFavorites() {

		try {
			favorites2 = favoriteStore.loadFavorites(this, config.provider);
			// A null or empty result shows a single message dialog and returns without building
			// the list dialog.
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
					// A style id of 0 is passed when the attribute is not found, leaving the list
					// with default styling.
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
				// The previous list is emptied and dropped before a fresh copy of favorites2 is
				// built, so filtering favorites never changes favorites2.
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

										// The position indexes favorites, which after a search
										// holds only the filtered entries, so the item deleted is
										// the one shown at that row.
										final Favorite favorite = favorites.get(position);

										// Remove the markers at the favorite's position from the map.
										for (LayerManager layerManager : MainActivity.this.layerManagers) {
											for (Layer layer : layerManager.getLayers()) {
												if (layer instanceof Marker) {
													final Marker item = (Marker) layer;
													// Markers are matched by exact double equality with
													// the stored favorite coordinates, so only markers
													// placed at exactly those values are removed.
													if (item.getPosition().latitude==favorite.getLat() && item.getPosition().longitude==favorite.getLon() ){
														layerManager.getLayers().remove(layer);
													}
												}
											}
										}
										favoriteStore.removeFavorite(MainActivity.this, favorite, config.provider);

										if ( favorites != null ) {
											favorites.clear();
											favorites.trimToSize();
											favorites = null;
										}
										favorites = new ArrayList<Favorite>();
										// After removal the full list is reloaded from the store,
										// so any search filter is dropped and the list shows every
										// remaining favorite.
										favorites2 = favoriteStore.loadFavorites(MainActivity.this, config.provider);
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


						// alertDialog is assigned only when builder.show() returns at the end of
						// showFavorites, so it is set by the time a row can be clicked.
						alertDialog.dismiss();
						Favorite favorite = favorites.get(position);
						// Zoom level 19 is used for jumping to a favorite; auto-centering is then
						// switched off so location updates do not pull the map away from it.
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
						// The filtered list is rebuilt from favorites2 on every keystroke, so
						// favorites2 must keep holding the full stored set; clearing favorites
						// here is what the adapter shows.
						favorites.clear();
						String searchStr = searchBox.getText().toString().trim().toLowerCase();
						Favorite f;

						// This local shadows the field searchLength; the field keeps the untrimmed
						// length, and so does this value, while searchStr is trimmed.
						int searchLength = searchBox.getText().toString().length();
						for (int i = 0; i < favorites2.size(); i++) {
							f = favorites2.get(i);

							// A title shorter than the typed text cannot contain it, so it is
							// skipped before the substring test; both branches of the test below
							// do the same case-insensitive contains.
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
				// The positive button only closes the dialog; item taps close it too before moving
				// the map.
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
	 * Queries details for one in-app product and, if any are returned, starts the purchase flow
	 * with the first one; an empty or null list ends silently.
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
					// The response code is not checked; only the presence of at least one detail
					// entry decides whether the flow starts.
					if (list == null || list.isEmpty()) {
						return;
					}
					BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
					billingClient.launchBillingFlow(MainActivity.this, flowParams).a();
				}
			});
		} catch (Exception exc) {

		}
	}
}
