/*
 * Reports a BadParcelableException raised while launching a page to Babel as a prism log. The log
 * is tagged MRNLauncherOptionException and labelled with the bundle name and URL taken from the
 * launching intent's data Uri.
 */
package com.meituan.android.mrn.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

public class MRNCatchReporter {
    public static void reportError(Throwable e) {
    }

    /**
     * Returns false and reports nothing when either argument is null. Otherwise it sends exactly
     * one log and returns true.
     */
    public static boolean reportLaunchError(Intent intent, BadParcelableException e) {
        if (null == e || null == intent) {
            return false;
        }

        String bundleName = null;
        String url = null;
        if (null != intent.getData()) {
            Uri uri = intent.getData();
            final String mrn_biz = uri.getQueryParameter("mrn_biz");
            final String mrn_entry = uri.getQueryParameter("mrn_entry");
            // The bundle name is built only when both query parameters are non-empty, e.g.
            // mrn_biz=food and mrn_entry=home give rn_food_home. The URL is recorded whenever a
            // data Uri exists.
            if (!TextUtils.isEmpty(mrn_biz) && !TextUtils.isEmpty(mrn_entry)) {
                bundleName = "rn_" + mrn_biz + "_" + mrn_entry;
            }
            url = uri.toString();
        }
        Map<String, Object> lab = new HashMap<>();
        if (!TextUtils.isEmpty(bundleName)) {
            lab.put("bundle_name", bundleName);
        }
        if (!TextUtils.isEmpty(url)) {
            lab.put("url", url);
        }
        // This key is always put, even when the message is null, which HashMap accepts as a value.
        lab.put("exceptionMsg", e.getMessage());

        com.meituan.android.common.kitefly.Log prismLog = new com.meituan.android.common.kitefly.Log.Builder("")
                .tag("MRNLauncherOptionException")
                .optional(lab)
                .reportChannel("prism-report-mrn")
                .value(0L)
                .lv4LocalStatus(true)
                .build();
        Babel.log(prismLog);
        return true;
    }
}
