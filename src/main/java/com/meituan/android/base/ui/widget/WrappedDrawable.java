package com.meituan.android.base.ui.widget;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

/**
 * A drawable that draws through the drawable it wraps (appcompat's {@link DrawableWrapper}).
 */
public class WrappedDrawable extends DrawableWrapper {

    public WrappedDrawable(Drawable drawable) {
        super(drawable);
    }
}
