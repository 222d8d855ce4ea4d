/*
 * Draws the scale bar bitmap from the zoom and the latitude set before. It takes the ground length
 * of the widest bar allowed, rounds it down to a round distance, scales the bar to match, and
 * draws a line and label into a new bitmap that replaces the widget's image. A unit change redraws
 * at the last zoom, while a latitude change waits for the next updateScale.
 */
package com.sankuai.meituan.mapsdk.core.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The scale bar: a bar of a round distance (1, 2 or 5 times a power of ten metres) no longer than
 * the widest bar at the camera's zoom, labelled in metres or kilometres (unit 0) or in feet and miles
 * (unit 1).
 */
public class ScaleWidget extends ScreenUI {
    public static final int MAX_BAR_WIDTH_PX = 200;
    public static final int BAR_HEIGHT_PX = 40;
    /**
     * The equator's length in metres.
     */
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;
    public int unit;
    /**
     * NaN until the first updateScale, so setUnit draws nothing before then.
     */
    public float zoom = Float.NaN;
    public double latitude;
    public String label = "";

    public ScaleWidget(ScreenUIManager manager) {
        super(manager);
    }

    public void setUnit(int unit) {
        this.unit = unit;
        if (!Float.isNaN(zoom)) {
            updateScale(zoom);
        }
    }

    /** Redraws the bar for the zoom (at the camera's latitude). */
    public void updateScale(float zoom) {
        this.zoom = zoom;
        // At latitude 0 and zoom 10: 40075016.686 / (256 × 1024) ≈ 152.9 m per pixel, so 200 px
        // covers about 30574 m.
        double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)) / (256 * Math.pow(2, zoom));
        double maxDistance = metresPerPixel * MAX_BAR_WIDTH_PX;
        if (unit == 1) {
            maxDistance *= 3.28084; // feet
        }
        // In feet, a span of at least one mile is rounded in whole miles (1, 2, 5…) and shorter
        // spans in feet. Continuing the example, 30574 m rounds down to 20000 m.
        double distance = unit == 1 && maxDistance >= 5280
                ? roundDown(maxDistance / 5280) * 5280 : roundDown(maxDistance);
        // 200 × 20000 / 30574 ≈ 130.8, which rounds to 131 px; the bar is at least 1 px wide.
        int barWidth = (int) Math.max(1, Math.round(MAX_BAR_WIDTH_PX * distance / maxDistance));
        label = label(distance);
        Bitmap bar = Bitmap.createBitmap(barWidth, BAR_HEIGHT_PX, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bar);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, BAR_HEIGHT_PX - 4, barWidth, BAR_HEIGHT_PX, paint);
        paint.setTextSize(BAR_HEIGHT_PX / 2f);
        canvas.drawText(label, 0, BAR_HEIGHT_PX / 2f, paint);
        setBitmap(bar);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public static double roundDown(double value) {
        if (value <= 0) {
            return 0;
        }
        // For 734, the power is 100 and the first digit value is 7.34, which gives 500.
        double power = Math.pow(10, Math.floor(Math.log10(value)));
        double first = value / power;
        return (first >= 5 ? 5 : first >= 2 ? 2 : 1) * power;
    }

    private String label(double distance) {
        if (unit == 1) {
            return distance >= 5280 ? trim(distance / 5280) + " mi" : trim(distance) + " ft";
        }
        return distance >= 1000 ? trim(distance / 1000) + " km" : trim(distance) + " m";
    }

    private static String trim(double value) {
        // Whole values print without ".0", so 20000 / 1000 shows as "20 km".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
