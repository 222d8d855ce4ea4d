package com.meituan.mtwebkit.internal.reporter;

import com.meituan.mtwebkit.internal.env.IMTWebViewEnvInfo;
import com.meituan.mtwebkit.internal.update.model.CheckUpdateExternalEnvInfo;
import com.meituan.mtwebkit.internal.update.tasks.TaskResultLogInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the WebView SDK's update-check events and sends them through its reporter
 * ({@link MTWebViewReporter}: Babel, and Raptor for the check's result).
 */
public class MTWebViewReporterManager {
    private static IReporter reporter = new MTWebViewReporter();

    /**
     * A check's result: taskcode is 0 when every step succeeded, else the number of the step that
     * failed (counted from 1); downloadCode is 1 when the package was fetched, 0 when fetching it
     * failed, -1 when it was not tried.
     */
    public static void reportCheckUpdateResult(IMTWebViewEnvInfo envInfo, List<TaskResultLogInfo> logInfos, int version,
                                               CheckUpdateExternalEnvInfo externalEnvInfo) {
        Map<String, Object> params = envParams(envInfo, externalEnvInfo);
        int taskCode = 0;
        int downloadCode = -1;
        for (int i = 0; i < logInfos.size(); i++) {
            TaskResultLogInfo info = logInfos.get(i);
            if (!info.success && taskCode == 0) {
                taskCode = i + 1;
            }
            if ("DDDDownloadMTWebViewTask".equals(info.task)) {
                downloadCode = info.success ? 1 : 0;
            }
        }
        params.put("taskcode", taskCode);
        params.put("downloadCode", downloadCode);
        params.put("kernelVersion", version);
        params.put("log", logInfos.toString());
        reporter.report("mtwebview_checkupdate", params);
    }

    /**
     * A check that a previous run started and did not finish: how long it had run and what is
     * known of it.
     */
    public static void reportCheckUpdateMiss(IMTWebViewEnvInfo envInfo, String timeMissed, String missInfo,
                                             CheckUpdateExternalEnvInfo externalEnvInfo) {
        Map<String, Object> params = envParams(envInfo, externalEnvInfo);
        params.put("timeMissed", timeMissed);
        params.put("missInfo", missInfo);
        reporter.report("mtwebview_checkupdate_miss", params);
    }

    /**
     * One start of the engine: its marks (elapsed-realtime millis) and state.
     */
    public static void reportStartUp(IMTWebViewEnvInfo envInfo, MTWebViewStartUpLogInfo logInfo) {
        if (envInfo == null || logInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", envInfo.getUUID());
        params.put("appId", envInfo.getAppID());
        params.put("firstFlag", logInfo.firstFlag);
        params.put("isPreload", logInfo.isPreload);
        params.put("preloadState", logInfo.preloadState);
        params.put("lifecycleState", logInfo.lifecycleState);
        params.put("localStorageState", logInfo.localStorageState);
        params.put("status", logInfo.status);
        params.put("businessName", logInfo.businessName);
        params.put("webViewVersionCode", logInfo.webViewVersionCode);
        params.put("initTime", logInfo.initEndTime - logInfo.initStartTime);
        params.put("localStorageTime", logInfo.localStorageTime);
        params.put("prepareTime", logInfo.prepareEndTime - logInfo.prepareStartTime);
        params.put("runTime", logInfo.runEndTime - logInfo.runStartTime);
        reporter.report("mtwebview_startup", params);
    }

    /**
     * A report of the engine's message channel (its status), as the engine sent it.
     */
    public static void reportChannel(String event, String data) {
        reportData("channel", event, data);
    }

    public static void reportBabel(String event, String data) {
        reportData("babel", event, data);
    }

    public static void reportNetTraffic(String event, String data) {
        reportData("netTraffic", event, data);
    }

    public static void reportHyperPlugin(String event, String data) {
        reportData("hyperPlugin", event, data);
    }

    private static void reportData(String type, String event, String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("data", data);
        reporter.report(event, params);
    }

    /**
     * The marks and state of one engine start, filled by MTWebViewStartUpInstance.
     */
    public static class MTWebViewStartUpLogInfo {
        public int localStorageState;
        public long localStorageTime;
        public long initStartTime;
        public long initEndTime;
        public long prepareStartTime;
        public long prepareEndTime;
        public long runStartTime;
        public long runEndTime;
        public int webViewVersionCode;
        public int status;
        public String businessName;
        public boolean firstFlag;
        public boolean isPreload;
        public int preloadState;
        public int lifecycleState;
    }

    private static Map<String, Object> envParams(IMTWebViewEnvInfo envInfo, CheckUpdateExternalEnvInfo externalEnvInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", envInfo.getUUID());
        params.put("appId", envInfo.getAppID());
        params.put("externalState", externalEnvInfo.externalState);
        return params;
    }
}
