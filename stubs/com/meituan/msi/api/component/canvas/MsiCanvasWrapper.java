// Stand-in for the MSI SDK's canvas context: the state that canvas commands draw with (fill and stroke paints with their save stacks, the clear paints, the image loader).
package com.meituan.msi.api.component.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.meituan.msi.api.component.canvas.view.MsiPaint;

import java.util.Stack;

public class MsiCanvasWrapper {

    /** Loads the bitmap that a drawImage command names. */
    public interface ImageLoader {
        Bitmap loadBitmap(Context context, String url);
    }

    public final Context context;
    /** The paint that fills. */
    public MsiPaint paint = new MsiPaint();
    /** The paint that strokes. */
    public MsiPaint msiPaint = new MsiPaint();
    public final Stack<MsiPaint> paintStack = new Stack<>();
    public final Stack<MsiPaint> msiPaintStack = new Stack<>();
    /** Clears with this paint where set (e.g. a background colour). */
    public Paint overridePaint;
    /** Clears to transparent. */
    public final Paint defaultPaint = new Paint();
    public ImageLoader imageLoader;

    public MsiCanvasWrapper(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        paint.setStyle(Paint.Style.FILL);
        msiPaint.setStyle(Paint.Style.STROKE);
        defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** Keeps both paints, to be given back by the restore command. */
    public void save() {
        paintStack.push(paint.clonePaint());
        msiPaintStack.push(msiPaint.clonePaint());
    }
}
