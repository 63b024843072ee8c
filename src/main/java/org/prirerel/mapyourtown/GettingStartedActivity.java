package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.prirerel.mapyourtown.util.AdsEligibility;
import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.mapyourtown.util.ResourceLookup.ResourceNotFoundException;
import org.prirerel.mapyourtown.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen. On first launch, or when the bundled maps version differs
 * from the stored one, it copies the bundled maps to storage and shows the
 * progress; otherwise it only waits a short while before going on.
 */
public class GettingStartedActivity extends Activity {

	private FavoritesStore settings;

	private TextView statusText;

	private ProgressBar progressBar;

	private TextView loadingText;

	/**
	 * Written only by the copy thread and read by the progress task on the main thread, hence
	 * volatile.
	 */
	public volatile long bytesCopied;

	private String mapPath;

	private Handler handler = new Handler();

	private TextView versionText;

	/**
	 * Free space on the maps storage in MB; -1 means it is not known, which skips the free-space
	 * check.
	 */
	private float mapSizeMb = -1;

	/**
	 * Expected size of all bundled maps in MB, read from the app_total_map_size resource in bytes;
	 * -1 means it is not known.
	 */
	private float totalSizeMb = -1;

	private Button goButton;

	private final int delayMillis = 3000;

	/**
	 * 1 means the splash goes straight to MainActivity without waiting for the button; 0 means the
	 * button is shown for the user to press.
	 */
	private int proceedToMain = 0;

	private InterstitialAd interstitialAd;

	/** Set by the copy thread when the copy has ended. */
	volatile boolean mapsReady = false;

