/*
 * Rounds this frame and clips its children to the rounded shape: the constructor sets an outline
 * provider whose rounded rectangle spans the view's current width and height, then turns on
 * clipping to that outline.
 */
package com.meituan.android.yoda.widget.layout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.yoda.util.Utils;

/**
 * A frame whose children are clipped to its rounded rectangle (corners of 4 dp).
 */
public class RoundRectFrameLayout extends FrameLayout {

    public RoundRectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no default style attribute applies.
        this(context, attrs, 0);
    }

    public RoundRectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted from dp to pixels once, at construction; at density 3 this is 12 px.
        final float radius = Utils.dp2px(4);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the size when the outline is asked for, so the corners follow the view's
                // actual bounds rather than its size at construction.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline would shape only the shadow, and children would draw past the
        // rounded corners.
        setClipToOutline(true);
    }
}
