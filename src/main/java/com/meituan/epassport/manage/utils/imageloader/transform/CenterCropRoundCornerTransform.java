/*
 * Center-crops a bitmap to the target width and height, then paints it through a shader onto a
 * same-sized ARGB_8888 bitmap inside a rounded rectangle, so the corners outside the radius stay
 * transparent. transform() does the crop with Glide's TransformationUtils and hands the result to
 * roundCorners(), which takes its output bitmap from Glide's bitmap pool and creates a new one
 * only when the pool returns null.
 */
package com.meituan.epassport.manage.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.squareup.picasso.BitmapTransformation;

public class CenterCropRoundCornerTransform extends BitmapTransformation {
    private int radius;
    private static final String KEY = "com.bumptech.glide.load.resource.bitmap.CenterCropRoundCornerTransform";

    public CenterCropRoundCornerTransform(Context context,int radius) {
        super(context);
        this.radius = radius;
    }

    /**
     * Returns null for a null source; otherwise the output has exactly the source's size, so the
     * shader maps pixels one to one with no scaling.
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        // The same radius is used on both axes, giving circular corners; e.g. radius 8 rounds each
        // corner with an 8-pixel arc.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public Bitmap transform(Bitmap toTransform) {
        //centerCrop
        Bitmap centerCrop = TransformationUtils.centerCrop(null, toTransform, width, height);
        //roundCorner
        return roundCorners(Glide.get(context).getBitmapPool(), centerCrop);
    }

    @Override
    public String key() {
        // Appending the radius keeps keys distinct per radius, e.g. radius 8 yields the constant
        // followed by "8".
        return KEY + radius;
    }
}
