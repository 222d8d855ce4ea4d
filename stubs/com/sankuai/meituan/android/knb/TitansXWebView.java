// Stand-in for the web container's web view: the platform WebView, with no container bridge attached.
package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TitansXWebView extends WebView {

    public TitansXWebView(Context context) {
        super(context);
    }

    public TitansXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitansXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
