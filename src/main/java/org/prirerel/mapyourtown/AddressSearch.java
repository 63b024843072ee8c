package org.prirerel.mapyourtown;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads the search data shipped with each map, the SQLite file <maps folder>/<provider>.smdb
 * (tables towns, streets, houses, places, place_names).
 */
class AddressSearch {

    /**
     * One descriptor per <provider>.map in the folder: the first town of its search data, with
     * provider set to the map's base name.
     */
    static ArrayList<SearchResult> listMapDescriptors(File dir, String packageName) {
        ArrayList<SearchResult> descriptors = new ArrayList<SearchResult>();
        File[] files = dir.listFiles();
        // A folder that does not exist yet means no maps are installed.
        if (files == null) return descriptors;
        // listFiles returns no set order; sorting lists the maps by file name.
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".map")) continue;
            // This strips ".map" (4 characters): "tallowmere.map" gives provider "tallowmere".
            String provider = file.getName().substring(0, file.getName().length() - 4);
            // The .smdb beside each .map must hold at least one town, as get(0) needs a row.
            descriptors.add(query(dir, provider, "SELECT id, name, lat, lon FROM towns ORDER BY id LIMIT 1").get(0));
        }
        return descriptors;
    }

    /**
     * Towns, the streets of town parent or the houses of street parent, filtered by query as limit
     * says. A result's timestamp is its record id, the parent of the next level.
     */
    static ArrayList<SearchResult> search(Context context, File dir, String provider, AddressLevel level,
                                          ResultLimit limit, long parent, String query) {
        // First50 and ByOneLetter match from the start of the name ("ch" gives "ch%"), and All
        // matches anywhere ("%ch%"). SQLite's LIKE ignores ASCII case, so "l" finds "Lane 01".
        String pattern = (limit == ResultLimit.All ? "%" : "") + query + "%";
        // Only First50 caps the count; ByOneLetter and All return every match.
        String end = limit == ResultLimit.First50 ? " LIMIT 50" : "";
        if (level == AddressLevel.City) {
            return query(dir, provider, "SELECT id, name, lat, lon FROM towns WHERE name LIKE ? ORDER BY name" + end, pattern);
        }
        if (level == AddressLevel.Street) {
            // The place a street lies in becomes its provider; the street list shows it in brackets.
            return query(dir, provider, "SELECT id, name, lat, lon, IFNULL(place, '') FROM streets WHERE town_id = ? AND name LIKE ? ORDER BY name" + end,
                    String.valueOf(parent), pattern);
        }
        // House numbers in numeric order, so 2 comes before 10.
        return query(dir, provider, "SELECT id, number, lat, lon FROM houses WHERE street_id = ? AND number LIKE ? ORDER BY CAST(number AS INTEGER), number" + end,
                String.valueOf(parent), pattern);
    }

    /**
     * True when the street has at least one house.
     */
    static boolean isAvailable(File dir, String provider, long street) {
        return query(dir, provider, "SELECT id, number, lat, lon FROM houses WHERE street_id = ? LIMIT 1", String.valueOf(street)).size() > 0;
    }

    /**
     * Named places inside the box, named in language where the data has it, nearest first, with
     * accuracy set to the distance in metres from (lat, lon). The app asks only for kind 0, every
     * kind.
     */
    static ArrayList<SearchResult> search(File dir, double lat, double lon, String provider, String language, int kind,
                                          double north, double south, double east, double west) {
        // The subquery takes the name in the asked language and falls back to places.name. The box
        // bounds are inclusive on all four sides.
        String sql = "SELECT id, IFNULL((SELECT name FROM place_names WHERE place_id = places.id AND language = ?), name), lat, lon FROM places"
                + " WHERE lat <= ? AND lat >= ? AND lon <= ? AND lon >= ?";
        ArrayList<SearchResult> results = query(dir, provider, sql, language, String.valueOf(north), String.valueOf(south),
                String.valueOf(east), String.valueOf(west));
        for (SearchResult result : results) {
            result.accuracy = computeDistance(lat, lon, result.latitude, result.longitude);
        }
        // Distances are set first and the sort is stable, so places at equal distance keep the
        // query's order.
        Collections.sort(results, new Comparator<SearchResult>() {
            public int compare(SearchResult a, SearchResult b) {
                return Double.compare(a.accuracy, b.accuracy);
            }
        });
        return results;
    }

    /**
     * The town's own place.
     */
    static ArrayList<SearchResult> findNearest(File dir, String provider) {
        // This returns every row of towns, in the table's order.
        return query(dir, provider, "SELECT id, name, lat, lon FROM towns");
    }

    /**
     * Great-circle (haversine) distance in metres.
     */
    static double computeDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // 6371000 m is the Earth's mean radius. Equal points give 0; one degree of latitude gives
        // about 111.2 km.
        return 2 * 6371000.0 * Math.asin(Math.sqrt(a));
    }

    /**
     * Runs a query whose columns are id, name, lat, lon and optionally the provider (else the
     * map's provider).
     */
    private static ArrayList<SearchResult> query(File dir, String provider, String sql, String... args) {
        ArrayList<SearchResult> results = new ArrayList<SearchResult>();
        // Each call opens and closes its own read-only connection. A missing .smdb makes
        // openDatabase throw.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, provider + ".smdb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            SearchResult result = new SearchResult();
            result.timestamp = cursor.getLong(0);
            result.name = cursor.getString(1);
            result.latitude = cursor.getDouble(2);
            result.longitude = cursor.getDouble(3);
            // Only the street query has a fifth column.
            result.provider = cursor.getColumnCount() > 4 ? cursor.getString(4) : provider;
            results.add(result);
        }
        cursor.close();
        db.close();
        return results;
    }
}
