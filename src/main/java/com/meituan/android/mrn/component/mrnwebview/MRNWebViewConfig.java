/*
 * Callback contract that lets a host configure either a plain WebView or a KNB web container.
 */
package com.meituan.android.mrn.component.mrnwebview;

import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KNBWebCompat;

public interface MRNWebViewConfig {

    void configWebView(WebView webView);

    void configKNBWebView(KNBWebCompat knbWebCompat);

}
