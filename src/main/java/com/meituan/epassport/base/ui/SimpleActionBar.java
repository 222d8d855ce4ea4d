/*
 * Action bar that takes its background, title color and right text color from BizThemeManager's
 * current theme after the base bar is built. On request it adds a back icon that closes the host
 * activity.
 */
package com.meituan.epassport.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.ViewUtils;

/**
 * A ActionBar with simple style in passport SDK.
 */
public class SimpleActionBar extends PassportActionBar {
    public SimpleActionBar(Context context) {
        super(context);
        applyTheme();
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    private void applyTheme() {
        setBarBackgroundColor(BizThemeManager.theme.getBackgroundColor());
        setTitleColor(BizThemeManager.theme.getTitleTextColor());
        // The base bar ignores the right text color unless the right-visible attribute was true,
        // so with the one-argument constructor the right text keeps its layout color.
        setRightTextColor(BizThemeManager.theme.getThemeColor());
    }

    private static void onBackClick(View v) {
        // Finishes the FragmentActivity found from the clicked view; nothing happens if none is
        // found.
        Activity act = ViewUtils.getFragmentActivity(v);
        if (act != null) {
            act.finish();
        }
    }

    public void setupBackNavigation() {
        Drawable drawable = ContextCompat.getDrawable(getContext(),
                BizThemeManager.theme.getBackIcon());
        // Falls back to the built-in back drawable when the theme's icon lookup returns null.
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.epassport_back);
        }
        setLeftIcon(drawable);
        setLeftOnClickListener(SimpleActionBar::onBackClick);
    }
}
