/*
 * Forwards info, warn and error messages to Logan's warn call with a fixed log type and the MSC
 * tag; other levels are dropped.
 */
package com.meituan.msc.modules.reporter;

import com.dianping.networklog.Logan;

/**
 * Logan日志输出实现，只输出MSC的info、warn和error日志
 */
public class LoganLogger implements Logger {
    private static final int LOGAN_LOG_TYPE = 45;

    @Override
    public void log(String level, String tag, String msg, Throwable t) {
        switch (level) {
            case "I":
                Logan.w(tag + " " + msg, LOGAN_LOG_TYPE, new String[]{MSCLogUtil.TAG});
                break;
            case "E":
            case "W":
                // Error and warn append the throwable's message, or the text null when none is
                // given.
                Logan.w(tag + " " + msg + " " + (t != null ? t.getMessage() : null), LOGAN_LOG_TYPE, new String[]{MSCLogUtil.TAG});
                break;
        }
    }
}
