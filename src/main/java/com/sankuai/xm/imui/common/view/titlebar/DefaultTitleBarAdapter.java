package com.sankuai.xm.imui.common.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.theme.Theme;

/**
 * A page's title bar: a back button on the left (it closes the page unless given another
 * action), the title, and an optional text button on the right.
 */
public class DefaultTitleBarAdapter implements TitleBarAdapter {
    private Activity activity;
    private CharSequence title;
    private int titleRes;
    private View bar;
    private TextView titleView;
    private TextView leftView;
    private TextView rightView;

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the bar into parent and returns it; the back button closes the page that the bar
     * was attached to, or else the page of the context.
     */
    @Override
    public View createView(Context context, ViewGroup parent) {
        if (activity == null && context instanceof Activity) {
            activity = (Activity) context;
        }
        bar = LayoutInflater.from(context).inflate(R.layout.xm_sdk_title_bar, parent, false);
        titleView = bar.findViewById(R.id.xm_sdk_title_bar_title);
        leftView = bar.findViewById(R.id.xm_sdk_title_bar_left);
        rightView = bar.findViewById(R.id.xm_sdk_title_bar_right);
        if (titleRes != 0) {
            title = context.getString(titleRes);
            titleRes = 0;
        }
        titleView.setText(title);
        leftView.setOnClickListener(v -> {
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        parent.addView(bar);
        return bar;
    }

    /**
     * Sets the title, before or after the bar is shown.
     */
    public void setTitleText(CharSequence title) {
        this.titleRes = 0;
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleRes(int resId) {
        if (bar == null && activity == null) {
            this.title = null;
            this.titleRes = resId;
            return;
        }
        setTitleText((bar != null ? bar.getResources() : activity.getResources()).getString(resId));
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void showLeftButton(boolean show) {
        leftView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightText(int resId) {
        rightView.setText(resId);
    }

    public void showRightText() {
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void show() {
        bar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        bar.setVisibility(View.GONE);
    }

    /**
     * The kit's themes carry no title-bar style, so the bar keeps its look.
     */
    public void onThemeChanged(Theme theme) {
    }
}
