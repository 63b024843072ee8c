package org.prirerel.mapyourtown;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, favourites and search history, kept in the MYTOWNOFFLINEMAP preferences
 * that GettingStartedActivity.isAdsDisabled also reads. Favourites are kept per map provider and
 * the history once for all maps, each as a Gson list in the format of the SerializedName keys.
 */
public class FavoritesStore {

    /**
     * There is one instance per process. It is loaded on the first getInstance and never reloaded,
     * so later changes made straight to the preferences are not seen here.
     */
    private static FavoritesStore instance;

    /**
     * The maps folder, ending in a separator. mapsDir and cacheDir name the same folder: the
     * splash copies the maps into mapsDir and the map is read from cacheDir.
     */
    public String storagePath;
    public String mapsDir;
    public String cacheDir;
    public String mapsVersion;
    /**
     * Stored as disabledADS, the key GettingStartedActivity.isAdsDisabled reads.
     */
    public boolean adsDisabled;
    public boolean purchased;
    public boolean rated;
    public boolean disliked;
    public int launchCount;

    private final Gson gson = new Gson();

    public static FavoritesStore getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesStore();
            instance.load(context);
        }
        return instance;
    }

    private void load(Context context) {
        SharedPreferences prefs = GettingStartedActivity.getPrefs(context);
        // The default is the app's folder on the primary volume, the form StorageActivity
        // recognises as that volume.
        storagePath = prefs.getString("storagePath", Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator);
        // Both folders always follow storagePath; setStorage keeps them in step after a change.
        mapsDir = storagePath;
        cacheDir = storagePath;
        mapsVersion = prefs.getString("mapsVersion", null);
        adsDisabled = prefs.getBoolean("disabledADS", false);
        purchased = prefs.getBoolean("purchased", false);
        rated = prefs.getBoolean("rated", false);
        disliked = prefs.getBoolean("disliked", false);
        launchCount = prefs.getInt("launchCount", 0);
    }

    public void save(Context context) {
        // All fields are written together. commit writes before returning. A null mapsVersion
        // removes the key, so load reads null again.
        GettingStartedActivity.getPrefs(context).edit()
                .putString("storagePath", storagePath)
                .putString("mapsVersion", mapsVersion)
                .putBoolean("disabledADS", adsDisabled)
                .putBoolean("purchased", purchased)
                .putBoolean("rated", rated)
                .putBoolean("disliked", disliked)
                .putInt("launchCount", launchCount)
                .commit();
    }

    /**
     * Makes the maps folder follow a new storagePath and stores it.
     */
    public void setStorage(Context context) {
        mapsDir = storagePath;
        cacheDir = storagePath;
        save(context);
    }

    /**
     * The list stored as JSON under the key, or an empty one.
     */
    private <T> List<T> readList(Context context, String key, TypeToken<ArrayList<T>> type) {
        String json = GettingStartedActivity.getPrefs(context).getString(key, null);
        if (json == null) {
            return new ArrayList<T>();
        }
        return gson.fromJson(json, type.getType());
    }

    private void writeList(Context context, String key, List<?> list) {
        // Each write replaces the whole list. Read, change and write are separate steps, so two
        // calls at once can lose one change.
        GettingStartedActivity.getPrefs(context).edit().putString(key, gson.toJson(list)).commit();
    }

    public List<Favorite> getFavorites(Context context, String provider) {
        // There is one key per map, for example "favorites_tallowmere".
        return readList(context, "favorites_" + provider, new TypeToken<ArrayList<Favorite>>() {});
    }

    public void saveFavorite(Context context, Favorite favorite, String provider) {
        List<Favorite> favorites = getFavorites(context, provider);
        // Nothing stops duplicates; saving the same favourite twice stores it twice.
        favorites.add(favorite);
        writeList(context, "favorites_" + provider, favorites);
    }

    /**
     * Favourites are equal by their created time, so the old one is found by it and replaced in
     * place.
     */
    public void updateFavorite(Context context, Favorite changed, Favorite old, String provider) {
        List<Favorite> favorites = getFavorites(context, provider);
        int index = favorites.indexOf(old);
        if (index != -1) {
            favorites.set(index, changed);
            writeList(context, "favorites_" + provider, favorites);
        }
    }

    public void deleteFavorite(Context context, Favorite favorite, String provider) {
        List<Favorite> favorites = getFavorites(context, provider);
        // Only the first equal entry goes, and the list is rewritten even when nothing matched.
        favorites.remove(favorite);
        writeList(context, "favorites_" + provider, favorites);
    }

    /**
     * The search history, one list for all maps.
     */
    public List<HistoryEntry> getFavorites(Context context) {
        return readList(context, "history", new TypeToken<ArrayList<HistoryEntry>>() {});
    }

    public void saveHistory(Context context, HistoryEntry entry) {
        // This overload, without a provider, reads the history list.
        List<HistoryEntry> history = getFavorites(context);
        history.add(entry);
        writeList(context, "history", history);
    }

    /**
     * Taking a HistoryEntry, this overload removes from the history, not from a map's favourites.
     */
    public void deleteFavorite(Context context, HistoryEntry entry) {
        List<HistoryEntry> history = getFavorites(context);
        history.remove(entry);
        writeList(context, "history", history);
    }
}
