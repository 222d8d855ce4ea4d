/*
 * Main debug dialog that shows the user agent and offers URL, refresh and cookie actions, plus
 * extra views supplied by the caller. The chained setters only store values, and onCreate applies
 * them when the dialog is first created, so they must be called before show. Each action listener
 * is optional, and a null one leaves its text view without a click handler.
 */
package com.sankuai.titans.base.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.titans.base.R;

import java.util.List;

public class DebugDialog extends TitansDebugBaseDialog {

    private List<View> extraViews;
    private View.OnClickListener cookieListener;
    private View.OnClickListener urlListener;
    private View.OnClickListener refreshListener;
    /**
     * Null or empty leaves the layout's own text in the user-agent view.
     */
    private String userAgent;

    public DebugDialog(@NonNull Context context) {
        super(context);
    }

    public DebugDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    public DebugDialog setRefreshListener(View.OnClickListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public DebugDialog setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public DebugDialog setExtraViews(List<View> extraViews) {
        this.extraViews = extraViews;
        return this;
    }

    public DebugDialog setUrlListener(View.OnClickListener urlListener) {
        this.urlListener = urlListener;
        return this;
    }

    public DebugDialog setCookieListener(View.OnClickListener cookieListener) {
        this.cookieListener = cookieListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titans_base_debug_dialog);

        LinearLayout container = findViewById(R.id.layout_container);

        TextView uaView = findViewById(R.id.txt_ua);
        if (!TextUtils.isEmpty(userAgent)) {
            uaView.setText(userAgent);
        }

        TextView urlView = findViewById(R.id.txt_url);
        if (urlListener != null) {
            urlView.setOnClickListener(urlListener);
        }

        TextView refreshView = findViewById(R.id.txt_refresh);
        if (refreshListener != null) {
            refreshView.setOnClickListener(refreshListener);
        }

        TextView cookieView = findViewById(R.id.txt_cookie);
        if (cookieListener != null) {
            cookieView.setOnClickListener(cookieListener);
        }

        // Each extra view gets full width, wrapped height and a 20 px top margin, replacing any
        // layout params it had, and is appended to the container in list order. A view must not
        // already have a parent, or addView throws.
        if (extraViews != null && extraViews.size() != 0) {
            for (View view : extraViews) {
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 20;
                view.setLayoutParams(layoutParams);
                container.addView(view);
            }
        }
    }
}
