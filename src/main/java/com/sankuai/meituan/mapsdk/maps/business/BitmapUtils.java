/*
 * Draws small ARGB_8888 bitmaps in code. The main one is a square line texture: a filled vertical
 * band, optional border lines along both band edges and an optional centred arrow image. The
 * others are plain circle, rectangle and framed rectangle bitmaps. The three wrapper methods all
 * call createBitmap and differ only in how they pick alpha and the adjustable flag. createBitmap
 * caps the line width at 128 and sizes the square to a power of two that covers both the line
 * width and the texture spacing. It may then shrink the square, and it paints background, border
 * and arrow in that order on one Canvas. No state is kept between calls.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Pair;

import androidx.annotation.ColorInt;

import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    public static Pair<Bitmap, Float> createBitmapWithAlphaFraction(
            int lineWidth,
            int textureSpacing,
            Bitmap arrowTexture,
            @ColorInt int mainColor,
            float borderWidth,
            @ColorInt int strokeColor,
            float alphaFraction
    ) {
        // Turns a 0..1 opacity fraction into a 0..255 alpha. For example, 0.5 gives round(127.5) =
        // 128. A fraction outside 0..1, such as 1.2 giving 306, falls out of range, and
        // createBitmap replaces it with 255.
        int alpha = Math.round(255 * alphaFraction);
        return createBitmap(
                lineWidth,
                textureSpacing,
                arrowTexture,
                mainColor,
                borderWidth,
                strokeColor,
                alpha,
                false
        );
    }

    /**
     * @param lineWidth 标识光带的线宽
     * @param textureSpacing 标识纹理之间的间隔，值越小，纹理越密集。值越大，纹理越松散。
     * @param arrowTexture 标识用于绘制纹理的bitmap
     * @param mainColor 标识整体的颜色
     * @param borderWidth 默认支持两边同样的边框颜色和宽度，如果不需要边框请传入0f
     * @param strokeColor 边框颜色
     * @param alpha 主体和边框的透明度：(0 - 255)，超出范围时按255处理
     * @param adjustable 是否在squareLength过大时缩小squareLength
     *
     * @return 绘制的Bitmap及其尺寸，lineWidth不大于0时返回null
     */
    public static Pair<Bitmap, Float> createBitmap(
            int lineWidth,
            int textureSpacing,
            Bitmap arrowTexture,
            @ColorInt int mainColor,
            float borderWidth,
            @ColorInt int strokeColor,
            int alpha,
            boolean adjustable
    ) {
        LogUtil.a(TAG + " createBitmap start ==================================");
        // The arrowTexture entry logs true when the texture is missing, not its size.
        LogUtil.a(TAG + " createBitmap --> " + "lineWidth: " + lineWidth +
                ", textureSpacing: " + textureSpacing +
                ", arrowTexture: " + (arrowTexture == null) +
                ", borderWidth: " + borderWidth);

        if (lineWidth <= 0) {
            LogUtil.a(TAG + " createBitmap lineWidth is 0 return null ");
            return null;
        }

        if (alpha < 0 || alpha > 255) {
            alpha = 255;
        }
        // 最大不能超过128
        int realLineWidth = Math.min(lineWidth, 128);
        // 必须不小于lineWidth和textureSpacing
        int fix = Math.min(Math.max(realLineWidth, textureSpacing), 128);

        // 必须是2的整次幂 1, 2, 4, 8, 16, 32, 64, 128
        double mi = Math.ceil(Math.log(fix) / Math.log(2));
        // Example: lineWidth 20 and textureSpacing 10 give fix 20. log2(20) is about 4.32, which
        // rounds up to 5, so squareLength is 32. A lineWidth of 1 gives fix 1, exponent 0 and a
        // 1-pixel square.
        int squareLength = (int) Math.pow(2, mi);
        LogUtil.a(TAG + " createBitmap --> squareLength: " + squareLength);

        // When adjustable is set, the square is halved while it is more than 2.5 times the band
        // width. Example: lineWidth 10 with textureSpacing 100 starts at 128, then goes to 64
        // (6.4x) and 32 (3.2x), and stops at 16 (1.6x). Each halving starts from a ratio above
        // 2.5, so the result stays above 1.25 times the band and the band still fits.
        if (adjustable) {
            float tempSquareSide = squareLength * 1.0f;
            // 微调一下squareLength大小，尽量避免出现两边全是空白像素的过大尺寸
            while (tempSquareSide / realLineWidth > 2.5) {
                // 适当的减小squareLength，尽量缩小背景的尺寸，增加箭头长度的占比
                mi -= 1;
                squareLength = (int) Math.pow(2, mi);
                tempSquareSide = squareLength * 1.0f;
                LogUtil.a(TAG + " createBitmap --> squareLength is too large, adjust squareLength: " + squareLength);
            }
        }
        // ARGB_8888 keeps an alpha channel, so the pixels left outside the band stay transparent.
        Bitmap createBitmap = Bitmap.createBitmap(squareLength, squareLength, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        // 清空为透明背景
        canvas.drawColor(Color.TRANSPARENT);

        // 填充背景：在bitmap中水平居中，宽度为线宽
        RectF rect = new RectF();
        // The band spans the full height of the square and is centred across it. With squareLength
        // 32 and realLineWidth 20, left is 6 and right is 26.
        rect.left = Math.max((squareLength - realLineWidth) / 2.0f, 0);
        rect.top = 0;
        rect.right = rect.left + realLineWidth;
        rect.bottom = squareLength;

        Paint paint = new Paint();
        paint.setColor(mainColor);
        // setAlpha after setColor replaces the colour's own alpha. A fully transparent main colour
        // is skipped so that the alpha cannot turn it into visible black.
        if (mainColor != Color.TRANSPARENT) {
            paint.setAlpha(alpha);
        }
        canvas.drawRect(rect, paint);
        LogUtil.a(TAG + " createBitmap --> rect: " + rect.toString());

        // 如果没有设置边框宽度，那么不能绘制边框
        if (borderWidth > 0 && strokeColor != Color.TRANSPARENT && Color.TRANSPARENT != strokeColor) {
            // reset drops the band's colour and alpha before the border settings are applied.
            paint.reset();
            // 绘制border
            paint.setColor(strokeColor);
            if (strokeColor != Color.TRANSPARENT) {
                paint.setAlpha(alpha);
            }
            paint.setStrokeWidth(borderWidth);
            // Each border line is centred half a stroke inside the band edge, so the stroke covers
            // the band's outermost borderWidth pixels instead of spilling past it. For a band from
            // 6 to 26 with borderWidth 2, the lines sit at x = 7 and x = 25.
            float leftLineX = rect.left + borderWidth / 2;
            canvas.drawLine(leftLineX, rect.top, leftLineX, rect.bottom, paint);
            LogUtil.a(TAG + " createBitmap --> leftLine: (" + leftLineX + ":" + rect.top + ", " + leftLineX + ":" + rect.bottom + ")");

            float rightLineX = rect.right - borderWidth / 2;
            canvas.drawLine(rightLineX, rect.top, rightLineX, rect.bottom, paint);
            LogUtil.a(TAG + " createBitmap --> rightLine: (" + rightLineX + ":" + rect.top + ", " + rightLineX + ":" + rect.bottom + ")");
        }

        if (arrowTexture != null) {
            // After reset the paint is back to its defaults, so the arrow is drawn at full alpha,
            // not with the alpha passed in.
            paint.reset();
            // 绘制箭头：要做适配
            int originBitmapWidth = arrowTexture.getWidth();
            int originBitmapHeight = arrowTexture.getHeight();
            // The width-to-height ratio decides which side is fitted to the band. Below 1 the
            // image is taller than it is wide, so its height is fitted.
            float tScaleBitmap = 1.0f * originBitmapWidth / originBitmapHeight;
            LogUtil.a(TAG + " createBitmap --> originBitmapWidth: " + originBitmapWidth +
                    ", originBitmapHeight: " + originBitmapHeight +
                    ", tScaleBitmap: " + tScaleBitmap);

            float targetBitmapWidth;
            float targetBitmapHeight;

            if (tScaleBitmap < 1) {
                // 如果箭头图片宽度 < 高度 的情况
                // 先将高度设为线宽的0.75
                targetBitmapHeight = realLineWidth * 0.75f;
                // The fitted side is 0.75 of the band, but no more than the band minus both
                // borders. If the borders leave no positive room, the 0.75 value is kept. Example:
                // a band of 20 with border 2 gives min(16, 15) = 15; border 12 gives -4, so 15 is
                // used.
                float temp = Math.min(realLineWidth - borderWidth * 2, targetBitmapHeight);
                targetBitmapHeight = temp > 0 ? temp : targetBitmapHeight;
                // 通过bitmap宽高比，应用另外一个值
                targetBitmapWidth = targetBitmapHeight * tScaleBitmap;
            } else {
                // 先将宽度设为线宽的0.75
                targetBitmapWidth = realLineWidth * 0.75f;
                // The same fitting applies to a wide or square image. A 40x20 texture (ratio 2) in
                // a band of 20 with border 2 gets width 15 and height 7.5.
                float temp = Math.min(realLineWidth - borderWidth * 2, targetBitmapWidth);
                targetBitmapWidth = temp > 0 ? temp : targetBitmapWidth;
                // 通过bitmap宽高比，应用另外一个值
                targetBitmapHeight = targetBitmapWidth /  tScaleBitmap;
            }

            LogUtil.a(TAG + " createBitmap --> " + "targetBitmapWidth: " + targetBitmapWidth + ", targetBitmapHeight: " + targetBitmapHeight);

            // The arrow is centred in the whole square, not just the band. With square 32 and the
            // 15 x 7.5 arrow above, left is 8.5 and top is 12.25.
            float left = (squareLength - targetBitmapWidth) / 2;
            float top = (squareLength - targetBitmapHeight) / 2;

            Matrix matrix = new Matrix();
            // One uniform scale taken from the width keeps the aspect ratio. Because the other
            // side came from the same ratio, the scaled height equals targetBitmapHeight. For the
            // 40-pixel-wide texture, the scale is 15/40 = 0.375, and its 20-pixel height becomes
            // 7.5.
            float widthScale = targetBitmapWidth / originBitmapWidth;
            LogUtil.a(TAG + " createBitmap --> " + "left: " + left + ", top: " + top + ", scale: " + widthScale);
            // Scaling first and translating second means the offset is applied in final bitmap
            // pixels instead of being scaled too.
            matrix.postScale(widthScale, widthScale);
            matrix.postTranslate(left, top);

            canvas.drawBitmap(arrowTexture, matrix, paint);
        }
        LogUtil.a(TAG + " createBitmap end ==================================");
        // The second value is the larger of the square side and the capped band width, as a float.
        return new Pair<>(createBitmap, (float) Math.max(squareLength, realLineWidth));
    }

    /**
     * @param color  圆颜色
     * @param radius 半径 (bitmap的宽度和高度是半径的两倍)
     * @return 圆bitmap
     */
    public static Bitmap createCircleBitmap(@ColorInt int color, int radius) {
        // Draws an anti-aliased circle touching all four edges of a 2*radius square, with
        // transparent corners. Radius 10 gives a 20x20 bitmap centred at (10, 10). A radius of 0
        // or less makes Bitmap.createBitmap throw IllegalArgumentException.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(radius, radius, radius, paint);
        return bitmap;
    }

    /**
     * @param color              颜色
     * @param width              宽度
     * @param height             高度
     * @return 矩形bitmap
     */
    public static Bitmap createRectBitmap(@ColorInt int color, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills every pixel of the bitmap with the single colour.
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * Paints the whole bitmap in bgColor, then paints an inner rectangle in color, inset on every
     * side by strokeWidth, so bgColor shows only as a frame.
     */
    public static Bitmap createBorderedRectBitmap(@ColorInt int color, @ColorInt int bgColor, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setColor(color);
        // The frame is one twentieth of the shorter side using integer division, clamped to 1..5
        // pixels. For example, 200x60 gives 3, 40x30 gives 1, 30x10 gives 0 which is raised to 1,
        // and 500x400 gives 20 which is capped at 5.
        int strokeWidth = Math.min(width, height) / 20;
        strokeWidth = strokeWidth > 5 ? 5 : strokeWidth;
        strokeWidth = strokeWidth > 0 ? strokeWidth : 1;
        canvas.drawRect(
                strokeWidth,
                strokeWidth,
                width - strokeWidth,
                height - strokeWidth,
                paint
        );

        return bitmap;
    }

    /**
     * Same texture as createBitmap, with alpha fixed at 255 and no shrinking of the square.
     */
    public static Pair<Bitmap, Float> createBitmapDefaultAlpha(
            int lineWidth,
            int textureSpacing,
            Bitmap arrowTexture,
            @ColorInt int mainColor,
            float borderWidth,
            @ColorInt int strokeColor
    ) {
        return createBitmap(
                lineWidth,
                textureSpacing,
                arrowTexture,
                mainColor,
                borderWidth,
                strokeColor,
                255,
                false
        );
    }

    /**
     * Alpha is fixed at 255, and the caller decides whether the square may shrink.
     */
    public static Pair<Bitmap, Float> createBitmapAdjustable(
            int lineWidth,
            int textureSpacing,
            Bitmap arrowTexture,
            @ColorInt int mainColor,
            float borderWidth,
            @ColorInt int strokeColor,
            boolean adjustable
    ) {
        return createBitmap(
                lineWidth,
                textureSpacing,
                arrowTexture,
                mainColor,
                borderWidth,
                strokeColor,
                255,
                adjustable
        );
    }
}
