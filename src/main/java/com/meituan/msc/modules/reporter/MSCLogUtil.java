/*
 * Builds dash-separated log tags prefixed with MSC, joins values into space-separated text, and
 * prints multi-line text to standard output one line at a time.
 */
package com.meituan.msc.modules.reporter;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class MSCLogUtil {
    public static final String TAG = "MSC";
    public static final String SEPARATOR = "-";

    /**
     * Example: fromClass Page with an empty tag gives MSC-Page; with tag init it gives
     * MSC-Page-init.
     */
    public static String buildTag(String fromClass, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return TAG + SEPARATOR + fromClass;
        }
        return TAG + SEPARATOR + fromClass + SEPARATOR + tag;
    }

    /**
     * The instance id goes last: prefix P, id 7, class C gives MSC-P-C-7; without an id, MSC-P-C.
     */
    public static String buildFullTag(String prefix, String mscInstanceId, String fromClass) {
        StringBuilder sb = new StringBuilder(64);
        if (TextUtils.isEmpty(mscInstanceId)) {
            sb.append(TAG).append(SEPARATOR).append(prefix).append(SEPARATOR).append(fromClass);
        } else {
            sb.append(MSCLogUtil.TAG).append(MSCLogUtil.SEPARATOR)
                    .append(prefix).append(MSCLogUtil.SEPARATOR).append(fromClass)
                    .append(MSCLogUtil.SEPARATOR).append(mscInstanceId);
        }
        return sb.toString();
    }

    /**
     * 拼接参数数值，以空格分割，仅在输出日志和报警信息时拼接
     */
    public static String join(Object... values) {
        // Two or more values are joined with spaces; a single null value or no values yields an
        // empty string.
        if (values.length > 1) {
            return TextUtils.join(" ", values);
        }

        Object value = null;
        if (values.length == 1) {
            value = values[0];
        }
        return value == null ? "" : value.toString();
    }

    public static void printLines(String tag, String msg) {
        String line;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        // 读取出错时继续读取剩余行
        while (true) {
            try {
                while ((line = reader.readLine()) != null) {
                    System.out.println(tag + ": " + line);
                }
                // Only reaching the end of the text returns; after a printed IOException the outer
                // loop re-enters reading.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
