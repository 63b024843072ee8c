/*
 * Application subclass that keeps static references to itself and its application context and
 * offers static helpers for storage checks and emulator detection. The constructor records the
 * instance and onCreate stores the application context, so getAppContext and getAppPackageName
 * depend on onCreate having run first. attachBaseContext installs MultiDex before anything else in
 * the process uses the app's code.
 */
package org.prirerel.mapyourtown;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.multidex.MultiDex;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TownMapApplication
        extends Application {
    private static TownMapApplication instance;
    private static Context appContext;
    public static final String simpleName = TownMapApplication.class.getSimpleName();

    public TownMapApplication() {
        instance = this;
    }

    /**
     * Probes writability by creating a temp file in the directory and deleting it at once; any
     * exception, such as a missing folder or denied permission, yields false.
     */
    public static boolean isWritableDir(File pathFile) {
        File nTempFile = null;
        try {
            nTempFile = File.createTempFile("temp", null, pathFile);
        } catch (Exception e) {
        }
        if (nTempFile != null && nTempFile.exists()) {
            nTempFile.delete();
            return true;
        }
        return false;
    }


    public static Context getAppContext() {
        return appContext;
    }


    public static String getAppPackageName() {
        return appContext.getPackageName();
    }

    /**
     * Looks up getExternalFilesDirs by reflection; returns null below KitKat or when the
     * reflective lookup or call throws one of the caught exceptions.
     */
    public static File[] getExternalFilesDirsCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Method getExternalFilesDirs = Context.class.getMethod("getExternalFilesDirs", String.class);
                return (File[]) getExternalFilesDirs.invoke(context, new String());
            } catch (IllegalAccessException e) {
                return null;
            } catch (NoSuchMethodException e) {
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            } catch (InvocationTargetException e) {
                return null;
            }
        }
        return null;
    }

    public static boolean isEmulator() {
        // Each test checks a Build property for markers of an emulator build; a single match
        // returns true at once.
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion");
        if (isEmulator) {
            return true;
        }
        // Brand and device must both start with "generic" for this test to count.
        isEmulator |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        if (isEmulator) {
            return true;
        }
        return isEmulator | "google_sdk".equals(Build.PRODUCT);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only once, so the first application context is kept for later static lookups.
        if (appContext == null) {
            appContext = this.getApplicationContext();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
