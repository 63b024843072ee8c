/*
 * Checks that PermissionHelper.parseGrantResults reads parallel arrays of permission names and
 * grant codes and returns a PermissionResult whose storage, location and overall flags match the
 * answer. Each test builds the arrays the way a permission callback would deliver them and reads
 * the three flags off the result.
 */
package org.prirerel.mapyourtown;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PermissionHelper.parseGrantResults: what a permission answer grants. */
public class PermissionHelperTest {

    @Test
    public void storageAnswerGrantsOnlyStorage() {
        // A single granted storage entry sets both the storage flag and the overall flag and
        // leaves location false.
        PermissionResult granted = PermissionHelper.parseGrantResults(
                new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_GRANTED});
        assertTrue(granted.isStorageGranted());
        assertFalse(granted.isLocationGranted());
        assertTrue(granted.isGranted());
        // The same permission with a denied code clears isGranted, so the flag follows the code
        // and not the permission's presence.
        assertFalse(PermissionHelper.parseGrantResults(
                new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED}).isGranted());
    }

    @Test
    public void eitherLocationPermissionGrantsLocation() {
        // Names and codes are matched by index, so swapping the codes below shows that either
        // coarse or fine alone is enough.
        String[] location = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        assertTrue(PermissionHelper.parseGrantResults(location,
                new int[] {PERMISSION_DENIED, PERMISSION_GRANTED}).isLocationGranted());
        assertTrue(PermissionHelper.parseGrantResults(location,
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED}).isLocationGranted());
        PermissionResult denied = PermissionHelper.parseGrantResults(location,
                new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        // With both location codes denied nothing is granted, and storage stays false because it
        // was never in the request.
        assertFalse(denied.isLocationGranted());
        assertFalse(denied.isStorageGranted());
        assertFalse(denied.isGranted());
    }
}
