package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

/**
 * A button built as a LinearLayout (icon and text) that follows the navigation's day and night
 * mode: night mode marks it and all its children activated, so state-list backgrounds and colours
 * switch to their night look.
 */
@Keep
public class MultifunctionLinearLayout extends LinearLayout {

    public MultifunctionLinearLayout(Context context) {
        super(context);
    }

    public MultifunctionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultifunctionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ViewGroup passes the activated state on to every child.
     */
    public void setDayAndNightModel(boolean night) {
        setActivated(night);
    }
}
