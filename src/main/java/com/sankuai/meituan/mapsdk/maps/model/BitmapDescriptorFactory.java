/*
 * Turns bitmaps and views into marker icons, and draws and caches the default pin icon; a null
 * bitmap or view gives null.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        return new BitmapDescriptor(bitmap);
    }

    /**
     * Measures the view at its wanted size, lays it out and draws it into a bitmap.
     */
    public static BitmapDescriptor fromView(View view) {
        if (view == null) return null;
        // An UNSPECIFIED spec of size 0 lets the view report its own wanted size, with no limit
        // from a parent.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // At least 1 pixel each way, since Bitmap.createBitmap rejects a zero width or height; an
        // empty view gives a 1 x 1 bitmap.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /**
     * Cache of the default icon, built on first use and guarded by the synchronized defaultMarker
     * method.
     */
    private static BitmapDescriptor defaultMarker;

    /** The default marker icon: a 48 x 64 red pin, made once. */
    public static synchronized BitmapDescriptor defaultMarker() {
        if (defaultMarker == null) {
            Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(24, 24, 22, paint);
            // The tip: a triangle from the circle's lower part at y 34 down to a point at the
            // bitmap's bottom centre (24, 64).
            android.graphics.Path tip = new android.graphics.Path();
            tip.moveTo(6, 34);
            tip.lineTo(42, 34);
            tip.lineTo(24, 64);
            tip.close();
            canvas.drawPath(tip, paint);
            defaultMarker = new BitmapDescriptor("mapsdk_default_marker", bitmap);
        }
        return defaultMarker;
    }
}
