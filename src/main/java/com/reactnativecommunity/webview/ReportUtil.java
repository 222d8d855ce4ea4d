/*
 * Sends one link-tracking report through MrnBabelReportUtil. The horn key, channel and tag are
 * fixed, and the options map carries the page URL plus, when one is given, a linked URL.
 * reportPageLink is the page-only form and passes no link.
 */
package com.reactnativecommunity.webview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.meituan.android.mrn.base.service.babel.MrnBabelReportParam;
import com.meituan.android.mrn.base.service.babel.MrnBabelReportUtil;

import java.util.Map;

class ReportUtil {

    private static final String HORN_KEY = "MRNCommon.mrnWebViewLinkEnable";

    private static final String CHANNEL = "prism-report-mrn";

    private static final String TAG = "MRNWebViewExternalLinkTracking";

    private static final String PAGE_KEY = "page";

    private static final String INTERNAL_LINK_KEY = "internal_link";

    static void reportLinkWithDetail(ReactApplicationContext context, String pageUrl, String linkUrl) {
        Map options = MapBuilder.of(PAGE_KEY, pageUrl);
        // A null or empty link leaves the internal_link key out, so ("p", "") reports only
        // {page=p}.
        if (linkUrl != null && linkUrl.length() > 0) {
            options.put(INTERNAL_LINK_KEY, linkUrl);
        }

        MrnBabelReportUtil.report(new MrnBabelReportParam.Builder<>()
                .hornKey(HORN_KEY)
                .context(context)
                .channel(CHANNEL)
                .tag(TAG)
                .options(options)
                .build());
    }

    static void reportPageLink(ReactApplicationContext context, String pageUrl) {
        reportLinkWithDetail(context, pageUrl, null);
    }

}
