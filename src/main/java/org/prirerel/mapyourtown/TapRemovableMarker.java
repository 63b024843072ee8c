/*
 * A map marker that removes itself from the first layer manager's layers when a tap lands on its
 * bitmap, reaching the activity through its creator.
 */
package org.prirerel.mapyourtown;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

class TapRemovableMarker extends Marker {

    final ConfirmLocationListener  outer;

    TapRemovableMarker(ConfirmLocationListener  outer, LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.outer = outer;
    };



    @Override
    public boolean onLongPress(LatLong  tapLatLong, Point  thisXY, Point tapXY) {
        if (contains(thisXY, tapXY)) {
            // A long press on the marker counts as handled, so it is not passed on to other
            // layers.
            return true;
        }
        return false;
    }


    @Override
    public boolean onTap(LatLong  tapLatLong, Point  thisXY, Point tapXY) {
        if (contains(thisXY, tapXY)) {
                    outer.outer.activity.layerManagers.get(0).getLayers().remove( this );
        }
        // Returns false even after removing itself, so the tap still goes on to other layers.
        return false;
    }
}
