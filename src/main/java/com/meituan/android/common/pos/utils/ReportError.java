/*
 * Reports an error to PluginManager under the given tag, wrapping the message in a one-entry map
 * keyed "error" and passing null for the other two arguments.
 */
package com.meituan.android.common.pos.utils;

import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;

import java.util.HashMap;

public class ReportError {

    public static final String updateExtraFailTag = "mt_navi_update_extra_fail";
    public static final String setExtraFailTag = "mt_navi_set_extra_fail";

    public static void report2(String tag, String message) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("error", message);
        PluginManager.getInstance().report(tag, null, extra, null);
    }

}
