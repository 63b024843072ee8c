/*
 * Draws a map marker bitmap rotated by rotation degrees about the marker's projected point, using
 * the Android canvas save, rotate and restore calls. It keeps its own copies of the position,
 * bitmap and offsets because draw reads them, so an owner moving the marker must also set the
 * latLong field.
 */
package org.prirerel.mapyourtown;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

class RotatableMarker extends Marker {
	protected float							  rotation		  = 0;
	protected float							  pivotX 		  = 0;
	protected float							  pivotY 		  = 0;
	
	/**
	 * Read by draw instead of the Marker position; LocationOverlay sets both together.
	 */
	protected LatLong latLong;
	
	private Bitmap	   bitmap;
	private int		   offsetX;
	private int		   offsetY;

	public RotatableMarker(LatLong latLong, Bitmap bitmap, int horizontalOffset,
			int verticalOffset) {
		super(latLong, bitmap, horizontalOffset, verticalOffset);

		this.latLong = latLong;

		this.bitmap = bitmap;

		this.offsetX = horizontalOffset;
		this.offsetY = verticalOffset;
		
	}

	@Override
	public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {

		synchronized (this) {
			if (latLong == null || bitmap == null) {
				return;
			}
			// Projects the position to world pixels at this zoom, then subtracts the top-left
			// point and half the bitmap size to centre it on the canvas.
			long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
			double centerX = MercatorProjection.longitudeToPixelX(latLong.longitude, mapSize);
			double centerY = MercatorProjection.latitudeToPixelY(latLong.latitude, mapSize);
			double pixelX = centerX
					- topLeftPoint.x - bitmap.getWidth() / 2 + this.offsetX;
			double pixelY = centerY - topLeftPoint.y
					- bitmap.getHeight() / 2 + this.offsetY;

			int left = (int) pixelX;
			int top = (int) pixelY;
			int right = left + this.bitmap.getWidth();
			int bottom = top + this.bitmap.getHeight();
			Rectangle markerRectangle = new Rectangle(left, top, right, bottom);
			Rectangle canvasRectangle = new Rectangle(0,  0, canvas.getWidth(), canvas.getHeight());
			// Culling uses the unrotated rectangle.
			if (!canvasRectangle.intersects(markerRectangle)) {
				return;
			}
			
			android.graphics.Canvas pcanvas =  AndroidGraphicFactory.getCanvas(canvas);
				
				pcanvas.save();

				// The pivot fields are set to the canvas centre, but the rotation below pivots on
				// the projected point instead.
				this.pivotX = canvas.getWidth() / 2f;
				this.pivotY = canvas.getHeight() / 2f;

				// rotate around the marker's projected position
				pcanvas.rotate(this.rotation, (float) (centerX - topLeftPoint.x), (float) (centerY
						- topLeftPoint.y));

				canvas.drawBitmap(this.bitmap, left, top);

				// Restoring keeps the rotation from affecting layers drawn afterwards.
				pcanvas.restore();
			
		}
	}
}
