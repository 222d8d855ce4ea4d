/*
 * Static logging helpers for the monitor code that write to Android Log and to Logan. Info, error
 * and exception output happens only when BaseMonitorService.DEBUG is set, and metric data only
 * when CatConfig enables it. logToNetwork, logSimple and the Logan part of reportThrowable always
 * write.
 */
package com.dianping.monitor;

import android.util.Log;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.CatConfig;
import com.dianping.monitor.metric.MetricData;
import com.dianping.networklog.Logan;
import com.dianping.networklog.NetWorkLog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BLog {
    private static final String TAG = "BaseMonitorService";

    /**
     * 进行log记录时使用的tag,标识这是一个性能log
     */
    public static final String[] CAT_METRIC_TAGS = new String[] {
            "catmetrics"
    };


    /**
     * The info line is DEBUG-gated through logInfo, but the NetWorkLog entry with the start and
     * end times is written whenever skipNetworkLog is false.
     */
    public static void logMetric(String tag, long start, long end, boolean skipNetworkLog) {
        BLog.logInfo(TAG, tag);

        if (skipNetworkLog) {
            return;
        }
        NetWorkLog.writeLogWithTime(tag, 5, start, end);
    }

    public static void logException(Throwable throwable) {
        if (!BaseMonitorService.DEBUG)
            return;
        if (throwable != null) {
            String str = "raptor-exception-" + stackTraceToString(throwable);
            Log.i("Throwable", str);
            Logan.w(str, 2);
        }

    }

    public static void logError(String tag, String msg) {
        if (!BaseMonitorService.DEBUG)
            return;
        Log.e(tag, "raptor-" + msg);
        Logan.w("raptor error-" + msg, 2);
    }

    /**
     * 获取异常的堆栈信息
     *
     * @param throwable 异常
     * @return 堆栈文本，异常为null或出错时返回空串
     */
    public static String stackTraceToString(Throwable throwable) {
        // Returns an empty string for null input or if printing the trace throws; the finally
        // block closes the writer on every path.
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        } catch (Throwable e) {
        } finally {
            pw.close();
        }
        return "";
    }

    public static void logInfo(String tag, String message) {
        if (!BaseMonitorService.DEBUG)
            return;

        Log.i(tag, "raptor-" + message);
        Logan.w("raptor info-" + message, 2);
    }

    /**
     * Only the logException half depends on DEBUG. The full stack trace goes to Logan at level 1
     * every time, and a null throwable sends an empty string.
     */
    public static void reportThrowable(Throwable throwable) {
        logException(throwable);
        String str = stackTraceToString(throwable);
        Logan.w(str, 1);
    }

    public static void logMetricData(MetricData metricData) {
        if (CatConfig.isMetricLogEnabled()) {
            // metricData is dereferenced here, so a null value throws once metric logging is
            // enabled; its JSON form is written under the catmetrics tag.
            Logan.w(metricData.toJson().toString(), 5, CAT_METRIC_TAGS);
        }
    }

    public static void logToNetwork(String message) {
        Logan.w(message, 5);
    }


    /**
     * Goes through logInfo under the BaseMonitorService tag, so it is silent unless DEBUG is set.
     */
    public static void logDebug(String message) {
        BLog.logInfo(TAG, message);
    }

    public static void logSimple(String message) {
        Logan.w(message, 1);
    }


}
