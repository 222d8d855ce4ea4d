/*
 * Crops the largest centered square out of a bitmap and draws it as an anti-aliased circle on a
 * new ARGB_8888 bitmap whose side equals the shorter edge, leaving the area outside the circle
 * transparent.
 */
package com.meituan.epassport.manage.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.BitmapTransformation;

public class CircleCropTransFormation extends BitmapTransformation {

    private static final int VERSION = 1;
    private static final String KEY = "com.bumptech.glide.load.resource.bitmap.CircleCrop." + VERSION;

    public CircleCropTransFormation(Context context) {
        super(context);
    }

    @Override
    public Bitmap transform(Bitmap toTransform) {
        final int minEdge = Math.min(toTransform.getWidth(), toTransform.getHeight());

        // Offsets of the square inside the source: for 200x100, minEdge is 100, x is 50 and y is
        // 0. Integer division drops the odd pixel, so 201x100 also gives x 50, leaving one extra
        // column on the right.
        int x = (toTransform.getWidth() - minEdge) / 2;
        int y = (toTransform.getHeight() - minEdge) / 2;
        Bitmap result = Bitmap.createBitmap(minEdge, minEdge, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            // Shifting the shader by -x, -y makes canvas point (0,0) sample source pixel (x,y), so
            // the circle shows the middle of the image.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = minEdge / 2f;
        canvas.drawCircle(r, r, r, paint);

        return result;
    }

    @Override
    public String key() {
        return KEY;
    }
}
