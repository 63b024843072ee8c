/*
 * Lets the user pick a storage volume for the app's map data and moves the existing map files onto
 * it. onCreate measures the current storage folder with directorySize, fills a sticky-header list
 * with StorageAdapter volumes, and on a tap chooses one of three outcomes: the volume already
 * holds the current path, it has more free bytes than the current data, or it lacks space. In the
 * move case a confirmation dialog starts a background thread that creates the app's Android/data
 * folder on the volume, saves the new path through FavoritesStore, and moves .map and .smdb files
 * and the graph subfolder's files with moveFile. The thread then posts MoveTaskDone back to the UI
 * thread, and the message shown through showMessage finishes the activity when its button is
 * pressed.
 */
package org.prirerel.mapyourtown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.prirerel.mapyourtown.util.ResourceLookup;
import org.prirerel.mapyourtown.util.StorageAdapter;
import org.prirerel.mapyourtown.util.StorageVolume;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StorageActivity
        extends Activity {
    StickyListHeadersListView listView;
    FavoritesStore storage;
    /**
     * Byte total of everything under the storage path, measured once in onCreate and compared
     * against each volume's free bytes.
     */
    long currentSize = 0;
    /**
     * Created on the UI thread when a move is confirmed and dismissed by MoveTaskDone, also on the
     * UI thread.
     */
    ProgressDialog progressDialog;

    /**
     * Static so the nested listeners can call it with the outer activity; because the only button
     * finishes that activity, every message shown here ends the screen.
     */
    static void showMessage(StorageActivity activity, String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setMessage(message);
        String action = null;
        try {
            // If the lookup fails the button keeps a null label, but the dialog is still shown.
            action = activity.getResources().getString(ResourceLookup.getStringId("ok"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        ab.setNeutralButton(action, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        ab.create().show();
    }

    /**
     * The path is joined by plain concatenation, so folder must end with a separator; failures are
     * logged and the result of delete is ignored.
     */
    final void deleteFile(String folder, String fileNameSrc) {
        try {
            File currentFile = new File(folder + fileNameSrc);
            currentFile.delete();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Sums file lengths recursively. A folder that does not exist or cannot be listed counts as 0.
     */
    private static long directorySize(File folder) {
        long length = 0;
        if (folder.exists()) {
            File[] files = folder.listFiles();
            // listFiles returns null when the path is not a listable directory, so that case adds
            // nothing; e.g. a.map of 100 bytes plus a graph folder holding two 50-byte files gives
            // 200.
            for (int i = 0; files != null && i < files.length; ++i) {
                length += files[i].isDirectory() ? directorySize(files[i]) : files[i].length();
            }
            return length;
        }
        return length;
    }

    /**
     * Copies folder+fileNameSrc to fileNameDest+fileNameSrc, then deletes the source, so both
     * folder strings need a trailing separator.
     */
    final void moveFile(String folder, String fileNameSrc, String fileNameDest) {
        try {
            // fileNameDest is treated as a directory and created with its parents before the
            // output stream opens, since FileOutputStream does not create folders.
            File folder2 = new File(fileNameDest);
            if (!folder2.exists()) {
                folder2.mkdirs();
            }
            InputStream reader = new FileInputStream(folder + fileNameSrc);
            FileOutputStream out = new FileOutputStream(fileNameDest + fileNameSrc);
            byte[] buffer = new byte[1024];
            int read = reader.read(buffer);
            // read returns -1 at end of stream, and only the count actually read is written, so a
            // short last chunk is not padded.
            while (read != -1) {
                out.write(buffer, 0, read);
                read = reader.read(buffer);
            }
            reader.close();
            out.flush();
            out.close();
            // The source is removed only after the whole copy finished; any earlier exception
            // jumps to the log and leaves the source in place.
            File currentFile = new File(folder + fileNameSrc);
            currentFile.delete();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setContentView(ResourceLookup.getLayoutId("activity_selectstorage"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // storagePath here is shared state; the move thread overwrites it and MoveTaskDone reads
        // it back for its message.
        this.storage = FavoritesStore.getInstance(this);
        final String storagePath = this.storage.storagePath;
        final File currentDir = new File(storagePath);
        // Measured once, so files added later while the screen is open are not counted.
        this.currentSize = StorageActivity.directorySize(currentDir);
        try {
            this.listView = (StickyListHeadersListView) this.findViewById(ResourceLookup.getViewId("oamStorageList"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        StorageAdapter sa = new StorageAdapter(this, storagePath);
        this.listView.setAdapter(sa);
        // 1 is the single-choice mode of the list.
        this.listView.setChoiceMode(1);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                final StorageActivity context = StorageActivity.this;
                final StorageVolume vol = (StorageVolume) context.listView.getItemAtPosition(pos);
                // A substring test: volume path "/storage/sdcard1/" matches a current path of
                // "/storage/sdcard1/Android/data/pkg/", so that volume counts as already in use.
                if (storagePath.contains(vol.path)) {
                    try {
                        StorageActivity.showMessage(context, StorageActivity.this.getResources().getString(ResourceLookup.getStringId("storage_already_set")));
                    } catch (ResourceLookup.ResourceNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (vol.freeBytes > StorageActivity.this.currentSize) {
                    AlertDialog.Builder movefileAlertDialog = new AlertDialog.Builder(context);
                    String string = null;
                    String string2 = null;
                    String ok = null;
                    try {
                        string = context.getResources().getString(ResourceLookup.getStringId("storage_move_file"));
                        string2 = context.getResources().getString(ResourceLookup.getStringId("warning"));
                        ok = context.getResources().getString(ResourceLookup.getStringId("ok"));
                    } catch (ResourceLookup.ResourceNotFoundException e) {
                        e.printStackTrace();
                    }
                    movefileAlertDialog.setMessage(string);
                    movefileAlertDialog.setTitle(string2);
                    movefileAlertDialog.setNeutralButton(ok, new DialogInterface.OnClickListener() {

                        public final void onClick(DialogInterface dialog, int which) {
                            StorageActivity.this.progressDialog = new ProgressDialog(context);
                            // Not cancelable, so the user cannot dismiss it while the thread is
                            // still moving files.
                            StorageActivity.this.progressDialog.setCancelable(false);
                            try {
                                StorageActivity.this.progressDialog.setMessage(StorageActivity.this.getResources().getString(ResourceLookup.getStringId("moving_maps")));
                            } catch (ResourceLookup.ResourceNotFoundException e) {
                                e.printStackTrace();
                            }
                            StorageActivity.this.progressDialog.show();
                            // File work runs off the UI thread; every UI change from it goes back
                            // through runOnUiThread.
                            new Thread(new Runnable() {

                                public void run() {
                                    // vol.path is concatenated directly, so it must end with a
                                    // separator; the result ends with one so later concatenations
                                    // in moveFile form valid paths.
                                    String newMapPath = vol.path + "Android" + File.separator + "data" + File.separator + TownMapApplication.getAppPackageName() + File.separator;
                                    File dir = new File(newMapPath);
                                    // foundStorage turns false only when the app folder had to be
                                    // created here.
                                    boolean foundStorage = true;
                                    if (!dir.exists() || !dir.isDirectory()) {
                                        foundStorage = false;
                                        dir.mkdirs();
                                    }
                                    if (!foundStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !TownMapApplication.isWritableDir(dir) && TownMapApplication.getExternalFilesDirsCompat(context).length > 0) {
                                        TownMapApplication.isWritableDir(dir);
                                    }
                                    // If the folder still is not a directory (or, on KitKat and
                                    // later, not writable), the thread stops before changing the
                                    // stored path but still posts MoveTaskDone so the progress
                                    // dialog closes.
                                    if (!(dir.exists() && dir.isDirectory() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TownMapApplication.isWritableDir(dir))) {
                                        StorageActivity.this.runOnUiThread(new MoveTaskDone(this));
                                        return;
                                    }
                                    // The new path is saved before any file is moved.
                                    StorageActivity.this.storage.storagePath = newMapPath;
                                    StorageActivity.this.storage.setStorage(context);
                                    if (currentDir.exists() && currentDir.isDirectory() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TownMapApplication.isWritableDir(currentDir)) {
                                        ArrayList<File> fileList = new ArrayList<File>();
                                        ArrayList<File> graphList = new ArrayList<File>();
                                        // Only top-level entries are scanned: among directories
                                        // only "graph" is handled, and among files only names
                                        // ending in .map or .smdb are collected; anything else
                                        // stays behind.
                                        for (File file : currentDir.listFiles()) {
                                            if (file.isDirectory()) {
                                                if (!file.getName().equals("graph")) continue;
                                                File newSubDir = new File(newMapPath + "graph");
                                                if (!newSubDir.exists()) {
                                                    newSubDir.mkdirs();
                                                }
                                                // Entries of graph are collected one level deep,
                                                // without recursing into nested folders.
                                                for (File graphFile : file.listFiles()) {
                                                    graphList.add(graphFile);
                                                }
                                                continue;
                                            }
                                            if (!file.getName().endsWith(".map")) {
                                                if (!file.getName().endsWith(".smdb")) continue;
                                            }
                                            fileList.add(file);
                                        }
                                        Iterator<File> fileIterator = fileList.iterator();
                                        while (fileIterator.hasNext()) {
                                            File f1 = fileIterator.next();
                                            // storagePath is used as the source folder, relying on
                                            // it ending with a separator.
                                            StorageActivity.this.moveFile(storagePath, f1.getName(), newMapPath);
                                        }
                                        Iterator<File> graphIterator = graphList.iterator();
                                        while (graphIterator.hasNext()) {
                                            File f12 = graphIterator.next();
                                            StorageActivity.this.moveFile(storagePath + File.separator + "graph" + File.separator, f12.getName(), newMapPath + File.separator + "graph" + File.separator);
                                        }
                                        // Both iterators are already used up here, so these loops never run.
                                        while (fileIterator.hasNext()) {
                                            File f1 = fileIterator.next();
                                            StorageActivity.this.deleteFile(storagePath, f1.getName());
                                        }
                                        while (graphIterator.hasNext()) {
                                            File f12 = graphIterator.next();
                                            StorageActivity.this.deleteFile(storagePath + File.separator + "graph" + File.separator, f12.getName());
                                        }
                                    }
                                    // Posted only after every collected file has gone through
                                    // moveFile.
                                    StorageActivity.this.runOnUiThread(new MoveTaskDone(this));
                                }
                            }).start();
                        }
                    });
                    String cancel = null;
                    try {
                        cancel = StorageActivity.this.getResources().getString(ResourceLookup.getStringId("cancel"));
                    } catch (ResourceLookup.ResourceNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The cancel label sits on the positive button slot; its listener only closes
                    // the dialog.
                    movefileAlertDialog.setPositiveButton(cancel, new CancelListener(this, context));
                    movefileAlertDialog.create().show();
                } else {
                    // Reached when the volume's free bytes do not exceed currentSize.
                    String string = null;
                    try {
                        string = context.getResources().getString(ResourceLookup.getStringId("storage_enough_memory"));
                    } catch (ResourceLookup.ResourceNotFoundException e) {
                        e.printStackTrace();
                    }
                    StorageActivity.showMessage(context, string);
                }
            }
        });
    }

    /**
     * Runs on the UI thread when the move ends: closes the progress dialog and tells the user
     * where the maps are now, which also ends the screen.
     */
    class MoveTaskDone implements Runnable {

        MoveTaskDone(Runnable task) {
        }

        public void run() {
            // Safe to dismiss here because this runs only after the confirmation click created the
            // dialog.
            StorageActivity.this.progressDialog.dismiss();
            String message = null;
            try {
                // After a successful move storagePath already holds the new folder, so that is the
                // path reported.
                message = StorageActivity.this.getResources().getString(ResourceLookup.getStringId("storage_move_done"), StorageActivity.this.storage.storagePath);
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            StorageActivity.showMessage(StorageActivity.this, message);
        }
    }

    /**
     * The cancel button of the move dialog: closes it and moves nothing.
     */
    class CancelListener implements DialogInterface.OnClickListener {

        CancelListener(AdapterView.OnItemClickListener listener, Context context) {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
