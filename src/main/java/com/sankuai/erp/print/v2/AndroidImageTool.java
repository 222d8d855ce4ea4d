/*
 * Loads images through GlideSupport with the stored application context and redraws them scaled
 * onto a new RGB_565 bitmap wrapped in AndroidBitmap. Both URL entry points log and return null
 * when loading throws or yields no bitmap. The width-only paths keep the aspect ratio, while
 * scaleBitmap(IBitmap, int, int) scales each axis to its own target size.
 */
package com.sankuai.erp.print.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.utils.ImageUtils;
import com.sankuai.erp.print.GlideSupport;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public class AndroidImageTool implements ImageUtils.ImageTool {

    private static final Logger imageLogger = LoggerFactory.getLogger(AndroidImageTool.class.getSimpleName());

    static final AndroidImageTool defaultInstance = new AndroidImageTool();

    @Override
    public IBitmap createBitmap(String url, int maxWidth) {
        imageLogger.info("loadImageWithMaxWidth() -> {}", url);

        try {
            Bitmap bitmap = loadBitmap(url);
            if (bitmap == null) {
                imageLogger.warn("bitmap is null");
                return null;
            }

            // Never enlarges: a 600-pixel-wide image with maxWidth 384 is drawn 384 wide, while a
            // 200-pixel one stays at 200.
            int expectWidth = Math.min(bitmap.getWidth(), maxWidth);

            return scaleBitmap(bitmap, expectWidth);
        } catch (Exception e) {
            imageLogger.error("loadImageWithMaxWidth() exception", e);
            return null;
        }
    }

    // 指定 url 的图片，按照指定 width 的 scale 的 bitmap
    @Override
    public IBitmap loadBitmap(String url, int width) {
        imageLogger.info("loadImageWithFixedWidth() -> {}", url);

        try {
            Bitmap bitmap = loadBitmap(url);

            if (bitmap == null) {
                imageLogger.warn("bitmap is null");
                return null;
            }

            return scaleBitmap(bitmap, width);
        } catch (Exception e) {
            imageLogger.error("loadImageWithFixedWidth() exception", e);
            return null;
        }
    }

    private IBitmap scaleBitmap(Bitmap bitmap, int width) {
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();

        int expectWidth = width;
        // Height follows the width ratio: 600x300 at width 384 gives 384/600 = 0.64 and a height
        // of 192, with the int cast truncating any fraction.
        int expectHeight = (int) (oriHeight * ((float) expectWidth / oriWidth));

        float scaleX = (float) expectWidth / oriWidth;
        float scaleY = scaleX;

        return renderScaledBitmap(bitmap, expectWidth, expectHeight, scaleX, scaleY);
    }

    private IBitmap renderScaledBitmap(Bitmap bitmap, int expectWidth, int expectHeight, float scaleX, float scaleY) {
        int[] pix = new int[expectWidth * expectHeight];
        // Every target pixel starts as 0xffffff before the source is drawn over it.
        Arrays.fill(pix, 0xffffff);
        // A bitmap built from an int array is immutable, so it is copied as mutable for the Canvas
        // to draw into.
        Bitmap rgb = Bitmap.createBitmap(pix, expectWidth, expectHeight, Bitmap.Config.RGB_565).copy(Bitmap.Config.RGB_565, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(rgb);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The matrix scales about the origin, so the source is laid out from the top-left corner
        // of the target.
        canvas.drawBitmap(bitmap, matrix, paint);

        AndroidBitmap androidBitmap = new AndroidBitmap(rgb);

        return androidBitmap;
    }

    @Override
    public IBitmap scaleBitmap(IBitmap oriBitmap, int expectWidth, int expectHeight) {
        int oriWidth = oriBitmap.getWidth();
        int oriHeight = oriBitmap.getHeight();

        float scaleX = (float) expectWidth / oriWidth;
        float scaleY = (float) expectHeight / oriHeight;

        // The argument must be an AndroidBitmap, or the cast throws ClassCastException; the axes
        // scale independently, so 200x100 to 100x100 gives 0.5 by 1.0.
        return renderScaledBitmap(((AndroidBitmap) oriBitmap).getBitmap(), expectWidth, expectHeight, scaleX, scaleY);
    }

    // 同步加载图片
    public Bitmap loadBitmap(String url) throws InterruptedException, ExecutionException {
        // Its checked exceptions propagate to the two URL methods, which log them and return null.
        return GlideSupport.loadBitmap(AndroidEnvironment.getContext(), url);
    }
}
