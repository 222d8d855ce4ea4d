/*
 * Adds no behaviour to FrameLayout: each of its three constructors only forwards to the matching
 * superclass constructor.
 */
package com.dianping.picasso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PicassoVCView extends FrameLayout {
    public PicassoVCView(@NonNull Context context) {
        super(context);
    }

    public PicassoVCView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PicassoVCView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
