/*
 * Applies the address picked in the dialog. It closes the dialog, rebuilds the tile layer if the
 * nearest place's provider differs from the current config, then centers the map on the most
 * specific choice made. A building (tempRoute) is shown at zoom 18 with a text balloon marker, a
 * street (endRoute) at zoom 17, and a city (firstMapDescriptor) at zoom 12. Each of these cases
 * also saves a history entry of type 1 with the current time. If nothing was picked, only the
 * dialog is closed and the layer rebuilt when needed.
 */
package org.prirerel.mapyourtown;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.layer.overlay.Marker;

import org.prirerel.mapyourtown.util.ResourceLookup;

class ConfirmLocationListener implements View.OnClickListener {

    final AddressPicker outer;
    final Dialog dialog;

    ConfirmLocationListener( AddressPicker  outer, Dialog dialog ) {
        this.outer = outer;
        this.dialog = dialog;
    }


    public void onClick(View v) {
        dialog.dismiss();
                // equals is called on nearestPlace.provider, so both nearestPlace and its provider
                // must be non-null here.
                if (!outer.activity.nearestPlace.provider.equals(outer.activity.config.provider)) {
                    // provider changed: rebuild the tile renderer layer at the same position
                    int layerIndex = outer.activity.layerManagers.get(0).getLayers().indexOf(outer.activity.tileRendererLayer);

                    // The index was read before removal so that the new layer goes back into the
                    // same slot, keeping the order of the layers drawn above and below it.
                    outer.activity.layerManagers.get(0).getLayers().remove(outer.activity.tileRendererLayer);
                    outer.activity.clearTileCache();
                    outer.activity.tileRendererLayer = outer.activity.createRenderLayer(outer.activity.tileCache,
                            outer.activity.mapPositions.get(0), outer.activity.dataStore,
                            outer.activity.getRenderTheme(), false, true);
                    outer.activity.layerManagers.get(0).getLayers().add(layerIndex, outer.activity.tileRendererLayer);

                    // Once nearestPlace is adopted as the config, this branch is skipped on later
                    // confirms until the nearest provider changes again.
                    outer.activity.config = outer.activity.nearestPlace;
                    outer.activity.loadFavoriteMarkers();
                }
                // Checked from most to least specific: a building wins over its street, and a
                // street wins over the city.
                if (outer.activity.tempRoute != null) {

                    // The zoom level is a byte in MapPosition; 18 is the closest of the three
                    // levels used here.
                    final MapPosition mapPosition = new MapPosition(new LatLong(outer.activity.tempRoute.latitude, outer.activity.tempRoute.longitude), (byte) 18);
                            outer.activity.mapView.getModel().mapViewPosition.setMapPosition(mapPosition);

                    TextView balloonTextView = new TextView(outer.activity);
                    try {
                        BalloonRenderer.setBackground(balloonTextView, outer.activity.getResources().getDrawable(ResourceLookup.getDrawableId("balloon_overlay_unfocused")));
                    } catch (ResourceLookup.ResourceNotFoundException e) {
                        e.printStackTrace();
                    }
                    balloonTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                    balloonTextView.setMaxEms(20);
                    balloonTextView.setTextSize(15);
                    balloonTextView.setTextColor(Color.BLACK);
                    // The balloon text reads endRoute.name as well, so a building choice needs its
                    // street to still be set.
                    balloonTextView.setText(outer.activity.endRoute.name + ", " + outer.activity.tempRoute.name);
                    outer.activity.balloonBitmap = BalloonRenderer.viewToBitmap(outer.activity, balloonTextView);
                    // The bitmap is stored on the activity and its mapsforge reference count is
                    // raised, because the marker below draws from it.
                    outer.activity.balloonBitmap.incrementRefCount();

                    // A vertical offset of minus half the bitmap height lifts the centered bitmap
                    // so its lower edge sits on the point. For example, a 60 px bitmap is drawn 30
                    // px up; with integer division, 61 px also gives 30.
                    Marker balloonMarker = new TapRemovableMarker(this, mapPosition.latLong, outer.activity.balloonBitmap, 0, -outer.activity.balloonBitmap.getHeight() / 2);
                    outer.activity.layerManagers.get(0).getLayers().add(balloonMarker);

                    HistoryEntry famousPlace = new HistoryEntry();
                    famousPlace.setTitle(outer.activity.endRoute.name+", "+outer.activity.tempRoute.name);
                    famousPlace.setLat(outer.activity.tempRoute.latitude);
                    famousPlace.setLon(outer.activity.tempRoute.longitude);
                    // SimpleDateFormat uses the default time zone and locale, so created holds the
                    // local wall-clock time as text.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString2 = sdf2.format(new Date());
                    famousPlace.setCreated(dateString2);
                    famousPlace.setType(1);
                    outer.activity.favoriteStore.saveHistory(outer.activity, famousPlace);
                } else if (outer.activity.endRoute != null) {

                    // A street is shown one level farther out than a building, at 17, and gets no
                    // marker.
                    final MapPosition mapPosition = new MapPosition(new LatLong(outer.activity.endRoute.latitude, outer.activity.endRoute.longitude), (byte) 17);
                            outer.activity.mapView.getModel().mapViewPosition.setMapPosition(mapPosition);

                    HistoryEntry famousPlace = new HistoryEntry();
                    famousPlace.setTitle(outer.activity.endRoute.name);
                    famousPlace.setLat(outer.activity.endRoute.latitude);
                    famousPlace.setLon(outer.activity.endRoute.longitude);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString2 = sdf2.format(new Date());
                    famousPlace.setCreated(dateString2);
                    famousPlace.setType(1);
                    outer.activity.favoriteStore.saveHistory(outer.activity, famousPlace);
                } else if (outer.activity.firstMapDescriptor != null) {

                    // The position is built first but applied only after the history entry is
                    // saved, unlike the other two branches.
                    final MapPosition mapPosition = new MapPosition(new LatLong(outer.activity.firstMapDescriptor.latitude, outer.activity.firstMapDescriptor.longitude), (byte) 12);

                    // add the city to favorites:
                    HistoryEntry famousPlace = new HistoryEntry();
                    famousPlace.setTitle(outer.activity.firstMapDescriptor.name);
                    famousPlace.setLat(outer.activity.firstMapDescriptor.latitude);
                    famousPlace.setLon(outer.activity.firstMapDescriptor.longitude);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString2 = sdf2.format(new Date());
                    famousPlace.setCreated(dateString2);
                    famousPlace.setType(1);
                    outer.activity.favoriteStore.saveHistory(outer.activity, famousPlace);


                    outer.activity.mapView.getModel().mapViewPosition.setMapPosition(mapPosition);
                }
    }
}
