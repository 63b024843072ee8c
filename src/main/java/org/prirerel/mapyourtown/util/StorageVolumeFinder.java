/*
 * Builds the list of storage volumes: the primary external storage when mounted, then candidates
 * for a removable card. On KitKat and newer the card root is derived from the app's external files
 * directories. If that yields no readable directory, a fixed series of mount paths is probed, and
 * each one that lists as a directory is added. Every added volume is refreshed with the context
 * first, so its size fields are filled. setContext must be called before getVolumes, which reads
 * string resources through the context.
 */
package org.prirerel.mapyourtown.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class StorageVolumeFinder {
	/**
	 * Set only when primary storage is mounted, so after a call where it is not, it still holds
	 * the volume from an earlier call.
	 */
	private StorageVolume primaryVolume;

	private Context context;
	/**
	 * Created on the first getVolumes and cleared, not replaced, on later calls, so a list
	 * returned earlier is emptied and refilled as well.
	 */
	private ArrayList<StorageVolume> volumes;

	private void addVolume(StorageVolume volume) {
		volumes.add(volume);
	}

	/**
	 * Returns the storage root of the last external files directory whose path
	 * does not contain "emulated", or an empty string if there is none.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String findSecondaryStoragePath(Context context) {
		String path = "";
		String parentPath = "";
		String butLastPathSegment = "";
		// Entries can be null for storage that is not currently available, hence the per-entry
		// null check.
		File [] dirs = context.getExternalFilesDirs(null);
		if(dirs != null && dirs.length>0) {
			for (File dir: dirs) {
				if(dir !=null && !dir.getAbsolutePath().contains("emulated")) {	
					parentPath = dir.getParent();
					// lastIndexOf finds the slash before Android and +1 moves to the A, so the
					// parent /storage/card/Android/data/app gives the segment Android/data/app
					// and, once removed, /storage/card/. Without /Android/data/ the index is -1 +
					// 1 = 0, the segment is the whole parent and the result is empty.
					int hiddenCount = parentPath.lastIndexOf("/Android/data/") + 1;
					butLastPathSegment = parentPath.substring(hiddenCount);	
					String replaced = parentPath.replace(butLastPathSegment, "");
					path = replaced;
				}
			}
		}
		return path;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ArrayList<StorageVolume> getVolumes() {
		if ( volumes == null ) volumes = new ArrayList<StorageVolume>();
		else volumes.clear();
		// primary external storage
		try {
			// Primary storage is added only in the MEDIA_MOUNTED state; a missing label resource
			// throws before the volume is built, so it is skipped rather than added unlabelled.
			String state = Environment.getExternalStorageState();
			if ( state.equals(Environment.MEDIA_MOUNTED) ) {
				primaryVolume = new StorageVolume(context.getResources().getString(ResourceLookup.getStringId("storage_external")), 
						Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator,
						null, null);
				primaryVolume.refresh(context);
				addVolume(primaryVolume);
			}
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}

		// secondary storage

		String label = null;
		try {
			// label stays null if the resource is missing, and every card volume below is then
			// created with a null label.
			label = context.getResources().getString(ResourceLookup.getStringId("storage_card"));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}

		// Only the KitKat branch sets this; when it does, the whole fallback list is skipped.
		boolean found=false;

		// KitKat or newer
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// use our findSecondaryStoragePath method
			String secondary_aFolder;


			// Empty when no non-emulated directory exists or its parent lacks /Android/data/;
			// TextUtils.isEmpty catches both cases.
			secondary_aFolder = findSecondaryStoragePath(context);

			if (!TextUtils.isEmpty(secondary_aFolder)) {
				StorageVolume sd = new StorageVolume(label, secondary_aFolder, "", "");
				// Availability is checked before refresh, so an unreadable card is dropped without
				// its sizes being queried.
				if ( sd.isAvailable() ) {
					sd.refresh(context);
					addVolume(sd);
					found = true;
				}
			}		
		}

		// if not working, carry on test the most common places
		if ( !found ) {
			// found is not set inside these fallback blocks, so every candidate path that lists as
			// a directory is added, possibly several, each with the same label.
			StorageVolume sd = new StorageVolume(label, "/storage/sdcard/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sdcard1/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sdcard2/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/external_sd/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/external_sd1/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/external_sd2/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/ext_sd/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/extSdCard/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sdcard-ext/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sdcard1-ext/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sdcard2-ext/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sd/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sd1/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sd2/", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/sdcard0/external_sdcard", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/mnt/extsdcard", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/mnt/sdcard/external_sd", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/mnt/media_rw/sdcard1", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/removable/microsd", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {	
			StorageVolume sd = new StorageVolume(label, "/mnt/emmc", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/storage/removable/sdcard1", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}			
		if ( !found ) {
			// These /data paths go through the normal listing check, since isAvailable exempts
			// only the exact path /data.
			StorageVolume sd = new StorageVolume(label, "/data/sdext", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/data/sdext2", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/data/sdext3", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/data/sdext4", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}			
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/sdcard1", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			StorageVolume sd = new StorageVolume(label, "/sdcard2", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}
		if ( !found ) {
			// Volumes are appended in probing order, so the list holds the primary volume first,
			// then the card candidates in the order written here.
			StorageVolume sd = new StorageVolume(label, "/storage/microsd", "", "");
			if ( sd.isAvailable() ) {
				sd.refresh(context);
				addVolume(sd);
			}
		}

		// Returns the shared field itself, which is empty if nothing was found.
		return volumes;
	}


}
