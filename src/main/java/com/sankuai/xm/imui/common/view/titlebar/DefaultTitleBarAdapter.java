package com.sankuai.xm.imui.common.view.titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.imui.R;

/**
 * The chat page's title bar: the chat's title.
 */
public class DefaultTitleBarAdapter implements TitleBarAdapter {
    private CharSequence title;
    private TextView titleView;

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.xm_sdk_title_bar, parent, false);
        titleView = view.findViewById(R.id.xm_sdk_title_bar_title);
        titleView.setText(title);
        return view;
    }

    /**
     * Sets the title, before or after the bar is shown.
     */
    public void Q(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
