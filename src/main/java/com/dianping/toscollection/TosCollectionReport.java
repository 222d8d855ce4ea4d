/*
 * Collects signals from the public report methods into one shared queue and hands each signal to
 * reporting channels on a background pool. Every report method calls enqueueSignal. That method
 * loads config on first use and drops the signal if the master switch is off or its size tier is
 * full, then calls processQueue. The drain task fills a default key and values, adjusts the path
 * bitmask for Logan and Debug, frees the tier slot, and calls one private reporter per set bit.
 * Each reporter is gated by its own switch, which applyConfig or loadConfig sets. The instance is
 * a lazily created singleton.
 */
package com.dianping.toscollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.monitor.picasso.PicassoMetricMonitorService;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.uuid.GetUUID;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each channel reporter catches Throwable and only logs it, so one failing channel does not stop
 * the drain loop or the other channels for the same signal.
 */
public class TosCollectionReport {

    /**
     * Used by applyConfig when the config has no experienceScoreSampleRate key; it matches the
     * initial field value.
     */
    private static final double DEFAULT_SAMPLE_RATE = -1;
    /**
     * Fallback for experienceScoreSessionGapTime, both in applyConfig and in the debuggable branch
     * of loadConfig.
     */
    private static final int DEFAULT_SESSION_GAP_TIME = 5;
    // 通用
    private LinkedBlockingQueue<TosSignal> signalQueue = new LinkedBlockingQueue<TosSignal>();
    /**
     * Runs the drain tasks that processQueue submits; several can run at once, and all of them
     * poll the same signalQueue. getReportExecutor exposes it to the library.
     */
    private ThreadPoolExecutor reportExecutor = Jarvis.newThreadPoolExecutor("tos-report", 10, 10, 3L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Keeps the HTTP posts of sendMockPush off reportExecutor, so a slow mock call, bounded by the
     * 3 s client timeout, does not hold up the drain.
     */
    private ThreadPoolExecutor appMockExecutor = Jarvis.newThreadPoolExecutor("tos-appmock", 10, 10, 3L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Becomes true once applyConfig parses a config or loadConfig takes its debuggable branch;
     * until then enqueueSignal and isEnabled run loadConfig on every call.
     */
    private AtomicBoolean configLoaded = new AtomicBoolean(false);
    // 各 Path 的开关
    private boolean tosReportEnabled = false; // 梯度上报总开关
    private boolean raptorCustomEnabled = false; // 自定义数据 raptor 上报
    private boolean raptorCommandEnabled = false; // 网络请求 raptor 上报
    private boolean raptorHybridEnabled = false; // Hybrid raptor 上报
    private boolean babelEnabled = false; // babel 上报
    private boolean snifferEnabled = false; // sniffer 上报
    private boolean loganEnabled = false; // Logan 上报
    // 体验分
    private int experienceScoreSessionGapTime = 5; // 体验分 session 切分时间
    private double experienceScoreSampleRate = -1; // 体验分采样率，默认 -1
    // 梯度上报
    private int maxContentLength = 1024 * 1024;
    /**
     * These are the classifyContent thresholds in chars. Text of at least 102,400 is tier 1, at
     * least 10,240 is tier 2, and anything shorter, empty or null is tier 3; for example, 50,000
     * chars is tier 2.
     */
    private int tier1LengthThreshold = 100 * 1024;
    private int tier2LengthThreshold = 10 * 1024;
    /**
     * These cap how many signals of each tier may wait in the queue. Larger texts get far fewer
     * slots, so at most 10 tier-1 signals of up to 1,048,576 chars each are held at once.
     */
    private int tier1MaxQueued = 10;
    private int tier2MaxQueued = 100;
    private int tier3MaxQueued = 2000;
    private final int tierOne = 1;
    private final int tierTwo = 2;
    private final int tierThree = 3;
    /**
     * These hold the queued count per tier. enqueueSignal increments after offering, and the drain
     * decrements by classifying the same content again, so both sides must reach the same tier.
     */
    private volatile AtomicInteger tier1Count = new AtomicInteger(0);
    private volatile AtomicInteger tier2Count = new AtomicInteger(0);
    private volatile AtomicInteger tier3Count = new AtomicInteger(0);

    /**
     * Called only from reportDebug, on a reportExecutor thread, and only in debuggable apps.
     */
    private TosSignalProcessListener processListener;

    /**
     * Used only by sendMockPush; each call is limited to 3 seconds.
     */
    OkHttpClient httpClient = new OkHttpClient.Builder().callTimeout(3L, TimeUnit.SECONDS)
            .build();

    /**
     * Posts one signal JSON to the mock server, but only when mock_enabled is true in that private
     * preferences file; reportDebug is the only caller.
     */
    private void sendMockPush(String json) {
        final SharedPreferences localPreferences = TosProvider.getApplication().getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE);
        if (!localPreferences.getBoolean("mock_enabled", false)) {
            return;
        }

        // Sends on appMockExecutor; the request carries the ids from TosProvider.getUuid and
        // GetUUID as headers.
        appMockExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), String.valueOf(json));
                Request request = new Request.Builder()
                        .url("https://appmock.example/appmockapi/push/tos")
                        .addHeader("pragma-dpid", TosProvider.getUuid())
                        .addHeader("pragma-uuid", GetUUID.getInstance().getSyncUUID(ContextSingleton.getContext(), null))
                        .post(body)
                        .build();

