/*
 * Writes a String.format message to the verbose log under tag TownOfflineMap, skipping even the
 * formatting while DebugConfig.enabled is false.
 */
package org.prirerel.mapyourtown.util;

import android.util.Log;

public class DebugLog {  
    
    public static void log(String format, Object... args) {
        if (DebugConfig.enabled) {
            Log.v("TownOfflineMap", String.format(format, args));
        }
    }
}
