package org.prirerel.mapyourtown;

/**
 * What PermissionHelper found for the storage and location permissions.
 */
public final class PermissionResult {

    private final boolean storageGranted;
    private final boolean locationGranted;

    /**
     * The flags are fixed here; a new check needs a new PermissionResult. Both false means nothing
     * asked for was granted.
     */
    public PermissionResult(boolean storageGranted, boolean locationGranted) {
        this.storageGranted = storageGranted;
        this.locationGranted = locationGranted;
    }

    public boolean isStorageGranted() {
        return storageGranted;
    }

    public boolean isLocationGranted() {
        return locationGranted;
    }

    /**
     * Each request asks for one kind only and parseGrantResults holds only the asked permissions,
     * so either kind granted means what the request asked for was granted.
     */
    public boolean isGranted() {
        return storageGranted || locationGranted;
    }
}
