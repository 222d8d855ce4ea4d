/*
 * Sends a log event with count 1, carrying the caller's tag and the message under the "msg" key,
 * to a fixed report channel through Babel.report. Any Throwable thrown while building or sending
 * it is printed and swallowed, so report never throws to the caller.
 */
package com.meituan.android.bsdiff;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {
    public static final String SO_LOAD_FAIL = "so_load_fail";
    public static final String PATCH_FILE = "patch_file";

    private static final String reportChannel = "prism-report-ddd";

    public static void report(String tag, String msg) {
        try {
            Log.Builder builder = new Log.Builder("");
            Map<String, Object> optional = new HashMap<>();
            optional.put("msg", msg);
            builder.reportChannel(reportChannel).tag(tag).lv4LocalStatus(true).value(1L).optional(optional);
            Babel.report(builder.build());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
