/*
 * Rich-text view that turns off font padding, and on Android P and later fallback line spacing,
 * when it is built. getClipper creates a canvas clipper lazily. Once one exists, onDraw clips the
 * text drawing to it and draws the shadow after restoring the canvas.
 */
package com.dianping.picasso.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.dianping.picasso.PicassoCanvasClipper;
import com.dianping.richtext.BaseRichTextView;

public class PicassoTextView extends BaseRichTextView implements  PicassoCanvasClipper.Clippable{

    private PicassoCanvasClipper clipper;

    public PicassoTextView(Context context) {
        this(context, null);
    }

    public PicassoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setFallbackLineSpacing(false);
        }
    }

    @Override
    @NonNull
    public PicassoCanvasClipper getClipper() {
        if (clipper == null) {
            clipper = new PicassoCanvasClipper();
        }
        return clipper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a clipper, drawing is left to the superclass untouched; the shadow is drawn
        // after restore so the clip does not cut it off.
        if (clipper != null) {
            canvas.save();
            clipper.clip(canvas, this);
            super.onDraw(canvas);
            canvas.restore();
            clipper.drawShadow(canvas, this);
        } else {
            super.onDraw(canvas);
        }
    }
}