	private void updateProgress() {
		// Called from a Timer thread, so the view updates are posted to the handler created with
		// the activity on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Percent of the expected total copied so far: 52428800 bytes copied against a
				// total of 100 MB gives 50 MB * 100 / 100 = 50. If totalSizeMb is still -1 the
				// result is negative.
				final int progress = (int) ((bytesCopied / 1048576d) * 100 / totalSizeMb);
				progressBar.setProgress(progress);
				statusText.setText(progress + " / " + 100);
				// Above 93 percent, or once the copy has ended, the copy counts as done; each tick
				// past that point queues another delayed reveal of the button, so several may run.
				if (progress > 93 || mapsReady) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							statusText.setVisibility(View.INVISIBLE);
							loadingText.setVisibility(View.INVISIBLE);
							progressBar.setVisibility(View.INVISIBLE);
							goButton.setVisibility(View.VISIBLE);
						}
					}, 3000);
				}
			}
		});
	}

	private void showPermissionDialog() {
		try {
			String msg = getResources().getString(
					ResourceLookup.getStringId("app_name"))
					+ " "
					+ getResources().getString(
							ResourceLookup
									.getStringId("onboarding_detail_permissions_title"))
					+ "  "
					+ getResources()
							.getString(
									ResourceLookup
											.getStringId("onboarding_detail_permissions_storage_title"))
					+ ". "
					+ getResources().getString(
							ResourceLookup
									.getStringId("onboarding_storage_permissions_message"),
							getResources().getString(
									ResourceLookup
											.getStringId("app_name")));
			AlertDialog.Builder suggestQuit = new AlertDialog.Builder(this)
					.setIcon(ResourceLookup.getCountrySuffixDrawableId("mapof"))
					.setTitle(
							ResourceLookup
									.getStringId("onboarding_storage_permissions_title"))
					.setMessage(msg)
					.setPositiveButton(
							ResourceLookup.getStringId("action_settings"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package",
											GettingStartedActivity.this
													.getPackageName(), null);
									intent.setData(uri);
									// The settings screen is started for a result that calls
									// back with 5555.
									startActivityForResult(intent, 5555);
								}
							})
					.setNegativeButton(
							ResourceLookup.getStringId("dialog_exit"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									GettingStartedActivity.this.finish();
									// Ends the whole process, not just this activity, once the
									// user declines to grant storage access.
									System.exit(0);
								}
							}).setCancelable(false);
			suggestQuit.show();

		} catch (Exception e) {
		}
	}

	/**
	 * Decides between the launch states of the splash screen:<br>
	 * 1. First launch: the first bundled map is not yet on storage.<br>
	 * 2. Maps version change: the stored maps version differs from the
	 * bundled one; stored maps (except the cache) are removed.<br>
	 * 3. Any other launch.<br>
	 * In the first two cases the bundled maps are copied to storage on a
	 * background thread, otherwise the splash is shown for a short delay.
	 **/
	private void startLoading() {

		// get the asset manager
		AssetManager mgr = this.getAssets();

		// Set up the button that opens the map
		try {
			goButton = (Button) this.findViewById(ResourceLookup.getViewId("btnGoMap"));
			loadingText = (TextView) this.findViewById(ResourceLookup.getViewId("textLoading"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		goButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(
						GettingStartedActivity.this, MainActivity.class);
				GettingStartedActivity.this.finish();
				startActivity(intent);
				// The ad is shown after MainActivity is started, so it appears over the map
				// screen.
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});

		if (settings == null) {
			settings = FavoritesStore.getInstance(this);
		}

		if (!settings.adsDisabled) {
			interstitialAd = new InterstitialAd(this);
			try {
				interstitialAd.setAdUnitId(getResources().getString(
						ResourceLookup.getStringId("ad_unit_id")));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			// Each finished load requests the next ad straight away.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					loadAd();
				}
			});

			loadAd();
		} else {
			proceedToMain = 1;
		}
		// Ads that are not eligible, or switched off in the prefs, also make the splash go
		// straight to MainActivity.
		if (!AdsEligibility.isEligible(this)) {
			proceedToMain = 1;
		}
		if (proceedToMain == 0 && isAdsDisabled(this)) {
			proceedToMain = 1;
		}

		boolean isFirstLaunch = false;
		boolean isAppUpdated = false;
		try {
			mapPath = String.valueOf(settings.mapsDir);
			// String.valueOf never returns null, so this check always passes; a null mapsDir turns
			// into the path "null".
			if (mapPath != null) {
				final String[] files = mgr
						.list("maps");
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						final String file = files[i];
						final File mapFile = new File(mapPath, file);
						// The graph folder and the _sea entries are skipped, so only the first
						// other map file decides whether this is a first launch.
						if (file.equals("graph") || file.contains("_sea")) {
							continue;
						}
						// only the first map file is checked
						if (!mapFile.exists()) {
							isFirstLaunch = true;
						}
						// Leaves the loop after the first map file whether it exists or not.
						break;
					}
				}
			}

			if (!isFirstLaunch) {
				String latest_maps_version = null;
				try {
					latest_maps_version = getResources().getString(
							ResourceLookup.getStringId("version_maps"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}

				// A maps version change counts when the bundled version is non-empty and the stored
				// one differs. No stored version counts too: a copy that did not end stores none.
				if (!TextUtils.isEmpty(latest_maps_version)) {
					if (!latest_maps_version.equals(settings.mapsVersion)) {
						isAppUpdated = true;
					}
				}
				if (isAppUpdated) {
					// remove all locally stored maps except the cache directory
					final File localMaps = new File(mapPath);
					// listFiles returns null when the path does not exist or cannot be listed.
					final File[] removeableFiles = localMaps.listFiles();
					if (removeableFiles != null) {
						for (File file : removeableFiles) {
							if (file.isDirectory()
									&& file.getName().equals("cache")) {
								continue;
							}
							deleteRecursively(file);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String appVersion = "?";
		// The wait-and-continue path: no copying, the progress bar is hidden and after delayMillis
		// either the button appears or MainActivity starts.
		if (!isFirstLaunch && !isAppUpdated) {
			try {
				progressBar = (ProgressBar) findViewById(ResourceLookup
						.getViewId("progressBar1"));

				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

				versionText = (TextView) findViewById(ResourceLookup
						.getViewId("about_ver"));

				final ImageView mapOfLogo = (ImageView) findViewById(ResourceLookup
						.getViewId("about_logo_icon"));
				mapOfLogo.setBackgroundResource(ResourceLookup
						.getCountryDrawableId("mapof_about"));
				String pkgName = getPackageName();
				try {
					android.content.pm.PackageInfo pi = getPackageManager()
							.getPackageInfo(pkgName, 0);
					appVersion = pi.versionName;
				} catch (PackageManager.NameNotFoundException ne) {
					ne.printStackTrace();
					// If package is not found, then appVersion will be default
					// "?";
				}
				if (versionText != null) {
					try {
						versionText.setText(getResources().getString(
								ResourceLookup.getStringId("app_version"))
								+ appVersion);
					} catch (Resources.NotFoundException ne) {
						ne.printStackTrace();
					} catch (ResourceNotFoundException e) {
						e.printStackTrace();
					}
				}
			} catch (ResourceNotFoundException e1) {
				e1.printStackTrace();
			}
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.out.println("Going to Profile Data");
					if (proceedToMain == 0) {
						loadingText.setVisibility(View.INVISIBLE);
						goButton.setVisibility(View.VISIBLE);
					} else {
						final Intent intent = new Intent(
								GettingStartedActivity.this, MainActivity.class);
						GettingStartedActivity.this.finish();
						startActivity(intent);
					}
				}
			}, delayMillis);
		} else {
			// versionText here is the view found in onCreate, so the version label is filled on
			// the copy path as well.
			String pkgName = getPackageName();
			try {
				android.content.pm.PackageInfo pi = getPackageManager()
						.getPackageInfo(pkgName, 0);

				appVersion = pi.versionName;
			} catch (PackageManager.NameNotFoundException ne) {
				// If package is not found, then appVersion will be default "?";
				ne.printStackTrace();
			}
			if (versionText != null) {
				try {
					versionText.setText(getResources().getString(
							ResourceLookup.getStringId("app_version"))
							+ appVersion);
				} catch (Resources.NotFoundException ne) {
					ne.printStackTrace();
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
			}
			final GettingStartedActivity _this = this;
			// The copy runs on its own thread so the main thread stays free; every view change
			// from it has to go through the handler.
			Thread copyThread = new Thread() {
				// the thread loads its own settings instance
				private FavoritesStore settings;

				private String mapPath;

				@Override
				public void run() {
					try {
						if (settings == null) {
							settings = FavoritesStore.getInstance(_this);
						}
						// mapPath is joined with "graph" by plain string concatenation below, so
						// it is expected to end with a separator.
						mapPath = String.valueOf(settings.mapsDir);
						final File mapDir = new File(mapPath);
						//get Available space in MegaBytes (1024*1024)
						if (StorageUtil.getAvailableBytes(mapDir) != -1L) {
							mapSizeMb = StorageUtil.getAvailableBytes(mapDir)/1048576f;
						}
						String totalSizeStr;
						try {
							totalSizeStr = getResources().getString(
									ResourceLookup.getStringId("app_total_map_size"));
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
							totalSizeStr = null;
						}
						if (!TextUtils.isEmpty(totalSizeStr)) {
							try {
								//Convert size in bytes to megaBytes ( 1024*1024 )
								totalSizeMb = Float.parseFloat(totalSizeStr)/1048576f;
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}
						final AssetManager mgr = GettingStartedActivity.this.getAssets();
						final String[] files = mgr
								.list("maps");
						final String[] subFiles = mgr
								.list("maps"
										+ File.separator + "graph");
						boolean copyFailed = false;
						if (files != null) {
							// Copying starts only when there is room; if the total is larger than
							// the free space, an exit dialog is shown and nothing is copied.
							if ((mapSizeMb != -1) && (totalSizeMb != -1)
									&& (totalSizeMb > mapSizeMb)) {

								handler.post(new Runnable() {

									public void run() {
										String buildMessage = null;
										String title = null;
										String positiveButton = null;
										try {
											buildMessage = getResources()
													.getString(
															ResourceLookup
																	.getStringId("storage_enough_memory"));
											title = getResources()
													.getString(
															ResourceLookup
																	.getStringId("warning"));
											positiveButton = getResources()
													.getString(
															ResourceLookup
																	.getStringId("exit"));
										} catch (ResourceNotFoundException e) {
											e.printStackTrace();
										}
										AlertDialog.Builder builder = new AlertDialog.Builder(
												GettingStartedActivity.this);
										builder.setMessage(buildMessage);
										builder.setTitle(title);
										builder.setPositiveButton(
												positiveButton,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														GettingStartedActivity.this
																.finish();
													}
												});
										AlertDialog alert = builder.create();
										alert.show();
									}
								});
								// Nothing was copied, so no version is stored and MainActivity is
								// not started.
								return;

							} else {
								// The progress timer runs every second from the start; the tick after
								// the copy has ended shows the button and cancels the timer.
								if (progressBar != null && statusText != null) {
									final Timer progressTimer = new Timer();
									progressTimer.schedule(new TimerTask() {
										@Override
										public void run() {
											boolean copyEnded = mapsReady;
											updateProgress();
											if (copyEnded) {
												progressTimer.cancel();
											}
										}
									}, 0, 1000);
								}
								final File destPathFile = new File(mapPath);
								final File mapDirectory = new File(mapPath
										+ "graph");
								if (!destPathFile.exists()) {
									destPathFile.mkdir();
								}
								if (!mapDirectory.exists()) {
									mapDirectory.mkdirs();
								}
								for (int i = 0; i < files.length; i++) {
									final String file = files[i];
									final File mapFile = new File(mapPath, file);
									// The graph entry is a directory created just above, so its
									// contents are copied from maps/graph instead of being opened
									// as a file.
									if (mapFile.isDirectory()) {
										if (subFiles != null) {
											if (subFiles.length != 0) {
												for (int j = 0; j < subFiles.length; j++) {
													final String subFile = subFiles[j];
													final File entry = new File(
															mapPath
																	+ "graph",
															subFile);
													// Files already on storage are skipped. A copy that
													// fails or is interrupted stores no maps version,
													// so the next launch wipes and copies again.
													if (!entry.exists()) {
														entry.createNewFile();
														if (entry.canWrite()) {
															InputStream in = null;
															OutputStream out = null;
															try {
																in = mgr
																		.open("maps"
																				+ File.separator
																				+ "graph"
																				+ File.separator
																				+ subFile);
																out = new FileOutputStream(
																		entry);
																byte[] buffer = new byte[1024];
																int read;
																while ((read = in
																		.read(buffer)) != -1) {
																	// Each chunk adds to the counter that updateProgress
																	// reads.
																	bytesCopied = bytesCopied
																			+ read;
																	out.write(
																			buffer,
																			0,
																			read);
																}
															} catch (final IOException e) {
																copyFailed = true;
																Log.e("tag",
																		"Failed to copy asset file: "
																				+ file,
																				e);
															} finally {
																// Ensure that
																// the streams
																// are closed
																// even if there's
																// an error
																if (in != null) {
																	try {
																		in.close();
																	} catch (final IOException e) {
																		// ignored
																	}
																}
																if (out != null) {
																	try {
																		out.close();
																	} catch (final IOException e) {
																		// ignored
																	}
																}
															}
														}
													}
												}
											}
										}
									} else {
										if (!mapFile.exists()) {
											mapFile.createNewFile();
											if (mapFile.canWrite()) {

												InputStream in = null;
												OutputStream out = null;
												try {
													in = mgr.open("maps" + File.separator
															+ file);
													out = new FileOutputStream(
															mapFile);
													byte[] buffer = new byte[1024];
													int read;
													while ((read = in
															.read(buffer)) != -1) {
														bytesCopied = bytesCopied
																+ read;
														out.write(buffer, 0,
																read);
													}

												} catch (final IOException e) {
													copyFailed = true;
													Log.e("tag",
															"Failed to copy asset file: "
																	+ file, e);
												} finally {
													// Ensure that the streams
													// are closed even if
													// there's an error
													if (in != null) {
														try {
															in.close();
														} catch (final IOException e) {
															// ignored
														}
													}
													if (out != null) {
														try {
															out.close();
														} catch (final IOException e) {
															// ignored
														}
													}
												}
											}
										}
									}
								}
							}
							// The bundled maps version is stored only when every file was copied,
							// so a file that failed, and any part of it, is copied again next time.
							String latestMapsVersion = null;
							try {
								latestMapsVersion = getResources().getString(
										ResourceLookup.getStringId("version_maps"));
							} catch (ResourceNotFoundException e) {
								e.printStackTrace();
							}
							FavoritesStore store = settings;
							if (!copyFailed) {
								store.mapsVersion = latestMapsVersion;
							}
							store.save(_this);
							mapsReady = true;
							// When the splash goes straight to MainActivity it does so only after
							// the copy ends, and this is a call from the background thread.
							if (proceedToMain == 1) {
								final Intent intent = new Intent(_this,
										MainActivity.class);
								GettingStartedActivity.this.finish();
								startActivity(intent);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			copyThread.start();
		}
	}

	/**
	 * Reads the disabledADS flag in the MYTOWNOFFLINEMAP prefs; false when it is not set.
	 */
	public static boolean isAdsDisabled(final Context context) {
		final SharedPreferences prefs = getPrefs(context);
		final boolean adsDisable = prefs.getBoolean("disabledADS", false);
		return adsDisable;
	}

	public static SharedPreferences getPrefs(final Context context) {
		return context.getSharedPreferences("MYTOWNOFFLINEMAP",
				Context.MODE_PRIVATE);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5555 is the request code the settings screen is started with in showPermissionDialog.
		if (requestCode == 5555) {
			if (PermissionHelper.hasStoragePermission(this)) {
				startLoading();
			} else {
				showPermissionDialog();
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceLookup.getLayoutId("splash_activity"));
		} catch (ResourceNotFoundException e1) {
			e1.printStackTrace();
		}
		try {

			versionText = (TextView) findViewById(ResourceLookup
					.getViewId("about_ver"));

			progressBar = (ProgressBar) findViewById(ResourceLookup
					.getViewId("progressBar1"));

			statusText = (TextView) findViewById(ResourceLookup
					.getViewId("textView1"));
			final ImageView mapOfLogo = (ImageView) findViewById(ResourceLookup
					.getViewId("about_logo_icon"));
			mapOfLogo.setBackgroundResource(ResourceLookup
					.getCountryDrawableId("mapof_about"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		startLoading();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result means the request was cancelled; nothing is done and no dialog is shown.
		if (grantResults.length == 0) {
			return;
		}
		if (PermissionHelper.parseGrantResults(permissions, grantResults).isGranted()) {
			startLoading();
		} else {
			showPermissionDialog();
		}
	}

	/**
	 * Deletes children first, since File.delete removes only empty directories. Failures are
	 * ignored, and listFiles returning null on an unreadable directory would throw.
	 */
	void deleteRecursively(File file) {
		if (file.isDirectory()) {
			File[] entries = file.listFiles();
			for (File child : entries) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	void loadAd() {
		AdRequest adReq = new AdRequest.Builder().build();
		// Called only when interstitialAd was created, that is when ads are not disabled in
		// settings.
		interstitialAd.loadAd(adReq);
	}
}
