/*
 * Adapts engine logging to the SDK's statistics, debugger, code log and metrics channels. Error,
 * info and warn calls build a statistic entity with tag, message and level, plus error type, stack
 * and message when a throwable is given. Tags starting with TBT_S3 are persisted at a level parsed
 * from the tag, the rest only logged. Metrics go straight to NaviRaptor.
 */
package com.meituan.sankuai.navisdk.tbt;

import android.text.TextUtils;

import com.meituan.sankuai.map.navi.naviengine.log.LoggerDefinition;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.utils.CloseUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

/**
 * Engine log sink. Calls to e, i and w go to statistics under "engine_log", d and v are dropped,
 * and debug output passes only through logUi.
 */
public class TbtLogger implements LoggerDefinition {
    private static final String ENGINE_LOG_KEY = "engine_log";

    /**
     * Prints the throwable's stack trace into an in-memory buffer and returns its text in the
     * platform default charset; the string is taken before the finally block closes both streams.
     * A null throwable gives null.
     */
    public static String stackTraceToString(Throwable t) {
        if (t == null) return null;
        ByteArrayOutputStream bos = null;
        PrintStream out = null;
        try {
            bos = new ByteArrayOutputStream();
            out = new PrintStream(bos);
            t.printStackTrace(out);
            return bos.toString();
        } finally {
            CloseUtil.closeQuietly(out);
            CloseUtil.closeQuietly(bos);
        }

    }

    /**
     * Entries from TBT_S3 tags are persisted with the level from parseS3Level; all others are only
     * logged as entries under ENGINE_LOG_KEY.
     */
    private void reportStatistic(String tag, String message, String level) {
        StatisticEntity statisticEntity = Statistic.ofString("tag", tag).putString("message", message).putString("level", level);


        if (tag != null && tag.startsWith("TBT_S3")) {
            statisticEntity.logAndPersist(ENGINE_LOG_KEY, parseS3Level(tag));
        } else {
            statisticEntity.logEntry(ENGINE_LOG_KEY);
        }
    }

    /**
     * Same routing as reportStatistic, with three extra fields describing the throwable; with a
     * null throwable all three are null.
     */
    private void reportStatisticWithError(String tag, String message, Throwable e, String level) {
        StatisticEntity statisticEntity = Statistic.ofString("tag", tag).putString("message", message).putString("level", level)
                .putString("errorType", getErrorType(e))
                .putString("errorStack", stackTraceToString(e))
                .putString("errorMessage", getErrorMessage(e));


        if (tag != null && tag.startsWith("TBT_S3")) {
            statisticEntity.logAndPersist(ENGINE_LOG_KEY, parseS3Level(tag));
        } else {
            statisticEntity.logEntry(ENGINE_LOG_KEY);
        }
    }

    @Override
    public void logUi(String tag, String message) {
        // Debugger flag FLAG_BIT_11 gates engine debug output in the navigation logger.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_11)) {
            Navigator.getInstance().getDebugger().logDebugMessage(tag, message);
        }
    }

    @Override
    public void e(String tag, String message) {
        reportStatistic(tag, message, "e");
    }

    @Override
    public void i(String tag, String message) {
        reportStatistic(tag, message, "i");
    }

    @Override
    public void w(String tag, String message) {
        reportStatistic(tag, message, "w");
    }

    @Override
    public void d(String tag, String message) {
    }

    @Override
    public void v(String tag, String message) {
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        reportStatisticWithError(tag, message, throwable, "e");
    }

    @Override
    public void i(String tag, String message, Throwable throwable) {
        reportStatisticWithError(tag, message, throwable, "i");
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        reportStatisticWithError(tag, message, throwable, "w");
    }

    @Override
    public void d(String tag, String message, Throwable throwable) {
    }

    @Override
    public void v(String tag, String message, Throwable throwable) {
    }

    @Override
    public void logCode(String tag, String message) {
        // Any Throwable from the code log, errors included, is caught here, so a logging failure
        // never reaches the engine caller.
        try {
            AppProxy.codeLogE(TbtLogger.class, tag, message);
        } catch (Throwable e) {
            // 日志失败时忽略
        }

    }

    /**
     * Maps a TBT_S3 tag to a persist level: the bare tag gives 2, otherwise the third
     * underscore-separated part is parsed, so TBT_S3_5 splits into TBT, S3, 5 and gives 5. A part
     * that does not parse falls back to the default -1, as does a null tag.
     */
    private int parseS3Level(String string) {
        if (string == null) {
            return -1;
        }
        if (TextUtils.equals(string, "TBT_S3")) {
            return 2;
        }
        String[] elements = string.split("_");
        String parseString = ListUtils.getArrayElement(elements, 2);
        int level = TypeUtil.parseIntOrDefault(parseString, -1);
        return level;
    }

    /**
     * Returns null for a null throwable, otherwise its message; getErrorType below does the same
     * with the fully qualified class name.
     */
    private String getErrorMessage(Throwable tr) {
        if (tr == null) return null;
        return tr.getMessage();
    }

    private String getErrorType(Throwable tr) {
        if (tr == null) return null;
        return tr.getClass().getName();
    }

    @Override
    public void reportMetric(String key, List<Float> values, Map<String, String> tags, String message) {
        // Forwards the metric key, values, tags and message unchanged to NaviRaptor's raw report.
        NaviRaptor.getInstance().reportRaw(key, values, tags, message);
    }
}
