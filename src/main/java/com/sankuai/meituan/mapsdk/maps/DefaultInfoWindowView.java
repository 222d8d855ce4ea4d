/*
 * Default info window: inflates the mapsdk_default_info_window_view layout into this FrameLayout
 * and keeps its title and snippet TextViews for the two setters.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.mapsdk.R;

/**
 * 默认InfoWindow的样式
 */
public class DefaultInfoWindowView extends FrameLayout {

    private TextView titleView;
    private TextView snippetView;

    public DefaultInfoWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mapsdk_default_info_window_view, this);

        titleView = findViewById(R.id.title);
        snippetView = findViewById(R.id.snippet);
    }

    public void setSnippet(CharSequence snippet) {
        // A null or empty snippet hides its view so it takes no space; a non-empty one shows it
        // again.
        if (TextUtils.isEmpty(snippet)) {
            snippetView.setVisibility(GONE);
        } else {
            snippetView.setVisibility(VISIBLE);
            snippetView.setText(snippet);
        }
    }

    public void setTitle(CharSequence title) {
        // The title view stays visible and is only blanked when the title is empty.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
    }
}
