/*
 * Wraps a single ProgressBar in a FrameLayout as a loading indicator. The setters only record the
 * wanted state, and apply() pushes it onto the bar. setStyle() builds a new child bar, and apply()
 * creates a small-style one itself if none exists yet. Progress is taken as a fraction and scaled
 * to the bar's range.
 */
package com.dianping.picasso.view.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

public class IndicatorView extends FrameLayout {

    /**
     * The bar's maximum, so a fraction such as 0.25 becomes 250.
     */
    private static final int MAX_PROGRESS = 1000;

    private ProgressBar mProgressBar;
    private boolean mIndeterminate = true;
    private boolean mAnimating = true;
    /**
     * Null means no tint, so apply() clears any color filter instead of setting one.
     */
    private Integer mColor;
    /**
     * Read as a fraction of 1: apply() multiplies it by MAX_PROGRESS and truncates.
     */
    private double mProgress;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void apply() {
        if (mProgressBar == null) {
            // Builds a small-style bar on first use, so apply() works even if setStyle() was never
            // called.
            setStyle(0);
        }
        mProgressBar.setIndeterminate(mIndeterminate);
        // Truncation example: 0.4567 gives 456.7, which is stored as 456.
        mProgressBar.setProgress((int) (mProgress * MAX_PROGRESS));

        if (mAnimating) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }

        Drawable drawable;
        // Tints only the drawable used by the current mode, so after a mode change the other
        // drawable keeps any earlier filter.
        if (mProgressBar.isIndeterminate()) {
            drawable = mProgressBar.getIndeterminateDrawable();
        } else {
            drawable = mProgressBar.getProgressDrawable();
        }
        if (drawable == null) {
            return;
        }
        if (mColor != null) {
            drawable.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        } else {
            drawable.clearColorFilter();
        }
    }


    public void setAnimating(boolean animating) {
        mAnimating = animating;
    }

    public void setColor(@Nullable Integer color) {
        mColor = color;
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
    }

    public void setProgress(double progress) {
        mProgress = progress;
    }

    public void setStyle(int style) {
        int childStyle = getStyle(style);
        // Each call discards the previous bar, and the stored state reaches the new bar only at
        // the next apply().
        mProgressBar = new ProgressBar(getContext(), null, childStyle);
        mProgressBar.setMax(MAX_PROGRESS);
        // Clears the old bar so the layout holds just the newly created one.
        removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(mProgressBar, params);
    }

    /**
     * Maps 1 to the large platform style and every other value, 0 included, to the small one.
     */
    static int getStyle(int style) {
        if (style==0) {
            return android.R.attr.progressBarStyleSmall;
        }
        else if (style == 1) {
            return android.R.attr.progressBarStyleLarge;
        }
        return android.R.attr.progressBarStyleSmall;
    }
}
