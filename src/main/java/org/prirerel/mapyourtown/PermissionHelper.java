/*
 * Checks and requests runtime storage and location permissions, reducing per-permission outcomes
 * to a PermissionResult with a storage flag and a location flag. Both the current-state check and
 * the request callback results go through buildPermissionResult, so location counts as granted
 * when either coarse or fine location is granted.
 */
package org.prirerel.mapyourtown;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public final class PermissionHelper {

    private static final String[] allPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };

    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private static PermissionResult checkPermissions(final Context context) {
        Map<String, Boolean> result = new HashMap<>();

        for (String permission : allPermissions) {
            // For versions earlier than Marshmallow return granted by default
            boolean isPermitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    ? true
                    : context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

            result.put(permission, isPermitted);
        }

        return buildPermissionResult(result);
    }

    /**
     * Pairs permissions with results by index; a permission absent from the arrays reads as not
     * granted.
     */
    public static PermissionResult parseGrantResults(String[] permissions, int[] grantResults) {
        Map<String, Boolean> result = new HashMap<>();

        for (int i = 0; i < permissions.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }

        return buildPermissionResult(result);
    }

    private static PermissionResult buildPermissionResult(Map<String, Boolean> permissionValueMap) {
        // A missing storage key yields false rather than a null unboxing.
        boolean hasStorage = permissionValueMap.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ? permissionValueMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                : false;

        boolean hasLocation = permissionValueMap.containsKey(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && permissionValueMap.get(Manifest.permission.ACCESS_COARSE_LOCATION)
                || permissionValueMap.containsKey(Manifest.permission.ACCESS_FINE_LOCATION)
                        && permissionValueMap.get(Manifest.permission.ACCESS_FINE_LOCATION);

        return new PermissionResult(hasStorage, hasLocation);
    }

    public static boolean hasStoragePermission(final Context context) {
        return checkPermissions(context).isStorageGranted();
    }

    public static boolean hasLocationPermission(final Context context) {
        return checkPermissions(context).isLocationGranted();
    }

    /**
     * Asks only for the two location permissions; storage is never requested through this helper.
     */
    public static void requestLocationPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, locationPermissions, requestCode);
    }

}
