/*
 * Wraps a drawable and records every alpha it is given. While ignoreAlpha is set, which is the
 * default, it keeps the wrapped drawable fully opaque. getAlpha still reports the recorded value,
 * so a caller such as CircleAnimateDrawable can read the requested fade without the inner drawable
 * fading.
 */
package com.meituan.android.base.ui.widget;

import android.graphics.drawable.Drawable;

public class AlphaIgnoreWrapDrawable extends WrappedDrawable {
    private int alpha = 255;
    private boolean ignoreAlpha = true;

    public AlphaIgnoreWrapDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        Drawable drawable = getWrappedDrawable();
        if (null != drawable) {
            if (ignoreAlpha) {
                drawable.setAlpha(255);
            } else {
                drawable.setAlpha(alpha);
            }
        }
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    /**
     * The wrapped drawable is updated at once, so toggling takes effect without another setAlpha
     * call.
     */
    public void setIgnoreAlpha(boolean ignoreAlpha) {
        this.ignoreAlpha = ignoreAlpha;
        Drawable drawable = getWrappedDrawable();
        if (null != drawable) {
            if (ignoreAlpha) {
                drawable.setAlpha(255);
            } else {
                drawable.setAlpha(alpha);
            }
        }
    }
}
