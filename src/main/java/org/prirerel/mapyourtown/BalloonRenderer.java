package org.prirerel.mapyourtown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * Turns the balloon views (texts on a background) into bitmaps for map markers.
 */
class BalloonRenderer {

    @SuppressWarnings("deprecation")
    static void setBackground(View view, Drawable background) {
        // The deprecated name exists on every API level.
        view.setBackgroundDrawable(background);
    }

    /**
     * The view is never attached to a window, so it is measured and laid out at its own size here
     * before it is drawn.
     */
    static Bitmap viewToBitmap(Context context, View view) {
        // UNSPECIFIED with size 0 lets the view take the size its content asks for. createBitmap
        // rejects a zero width or height, so the view must have content.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mapsforge markers take its own Bitmap type, hence the conversion.
        return AndroidGraphicFactory.convertToBitmap(new BitmapDrawable(context.getResources(), bitmap));
    }
}
