/*
 * Installs the image library's monitoring and logging hooks into IMBaseEnvironment. A
 * BaseMonitorService that takes its union id from DPImageEnvironment is wrapped in an
 * IMMonitorService adapter, which forwards every metric call to it. An IMCodeLog forwards to
 * NovaCodeLog; once it is set, CodeLogUtils uses it instead of its fallback.
 */
package com.dianping.imagemanager.utils;

import android.content.Context;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMCodeLog;
import com.dianping.imagemanager.base.IMMonitorService;
import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;

public class ImageInitTaskUtils {


    public static void initImageTasks(Context context) {
        android.util.Log.i("ImageInitTaskUtils", "ImageInitTaskUtils init");
        // The union id is looked up each time the service asks for it, so a later change in
        // DPImageEnvironment is picked up.
        final MonitorService monitorService = new BaseMonitorService(context, 10) {
            @Override
            protected String getUnionid() {
                return DPImageEnvironment.getInstance().getUnionId();
            }
        };

        // 初始化图片监控指标
        IMBaseEnvironment.getInstance().monitorService = new IMMonitorService() {
            @Override
            public void pv3(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime, String bizTag) {
                // The short pv3 form maps to pv4 with a null businessUrl.
                monitorService.pv4(delay, url, result, type, inCache, isWifi, isDynamic, processTime, bizTag, null);
            }

            @Override
            public void pv4(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime, String bizTag, String businessUrl, int bitmapType) {
                monitorService.pv4(delay, url, result, type, inCache, isWifi, isDynamic, processTime, bizTag, businessUrl, bitmapType);
            }

            @Override
            public void pv3(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime, String bizTag, int from) {
                // The extra from value goes into the last int argument of the 11-argument pv4, the
                // slot the other overload fills with bitmapType. businessUrl is passed as null.
                monitorService.pv4(delay, url, result, type, inCache, isWifi, isDynamic, processTime, bizTag, null, from);
            }

            @Override
            public void pv4(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime, String bizTag, String businessUrl) {
                monitorService.pv4(delay, url, result, type, inCache, isWifi, isDynamic, processTime, bizTag, businessUrl);
            }

            @Override
            public void pv(long delay, String url, int result, int type, int inCache, int isWifi, int isDynamic, int processTime) {
                monitorService.pv(delay, url, result, type, inCache, isWifi, isDynamic, processTime);
            }
        };

        // 初始化图片日志打印
        IMBaseEnvironment.getInstance().codeLog = new IMCodeLog() {
            @Override
            public void logInfo(Class clazz, String tag, String msg) {
                // Tag and message pass through unchanged, so a null tag from the two-argument
                // CodeLogUtils overloads reaches NovaCodeLog as null.
                NovaCodeLog.logInfoWithTag(clazz, tag, msg);
            }

            @Override
            public void logError(Class clazz, String tag, String msg) {
                NovaCodeLog.logErrorWithTag(clazz, tag, msg);
            }
        };
    }

    private ImageInitTaskUtils() {
    }
}
