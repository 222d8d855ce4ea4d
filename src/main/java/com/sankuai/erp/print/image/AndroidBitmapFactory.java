/*
 * Implements the BitmapFactory.IFactory operations with Android Bitmap and Canvas, wrapping
 * results in AndroidBitmap. grayscale and createFromPixels log and return null on null input or on
 * any exception. createLine and createBox stroke dashed or solid lines on a white RGB_565 canvas.
 * scale pads an image with a white border and recycles its input.
 */
package com.sankuai.erp.print.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.LineStyle;
import com.sankuai.erp.core.bean.Rect;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.print.v2.AndroidBitmap;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 基于Android SDK Bitmap 的 bitmap服务实现
 */
public class AndroidBitmapFactory implements BitmapFactory.IFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger("AndroidBitmapFactory");

    @Override
    public IBitmap grayscale(IBitmap bitmap) {
        try {
            if (bitmap == null) {
                LOGGER.warn("createBitmap() -> bitmap is null ");
                return null;
            }
            // The cast requires an AndroidBitmap; a ClassCastException is caught below and becomes
            // a null result.
            Bitmap source = ((AndroidBitmap) bitmap).getBitmap();
            if (source == null) {
                LOGGER.warn("createBitmap() -> source is null ");
                return null;
            }
            // Returns the bitmap made by Bitmap.createBitmap(source), wrapped; this method applies
            // no colour conversion of its own.
            return new AndroidBitmap(Bitmap.createBitmap(source));
        } catch (Exception e) {
            LOGGER.error("createBitmap() -> ", e);
            return null;
        }
    }

    @Override
    public IBitmap createFromPixels(int width, int hight, int[] pixels) {
        try {
            // Pixels are read row by row as width times hight colours; an array that is too short
            // or a bad size throws, which yields null.
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, hight, Bitmap.Config.RGB_565);
            if (bitmap == null) {
                LOGGER.warn("createGrayBitmap() -> bitmap is null ");
                return null;
            }

            return new AndroidBitmap(bitmap);
        } catch (Exception e) {
            LOGGER.error("createGrayBitmap() -> ", e);
            return null;
        }
    }

    @Override
    public IBitmap createLine(int lineWidth, int lineHeight, int lineWeight, LineStyle style) {

        // A null style draws a solid line.
        if (style == null) {
            style = LineStyle.SOLID;
        }

        // 创建横线图片画布
        Bitmap bitmap = Bitmap.createBitmap(lineWidth, lineHeight, Bitmap.Config.RGB_565);

        // 创建画笔
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rectangle edges, so half of it falls outside the bitmap;
        // doubling the weight keeps lineWeight pixels visible, e.g. weight 2 gives stroke 4 with 2
        // pixels inside each edge.
        paint.setStrokeWidth(lineWeight * 2);

        // The dash pattern comes from the style for this weight and starts at phase 0.
        paint.setPathEffect(new DashPathEffect(style.getDashedArray(lineWeight), 0));

        Canvas canvas = new Canvas(bitmap);
        // The canvas is cleared to white before the black outline is stroked around the full
        // bounds.
        canvas.drawRGB(0xFF, 0xFF, 0xFF);
        canvas.drawRect(0, 0, lineWidth, lineHeight, paint);
        return new AndroidBitmap(bitmap);
    }

    @Override
    public IBitmap scale(IBitmap in, int padding) {
        if (in == null) {
            return null;
        }
        Bitmap source = ((AndroidBitmap)in).getBitmap();

        // Adds padding on every side, e.g. a 100x50 image with padding 4 becomes 108x58, with the
        // image drawn at (4, 4) on white.
        Bitmap out = Bitmap.createBitmap(source.getWidth() + padding * 2,
                source.getHeight() + padding * 2,
                Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(out);
        canvas.drawRGB(0xFF, 0xFF, 0xFF);
        canvas.drawBitmap(source, padding, padding, null);
        // The input is recycled here, so callers must use only the returned bitmap afterwards.
        in.recycle();
        return new AndroidBitmap(out);
    }

    @Override
    public IBitmap createBox(int lineWidth, int lineWeight, LineStyle style, Rect rect, boolean withFill, int backgroundColor) {
        if (style == null) {
            style = LineStyle.SOLID;
        }

        // Weight is at least 1 pixel, so a zero or negative weight still draws a line.
        lineWeight = Math.max(1, lineWeight);

        // 创建画布
        Bitmap bitmap = Bitmap.createBitmap(lineWidth, rect.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // 创建画笔
        Paint paint = new Paint();

        canvas.drawRGB(0xFF, 0xFF, 0xFF);
        // backgroundColor 0 means black and any other value red; without fill, this colour draws
        // the line.
        paint.setColor(backgroundColor == 0 ? Color.BLACK : Color.RED);
        if (withFill) {
            paint.setColor(backgroundColor == 0 ? Color.BLACK : Color.RED);
            canvas.drawRect(0, 0, rect.getWidth(), rect.getHeight(), paint);
            // After the fill, the line is drawn in white so it stays visible on the filled box.
            paint.setColor(Color.WHITE);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWeight);

        paint.setPathEffect(new DashPathEffect(style.getDashedArray(lineWeight), 0));

        // The line runs horizontally through the vertical centre, e.g. at y 15.0 for a rect 30
        // high.
        float lineorigin = rect.getHeight() / 2.0f;
        canvas.drawLine(0, lineorigin, lineWidth, lineorigin, paint);

        return new AndroidBitmap(bitmap);
    }

}