                try {
                    // Closing the response releases the connection; the body is never read, and IO
                    // failures are only printed.
                    httpClient.newCall(request).execute().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the content text to Babel, tagged with its key. The channel defaults to babel-general,
     * and the value is the first entry of values, or 0.0 when values is null or empty.
     */
    private void reportBabel(TosSignalContent content, String reportChannel, Map<String, Object> optionalData) {

        if (content == null) {
            return;
        }

        if (!babelEnabled) {
            return;
        }

        try {
            Log.Builder builder = new Log.Builder(content.getText())
                    .tag(content.getKey())
                    .reportChannel(TextUtils.isEmpty(reportChannel) ? "babel-general" : reportChannel)
                    .lv4LocalStatus(true)
                    .newLogStatus(true)
                    .optional(optionalData)
                    .value((content.getValues() == null || content.getValues().size() <= 0) ? 0.0 : content.getValues().get(0));
            Log log = builder.build();

            if (optionalData != null && optionalData.size() > 0) {
                // String.valueOf turns a missing key into "null", which falls through to
                // Babel.log; only "1" or "true" choose the real-time call.
                String realtime = String.valueOf(optionalData.get("realtime"));
                if (!TextUtils.isEmpty(realtime) && (realtime.equals("1") || realtime.equals("true"))) {
                    Babel.logRealTime(log);
                    return;
                }
            }

            Babel.log(log);
        } catch (Throwable e) {
            android.util.Log.i("TosCollectionReport", "reportBabel error = " + e.getMessage());
        }

    }

    /**
     * This is the Debug path, active only in debuggable apps. It logs the signal JSON under a tag
     * such as TOSSignal_0 for an error, passes the JSON to processListener, then passes it to
     * sendMockPush.
     */
    private void reportDebug(TosSignal weicodeSignal) {
        try {
            if ((TosProvider.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                return;
            }
            String weicodeSignalJson = weicodeSignal.toJson2();
            android.util.Log.i("TOSSignal_" + weicodeSignal.logLevel, weicodeSignalJson);

            if (processListener != null) {
                processListener.onSignalProcessed(weicodeSignalJson);
            }

            sendMockPush(weicodeSignalJson);
        } catch (Throwable e) {
            android.util.Log.i("TosCollectionReport", "reportDebug error = " + e.getMessage());
        }

    }

    /**
     * Writes the content text followed by the signal JSON to Logan, with the signal key as the
     * only element of the array; Picasso signals use tag 48 instead of 3.
     */
    private void reportLogan(TosSignal weicodeSignal, int logLevel, TosSignalContent content, String category, String key, int pathFlags) {
        if (!loganEnabled) {
            return;
        }
        try {
            String weicodeSignalJson = weicodeSignal.toJson2();
            int tag = 3;
            if (category.equals("Picasso")) {
                tag = 48;
            }
            Logan.w(content.getText() + weicodeSignalJson, tag, new String[]{key});
        } catch (Throwable e) {
            android.util.Log.i("TosCollectionReport", "reportLogan error = " + e.getMessage());
        }

    }

    /**
     * Maps the cmd_* entries written by buildCommandMap to pv4 arguments. Missing keys become 0, a
     * null IP, or an upload sample of 1, and the first value, cut to an int, follows the byte
     * counts. The casts need Integer and String values; any other type throws and is caught below.
     */
    private void reportRaptorCommand(TosSignalContent content, Map<String, Object> optionalData) {
        if (content == null) {
            return;
        }

        if (!raptorCommandEnabled) {
            return;
        }

        try {
            MonitorService monitorService = TosProvider.getMonitorService();

            if (optionalData == null) {
                // Without optional data, every numeric argument is 0 and only the key and text
                // carry information.
                monitorService.pv4(0, content.getKey(), 0, 0, 0, 0, 0, 0, null, content.getText());
            } else {
                monitorService.pv4(0,
                        content.getKey(),
                        optionalData.containsKey("cmd_network") ? (Integer) optionalData.get("cmd_network") : 0,
                        optionalData.containsKey("cmd_tunnel") ? (Integer) optionalData.get("cmd_tunnel") : 0,
                        optionalData.containsKey("cmd_businesscode") ? (Integer) optionalData.get("cmd_businesscode") : 0,
                        optionalData.containsKey("cmd_requestbytes") ? (Integer) optionalData.get("cmd_requestbytes") : 0,
                        optionalData.containsKey("cmd_responsebytes") ? (Integer) optionalData.get("cmd_responsebytes") : 0,
                        content.getValues().size() > 0 ? content.getValues().get(0).intValue() : 0,
                        optionalData.containsKey("cmd_ip") ? (String) optionalData.get("cmd_ip") : null,
                        content.getText(),
                        optionalData.containsKey("cmd_uploadsample") ? (int) optionalData.get("cmd_uploadsample") : 1);
            }
        } catch (Throwable e) {
            android.util.Log.i("TosCollectionReport", "reportRaptorCommand error = " + e.getMessage());
        }

    }

    /**
     * Builds a new MetricMonitorService for each signal. It adds the key with all values, then
     * each optional entry as a string property, then platform=android, and sends at once.
     */
    private void reportRaptorCustom(TosSignalContent content, Map<String, Object> optionalData) {
        if (content == null) {
            return;
        }

        if (!raptorCustomEnabled) {
            return;
        }

        try {
            MetricMonitorService metricMonitorService = new MetricMonitorService(NVGlobal.appId(), TosProvider.getApplication(), TosProvider.getUuid());
            metricMonitorService.addValues(content.getKey(), content.getValues());
            if (optionalData != null && optionalData.size() > 0) {
                for (String key : optionalData.keySet()) {
                    metricMonitorService.addProperty(key, String.valueOf(optionalData.get(key)));
                }
            }
            metricMonitorService.addProperty("platform", "android");
            metricMonitorService.sendNow(null);
        } catch (Throwable e) {
            android.util.Log.i("TosCollectionReport", "reportRaptorCustom error = " + e.getMessage());
        }

    }

    /**
     * Works like reportRaptorCustom but through PicassoMetricMonitorService. That service also
     * gets the PICASSO_VERSION manifest meta-data, plus prod for release builds or test otherwise.
     * A manifest with no meta-data at all throws here and is caught.
     */
    private void reportRaptorHybrid(TosSignalContent content, Map<String, Object> optionalData) {
        if (content == null) {
            return;
        }

        if (!raptorHybridEnabled) {
            return;
        }

        try {
            ApplicationInfo appInfo = TosProvider.getApplication().getPackageManager()
                    .getApplicationInfo(TosProvider.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            PicassoMetricMonitorService metricHybridService = new PicassoMetricMonitorService(NVGlobal.appId(),
                    TosProvider.getApplication(),
                    TosProvider.getUuid(),
                    appInfo.metaData.getString("PICASSO_VERSION"),
                    (BuildTypeManager.getBuildType() == BuildTypeManager.BuildType.RELEASE ? "prod" : "test"));
            metricHybridService.addValues(content.getKey(), content.getValues());
            if (optionalData != null && optionalData.size() > 0) {
                for (String key : optionalData.keySet()) {
                    metricHybridService.addProperty(key, String.valueOf(optionalData.get(key)));
                }
            }
            metricHybridService.addProperty("platform", "android");
            metricHybridService.sendNow(null);
        } catch (Throwable e) {
            android.util.Log.i("TosCollectionReport", "reportRaptorCustom error = " + e.getMessage());

        }

    }

    /**
     * Copies the optional data into a string map, then calls Sniffer.u for Error-level signals and
     * Sniffer.j for the rest; the signal key goes in as categoryName.
     */
    private void reportSniffer(int logLevel,
                               TosSignalContent content,
                               String category,
                               String categoryName,
                               Map<String, Object> optionalData) {

        if (content == null) {
            return;
        }

        if (!snifferEnabled) {
            return;
        }

        try {
            Map<String, String> rawMap = new HashMap<String, String>();
            if (optionalData != null && optionalData.size() > 0) {
                for (String key : optionalData.keySet()) {
                    rawMap.put(key, String.valueOf(optionalData.get(key)));
                }
            }

            if (logLevel == TosSignalState.Error.getValue()) {
                Sniffer.u(category, categoryName, content.getKey(), content.getText(), 1, rawMap);
            } else {
                Sniffer.j(category, categoryName, content.getKey(), content.getText(), 1L, rawMap);
            }

        } catch (Throwable e) {
            android.util.Log.i("TosCollectionReport", "reportSniffer error = " + e.getMessage());
        }


    }

    /**
     * 更新数据上报配置
     */
    private void applyConfig(String config) {
        // An empty or missing config leaves every switch as it was and configLoaded false.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            // Only malformed JSON throws, which happens here before any field is touched.
            JSONObject mainObject = new JSONObject(config);
            // Keys absent from the JSON default to true, so a config of {} turns every channel on.
            tosReportEnabled = mainObject.optBoolean("enableTosReport", true);
            raptorCustomEnabled = mainObject.optBoolean("enableReportRaptorCustom", true);
            raptorCommandEnabled = mainObject.optBoolean("enableReportRaptorCommand", true);
            raptorHybridEnabled = mainObject.optBoolean("enableReportRaptorHybrid", true);
            babelEnabled = mainObject.optBoolean("enableReportBabel", true);
            snifferEnabled = mainObject.optBoolean("enableReportSniffer", true);
            loganEnabled = mainObject.optBoolean("enableReportLogan", true);
            experienceScoreSessionGapTime = mainObject.optInt("experienceScoreSessionGapTime", DEFAULT_SESSION_GAP_TIME);
            experienceScoreSampleRate = mainObject.optDouble("experienceScoreSampleRate", DEFAULT_SAMPLE_RATE);
            configLoaded.compareAndSet(false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the fields used only in the JSON. paths names each set bit from Raptor_Custom to Debug
     * in bit order, so 0x21 gives [Raptor_Custom, Logan], and the 0x80 bit gets no name. level
     * stays null for a logLevel outside 0 to 2.
     */
    private void resolveSignalMeta(TosSignal weicodeSignal) {
        List<String> paths = new ArrayList<String>();
        if ((weicodeSignal.pathFlags & TosPathOption.Path_Raptor_Custom.getValue()) != 0) {
            paths.add("Raptor_Custom");
        }

        if ((weicodeSignal.pathFlags & TosPathOption.Path_Raptor_Command.getValue()) != 0) {
            paths.add("Raptor_Command");
        }

        if ((weicodeSignal.pathFlags & TosPathOption.Path_Raptor_Hybrid.getValue()) != 0) {
            paths.add("Raptor_Hybrid");
        }

        if ((weicodeSignal.pathFlags & TosPathOption.Path_Perf_Babel.getValue()) != 0) {
            paths.add("Perf_Babel");
        }

        if ((weicodeSignal.pathFlags & TosPathOption.Path_Perf_Sniffer.getValue()) != 0) {
            paths.add("Perf_Sniffer");
        }

        if ((weicodeSignal.pathFlags & TosPathOption.Path_Logan.getValue()) != 0) {
            paths.add("Logan");
        }

        if ((weicodeSignal.pathFlags & TosPathOption.Path_Debug.getValue()) != 0) {
            paths.add("Debug");
        }

        weicodeSignal.paths = paths.toArray(new String[0]);

        switch (weicodeSignal.logLevel) {
            case 0:
                weicodeSignal.level = "Error";
                break;
            case 1:
                weicodeSignal.level = "Warning";
                break;
            case 2:
                weicodeSignal.level = "Info";
                break;
        }
    }

    /**
     * Tier depends on text length alone; key and values play no part.
     */
    private int classifyContent(TosSignalContent content) {
        if ((content != null && !TextUtils.isEmpty(content.getText()) && content.getText().length() >= tier1LengthThreshold)) {
            return tierOne;
        } else if ((content != null && !TextUtils.isEmpty(content.getText()) && content.getText().length() >= tier2LengthThreshold)) {
            return tierTwo;
        } else {
            return tierThree;
        }

    }

    /**
     * Drops the signal without queueing when the master switch is off or its tier already holds
     * its cap. Every signal that passes the switch still starts processQueue.
     */
    private void enqueueSignal(int logLevel,
                               TosSignalContent content,
                               String category,
                               String key,
                               String reportChannel,
                               Map<String, Object> optionalData,
                               int pathFlags) {
        if (!configLoaded.get()) {
            // 加载一次兜底配置
            loadConfig();
        }

        if (!tosReportEnabled) {
            return;
        }

        int classification = classifyContent(content);
        if ((classification == tierThree) && tier3Count.get() < tier3MaxQueued) {
            TosSignal weicodeSignal = new TosSignal(logLevel, content, category, key, reportChannel, optionalData, pathFlags);
            signalQueue.offer(weicodeSignal);
            tier3Count.incrementAndGet();
        } else if ((classification == tierTwo) && tier2Count.get() < tier2MaxQueued) {
            TosSignal weicodeSignal = new TosSignal(logLevel, content, category, key, reportChannel, optionalData, pathFlags);
            signalQueue.offer(weicodeSignal);
            tier2Count.incrementAndGet();
        } else if ((classification == tierOne) && (content != null) && !TextUtils.isEmpty(content.getText()) && tier1Count.get() < tier1MaxQueued) {
            // For example, 1,500,000 chars is cut to its first 1,048,576. The copy shares key and
            // values and stays tier 1, so the drain decrements the right counter.
            if (content.getText().length() > maxContentLength) {
                TosSignalContent truncateContent = new TosSignalContent(content.key, content.values, content.text.substring(0, maxContentLength));
                TosSignal weicodeSignal = new TosSignal(logLevel, truncateContent, category, key, reportChannel, optionalData, pathFlags);
                signalQueue.offer(weicodeSignal);
            } else {
                TosSignal weicodeSignal = new TosSignal(logLevel, content, category, key, reportChannel, optionalData, pathFlags);
                signalQueue.offer(weicodeSignal);
            }
            tier1Count.incrementAndGet();
        }

        // Runs even for a dropped signal, so one more drain task is submitted.
        processQueue();
    }

    /**
     * Requires the master switch and a 64-bit process; enqueueSignal itself checks only the
     * switch.
     */
    public boolean isEnabled() {
        if (!configLoaded.get()) {
            // 加载一次兜底配置
            loadConfig();
        }

        return tosReportEnabled && ProcessUtils.is64Bit();
    }

    /**
     * Builds the optional-data keys that reportRaptorCommand reads; the ints are boxed as Integer,
     * which its casts expect.
     */
    public Map<String, Object> buildCommandMap(int network, int tunnel, int businessCode, int requestBytes, int responseBytes, String IP, int uploadSample) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("cmd_network", network);
        result.put("cmd_businesscode", businessCode);
        result.put("cmd_tunnel", tunnel);
        result.put("cmd_requestbytes", requestBytes);
        result.put("cmd_responsebytes", responseBytes);
        result.put("cmd_ip", IP);
        result.put("cmd_uploadsample", uploadSample);
        return result;
    }

    /**
     * In a debuggable app, turns every channel on with a sample rate of 1 and never consults Horn.
     * Otherwise it applies the cached Horn config and registers for updates.
     */
    public void loadConfig() {
        if ((TosProvider.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            tosReportEnabled = true;
            raptorCustomEnabled = true;
            raptorCommandEnabled = true;
            raptorHybridEnabled = true;
            babelEnabled = true;
            snifferEnabled = true;
            loganEnabled = true;
            experienceScoreSessionGapTime = DEFAULT_SESSION_GAP_TIME;
            experienceScoreSampleRate = 1; // 体验分调试模式下打满
            configLoaded.compareAndSet(false, true);
            return;
        }

        // 使用 Horn 下发配置
        String config = Horn.accessCache("dianping_tos_report_config");
        applyConfig(config);
        // Later pushes with a false flag or an empty body are ignored; each applied update
        // overwrites all switches and both experience-score values.
        Horn.register("dianping_tos_report_config", new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                if (!b || TextUtils.isEmpty(s)) {
                    return;
                }
                applyConfig(s);
            }
        });
    }

    private TosCollectionReport() {
    }

    /**
     * Handles the experience-score bit, 0x80.
     */
    private void reportExperienceScore(TosSignal signal) {
        ExperienceScoreService.INSTANCE.recordSignal(signal);
    }

    /**
     * SubHolder creates the instance on the first call; JVM class initialisation makes that happen
     * once across threads.
     */
    public static TosCollectionReport getInstance() {
        return SubHolder.instance;
    }

    /**
     * Submits a task that drains the shared queue until it is empty.
     */
    private void processQueue() {
        reportExecutor.execute(new Runnable() {
            @Override
            public void run() {

                while (!signalQueue.isEmpty()) {
                    TosSignal weicodeSignal = signalQueue.poll();

                    // Concurrent drain tasks can race between isEmpty and poll, so null here means
                    // another task took the last signal. A signal with an empty key is never
                    // reported: its tier slot is freed, and this task stops.
                    if (weicodeSignal == null || TextUtils.isEmpty(weicodeSignal.key)) {
                        if (weicodeSignal != null) {
                            int emptyKeyTier = classifyContent(weicodeSignal.content);
                            (emptyKeyTier == tierOne ? tier1Count : emptyKeyTier == tierTwo ? tier2Count : tier3Count).decrementAndGet();
                        }
                        break;
                    }

                    TosSignalContent content = weicodeSignal.content;
                    // A content without its own key is reported under the signal key plus
                    // _default_key, for example Login_default_key for key Login.
                    if (content != null && TextUtils.isEmpty(content.getKey())) {
                        weicodeSignal.content.setKey(weicodeSignal.key + "_default_key");
                    }

                    // Null values become [1.0], so the reporters can read a first value.
                    if (content != null && content.getValues() == null) {
                        weicodeSignal.content.setValues(Collections.singletonList((float) 1));
                    }

                    // 显式指定 Debug 路径时只走 Debug
                    if (((weicodeSignal.pathFlags >> 6) & 1) == 1 && (TosProvider.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        // Bit 6 is Path_Debug (0x40); in a debuggable app it replaces every other
                        // path, so 0x49 becomes 0x40. Otherwise bit 5, Path_Logan, is added to
                        // non-Picasso Error signals, so 0x01 becomes 0x21.
                        weicodeSignal.pathFlags = TosPathOption.Path_Debug.getValue();
                    } else if (((weicodeSignal.pathFlags >> 5) & 1) != 1 && !weicodeSignal.category.equals("Picasso") && weicodeSignal.logLevel == TosSignalState.Error.getValue()) {
                        // 非 Picasso 的 Error 信号默认进 Logan
                        weicodeSignal.pathFlags |= TosPathOption.Path_Logan.getValue();
                    }

                    // Debug 包下默认追加 Debug 路径
                    if ((TosProvider.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        // In debuggable apps every signal also takes the Debug path, so 0x21
                        // becomes 0x61.
                        if (((weicodeSignal.pathFlags >> 6) & 1) != 1) {
                            weicodeSignal.pathFlags |= TosPathOption.Path_Debug.getValue();
                        }
                    }

                    // Runs after the bit changes so that the JSON paths list matches the channels
                    // actually called.
                    resolveSignalMeta(weicodeSignal);


                    // Decrements before the channel calls, which frees the slot even while a
                    // reporter is slow.
                    int classification = classifyContent(weicodeSignal.content);
                    if (classification == tierOne) {
                        tier1Count.decrementAndGet();
                    } else if (classification == tierTwo) {
                        tier2Count.decrementAndGet();
                    } else if (classification == tierThree) {
                        tier3Count.decrementAndGet();
                    }

                    // 转发到各个渠道 reporter
                    for (int index = 0; index <= 7; index++) {
                        // Bits 0 to 7 map in order to the TosPathOption values 1 to 128; each set
                        // bit calls one reporter, lowest bit first.
                        if (((weicodeSignal.pathFlags >> index) & 1) != 1) {
                            continue;
                        }

                        int currentOption = 1 << index;

                        switch (currentOption) {
                            case 1:
                                reportRaptorCustom(weicodeSignal.content, weicodeSignal.optionalData);
                                break;
                            case 2:
                                reportRaptorCommand(weicodeSignal.content, weicodeSignal.optionalData);
                                break;
                            case 4:
                                reportRaptorHybrid(weicodeSignal.content, weicodeSignal.optionalData);
                                break;
                            case 8:
                                reportBabel(weicodeSignal.content, weicodeSignal.reportChannel, weicodeSignal.optionalData);
                                break;
                            case 16:
                                reportSniffer(weicodeSignal.logLevel, weicodeSignal.content, weicodeSignal.category, weicodeSignal.key, weicodeSignal.optionalData);
                                break;
                            case 32:
                                reportLogan(weicodeSignal, weicodeSignal.logLevel, weicodeSignal.content, weicodeSignal.category, weicodeSignal.key, weicodeSignal.pathFlags);
                                break;
                            case 64:
                                reportDebug(weicodeSignal);
                                break;
                            case 128:
                                reportExperienceScore(weicodeSignal);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 上报业务数据
     *
     * @param logLevel     信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content      上报内容
     * @param categoryName 单类型信号上报时使用自定义类型，如果是组件类型信号，类型为组件名；如果是业务类型信号，类型为业务名
     */
    public void reportBusiness(int logLevel, @NotNull TosSignalContent content, @NotNull String categoryName) {
        // 默认走 raptor 自定义上报
        enqueueSignal(logLevel, content, "Business", categoryName, null, null, TosPathOption.Path_Raptor_Custom.getValue());
    }

    /**
     * 上报业务数据
     *
     * @param logLevel      信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content       上报内容
     * @param categoryName  单类型信号上报时使用自定义类型，如果是组件类型信号，类型为组件名；如果是业务类型信号，类型为业务名
     * @param channelName   设置给 babel 的上报通道名称
     * @param optionalData  扩展参数
     * @param forcePathFlag 上报通道标记
     */
    public void reportBusinessDetail(int logLevel, @NotNull TosSignalContent content, @NotNull String categoryName, String channelName, Map<String, Object> optionalData, int forcePathFlag) {
        // forcePathFlag is used as given; the drain may still add the Logan or Debug bit.
        enqueueSignal(logLevel, content, "Business", categoryName, channelName, optionalData, forcePathFlag);
    }

    /**
     * 上报业务兜底数据
     *
     * @param logLevel     信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content      上报内容
     * @param categoryName 单类型信号上报时使用自定义类型，如果是组件类型信号，类型为组件名；如果是业务类型信号，类型为业务名
     */
    public void reportBusinessDefault(int logLevel, String content, @NotNull String categoryName) {
        // 兜底数据走 logan 日志上报
        enqueueSignal(logLevel, new TosSignalContent(categoryName + "_default_key", Collections.singletonList((float) 1), content), "Business", categoryName, null, null, TosPathOption.Path_Logan.getValue());
    }


    /**
     * 上报组件数据
     *
     * @param logLevel      信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content       上报内容
     * @param categoryName  单类型信号上报时使用自定义类型，如果是组件类型信号，类型为组件名；如果是业务类型信号，类型为业务名
     */
    public void reportComponent(int logLevel, @NotNull TosSignalContent content, @NotNull String categoryName) {
        // 默认走 raptor 自定义上报
        enqueueSignal(logLevel, content, "Component", categoryName, null, null, TosPathOption.Path_Raptor_Custom.getValue());
    }

    /**
     * 上报组件数据
     *
     * @param logLevel      信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content       上报内容
     * @param categoryName  单类型信号上报时使用自定义类型，如果是组件类型信号，类型为组件名；如果是业务类型信号，类型为业务名
     * @param channelName   设置给 babel 的上报通道名称
     * @param forcePathFlag 上报通道标记
     * @param optionalData  扩展参数
     */
    public void reportComponentDetail(int logLevel, @NotNull TosSignalContent content, @NotNull String categoryName, String channelName, Map<String, Object> optionalData, int forcePathFlag) {
        enqueueSignal(logLevel, content, "Component", categoryName, channelName, optionalData, forcePathFlag);
    }

    /**
     * 上报组件兜底数据
     *
     * @param logLevel     信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content      上报内容
     * @param categoryName 单类型信号上报时使用自定义类型，如果是组件类型信号，类型为组件名；如果是业务类型信号，类型为业务名
     */
    public void reportComponentDefault(int logLevel, String content, @NotNull String categoryName) {
        // 兜底数据走 logan 日志上报
        enqueueSignal(logLevel, new TosSignalContent(categoryName + "_default_key", Collections.singletonList((float) 1), content), "Component", categoryName, null, null, TosPathOption.Path_Logan.getValue());
    }

    /**
     * 上报启动数据
     *
     * @param logLevel      信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content       上报内容
     * @param categoryName  信号类型名
     * @param channelName   设置给 babel 的上报通道名称
     * @param forcePathFlag 上报通道标记
     * @param optionalData  扩展参数
     */
    public void reportLaunch(int logLevel, @NotNull TosSignalContent content, @NotNull String categoryName, String channelName, Map<String, Object> optionalData, int forcePathFlag) {
        enqueueSignal(logLevel, content, "Launch", categoryName, channelName, optionalData, forcePathFlag);
    }

    /**
     * 上报 picasso 数据
     *
     * @param logLevel      信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content       上报内容
     * @param categoryName  单类型信号上报时使用自定义类型，如果是组件类型信号，类型为组件名；如果是业务类型信号，类型为业务名
     * @param channelName   设置给 babel 的上报通道名称
     * @param forcePathFlag 上报通道标记
     * @param optionalData  扩展参数
     */
    public void reportPicasso(int logLevel, @NotNull TosSignalContent content, @NotNull String categoryName, String channelName, Map<String, Object> optionalData, int forcePathFlag) {
        // The Picasso category keeps errors off the default Logan path and gives Logan tag 48 when
        // Logan is set explicitly.
        enqueueSignal(logLevel, content, "Picasso", categoryName, channelName, optionalData, forcePathFlag);
    }

    /**
     * 上报系统数据
     *
     * @param logLevel      信号等级 0 表示 error，1 表示 warning，2 表示 info
     * @param content       上报内容
     * @param categoryName  单类型信号上报时使用自定义类型，如果是组件类型信号，类型为组件名；如果是业务类型信号，类型为业务名
     * @param channelName   设置给 babel 的上报通道名称
     * @param forcePathFlag 上报通道标记
     * @param optionalData  扩展参数
     */
    public void reportSystem(int logLevel, @NotNull TosSignalContent content, @NotNull String categoryName, String channelName, Map<String, Object> optionalData, int forcePathFlag) {
        enqueueSignal(logLevel, content, "System", categoryName, channelName, optionalData, forcePathFlag);
    }

    /**
     * 设置信号上报回调
     *
     * @param listener 监听器
     */
    public void setProcessListener(TosSignalProcessListener listener) {
        // Replaces any earlier listener; only one is held.
        processListener = listener;
    }

    /**
     * 清除信号上报回调
     */
    public void clearProcessListener() {
        processListener = null;
    }

    /**
     * 获取 Executor
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public ThreadPoolExecutor getReportExecutor() {
        return reportExecutor;
    }

    /**
     * 获取体验分采样率
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public double getSampleRate() {
        // Before any config applies, this returns the initial -1, because this getter does not
        // trigger loadConfig.
        return experienceScoreSampleRate;
    }

    /**
     * 获取体验分session切分时间
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getSessionGapTime() {
        // Likewise returns the initial 5 until a config applies.
        return experienceScoreSessionGapTime;
    }

    /**
     * Initialization-on-demand holder for getInstance.
     */
    private static final class SubHolder {
        private static final TosCollectionReport instance = new TosCollectionReport();
    }
}
