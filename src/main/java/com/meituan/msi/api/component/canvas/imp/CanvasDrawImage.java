/*
 * Draws an image named by a URL. The bitmap comes from wrapper.imageLoader, is drawn with
 * wrapper.paint and is recycled straight after drawing. With three arguments the image keeps its
 * own size at dx, dy; with five it is scaled into a destination box; with nine a source rectangle
 * is chosen too. Other argument counts draw nothing but return true.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.DisplayUtil;

public class CanvasDrawImage implements ICanvasDraw {

    static final String METHOD_NAME = "drawImage";

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // params: url, dx, dy [, dWidth, dHeight [, sx, sy, sWidth, sHeight]]
        int pLen = params.size();
        if (pLen < 3) {
            return false;
        }
        String urlString = params.get(0).getAsString();
        // An empty URL is rejected before any loading.
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        float dx = DisplayUtil.getGsonPx(params, 1);
        float dy = DisplayUtil.getGsonPx(params, 2);

        if (pLen == 3) {
            Bitmap bitmap = wrapper.imageLoader.loadBitmap(wrapper.context, urlString);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        // without a destination size the bitmap's own size is used
                        new RectF(dx, dy, dx + DisplayUtil.dpToPxInt(bitmap.getWidth()), dy + DisplayUtil.dpToPxInt(bitmap.getHeight())), wrapper.paint);
                // The bitmap is recycled right after drawing, so it must not be a bitmap the
                // loader keeps for reuse.
                bitmap.recycle();
            } else {
                ApiLog.log(METHOD_NAME + String.format("image %s not found", urlString));
                return false;
            }
        } else if (pLen == 5 || pLen == 9) {
            Bitmap bitmap = wrapper.imageLoader.loadBitmap(wrapper.context, urlString);
            if (bitmap == null) {
                ApiLog.log(METHOD_NAME + String.format("image %s not found", urlString));
                return false;
            }
            float dWidth = DisplayUtil.getGsonPx(params, 3);
            float dHeight = DisplayUtil.getGsonPx(params, 4);
            // A zero width or height stops here with true and nothing drawn.
            if (dWidth == 0 || dHeight == 0) {
                // 宽或高为0时，不绘制
                return true;
            }
            // Negative sizes are made positive, so a width of -50 still draws 50 pixels to the
            // right of dx instead of mirroring the image.
            if (dWidth < 0) {
                dWidth = -dWidth;
            }
            if (dHeight < 0) {
                dHeight = -dHeight;
            }
            RectF rectF = new RectF(dx, dy, dx + dWidth, dy + dHeight);

            // sx, sy, sWidth, sHeight
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Without source values the whole bitmap is the source; with them each of the four
            // integers is converted to pixels, and the right and bottom edges are sx + sWidth and
            // sy + sHeight.
            if (pLen == 9) {
                int sx = DisplayUtil.dpToPxInt(params.get(5).getAsInt());
                int sy = DisplayUtil.dpToPxInt(params.get(6).getAsInt());
                int sWidth = DisplayUtil.dpToPxInt(params.get(7).getAsInt());
                int sHeight = DisplayUtil.dpToPxInt(params.get(8).getAsInt());
                srcRect = new Rect(sx, sy, sx + sWidth, sy + sHeight);
            }
            canvas.drawBitmap(bitmap, srcRect, rectF, wrapper.paint);
            bitmap.recycle();
        }
        return true;
    }

    @Override
    public final String getMethod() {
        return METHOD_NAME;
    }
}
