/*
 * Sets the composite mode for later drawing by turning a composite-operation name into a
 * PorterDuff mode on wrapper.paint. Only wrapper.paint changes, so drawing that uses
 * wrapper.msiPaint, such as arc, keeps its current mode. A new Xfermode object is made on every
 * call.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;

public class CanvasGlobalCompositeOperation implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // With no argument the call returns false and the mode stays as it was.
        if (params.size() <= 0) {
            return false;
        }
        Paint paint = wrapper.paint;
        String type = params.get(0).getAsString();
        // The match is exact and case-sensitive, so "Source-Over" falls to the default branch and
        // keeps the previous mode.
        switch (type) {
            case "source-atop":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                break;
            case "source-in":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                break;
            case "source-out":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                break;
            // SRC_OVER is how an Android Paint with no Xfermode draws, so this name brings back
            // normal painting over existing pixels.
            case "source-over":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                break;
            case "destination-atop":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                break;
            case "destination-in":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                break;
            case "destination-out":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                break;
            case "destination-over":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                break;
            // "lighter" uses LIGHTEN, the same mode as "hard-light", "soft-light", "lighten" and
            // "exclusion" below, so all five give the same result.
            case "lighter":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                break;
            case "copy":
                // SRC replaces the destination pixels with the source, transparent parts included.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                break;
            case "xor":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                break;
            case "multiply":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                break;
            case "hard-light":
            case "soft-light":
            case "lighten":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                break;
            case "overlay":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                break;
            case "darken":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                break;
            case "difference":
                // "difference" uses DARKEN like "darken", and "color-burn" below uses XOR like
                // "xor"; changing the mode for one name of such a pair does not change the other.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                break;
            case "exclusion":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                break;
            case "color-burn":
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                break;
            default:
                //其他值保持不变
                break;
        }
        return true;
    }

    @Override
    public final String getMethod() {
        return "setGlobalCompositeOperation";
    }
}
