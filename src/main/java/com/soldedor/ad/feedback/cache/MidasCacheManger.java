/*
 * Stores ad log batches in a local database and resends them later. Each row is deleted only after
 * its request gets a response with no error. init binds the database handler, then deletes expired
 * rows on the worker pool and starts a resend once that finishes, so cleanup comes before the
 * first send. Inserts, cleanups and sends share a five-thread pool; sends marked single use a
 * one-thread pool and run one at a time. Send outcomes are timed from the shared sendStartTime
 * field and reported to CatMonitor under one path, with a separate code for each outcome.
 */
package com.soldedor.ad.feedback.cache;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.nvnetwork.Response;
import com.soldedor.ad.feedback.CatMonitor;
import com.soldedor.ad.feedback.MidasHornManager;
import com.soldedor.ad.feedback.MidasMonitorManager;
import com.soldedor.ad.network.MidasHttpEngine;
import com.soldedor.ad.network.model.MidasRequest;
import com.soldedor.ad.network.model.MidasResponse;
import com.sankuai.android.jarvis.Jarvis;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

public class MidasCacheManger {
    private MidasDBHandler dbHandler;
    private static volatile MidasCacheManger instance;
    private Context context;
    private static String THREAD_NAME = "midas-cache-executor";
    private static String SINGLE_THREAD_NAME = "midas-cache-executor-single";
    private static ExecutorService executor = Jarvis.newFixedThreadPool(THREAD_NAME, 5);
    private static ExecutorService singleExecutor = Jarvis.newFixedThreadPool(SINGLE_THREAD_NAME, 1);
    private CatMonitor monitor;
    /**
     * Every send task sets this when it starts and the report methods read it, so tasks running at
     * the same time share one value.
     */
    private long sendStartTime;

    private MidasCacheManger() {
    }

    public static MidasCacheManger getInstance() {
        if (instance == null) {
            synchronized (MidasCacheManger.class) {
                if (instance == null) {
                    instance = new MidasCacheManger();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the pool. The row is dropped silently if init has not yet set dbHandler, and nothing
     * tells the caller whether the insert happened.
     */
    public void addCacheLog(final String url, final int count, final String prefix, final String data) {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String threadName = Thread.currentThread().getName();
                    NovaCodeLog.logError(MidasCacheManger.class, "addCacheLog in thread:" + threadName);
                    if (dbHandler != null) {
                        dbHandler.insert(url, count, prefix, data);
                    }
                }
            });
        }
    }

    /**
     * The body runs once: after dbHandler is set, later calls return at once. Only the application
     * context is kept; CatMonitor gets the context that was passed in. Exceptions are printed and
     * swallowed.
     */
    public void init(Context context) {
        try {
            if (dbHandler != null) return;
            this.context = context.getApplicationContext();
            dbHandler = MidasDBHandler.getInstance(this.context);
            monitor = new CatMonitor(context);
            // Cleanup uses the same offset as the send query. Whether it succeeds or fails, the
            // listener starts a resend. A nonzero cleaned count is reported as final failures when
            // MidasHornManager.monitorEnabled is set.
            cleanDirtyData(CacheHornConfig.offset, new OnCleanDataListener() {
                @Override
                public void onCleaned(int cleanCount) {
                    retrySendCacheLogs();
                    if (MidasHornManager.monitorEnabled && cleanCount > 0) {
                        MidasMonitorManager.getInstance().uploadFinalFailed(cleanCount);
                    }
                }

                @Override
                public void onFailed() {
                    retrySendCacheLogs();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when enableCacheSend is off; isSingle picks the one-thread pool.
     */
    public void sendCacheLogs(OnSendLogListener onSendLogListener, boolean isSingle) {
        if (CacheHornConfig.enableCacheSend) {
            if (isSingle) {
                if (singleExecutor != null) {
                    singleExecutor.execute(createSendTask(onSendLogListener));
                }
            } else if (executor != null) {
                executor.execute(createSendTask(onSendLogListener));
            }
        }
    }

    private Runnable createSendTask(final OnSendLogListener onSendLogListener) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    sendStartTime = SystemClock.elapsedRealtime();
                    String threadName = Thread.currentThread().getName();
                    NovaCodeLog.logError(MidasCacheManger.class, "sendCacheLog in thread:" + threadName);
                    // Reads up to batchSize rows for the offset range.
                    List<MidasCacheModel> models = queryCacheModels(CacheHornConfig.batchSize, CacheHornConfig.offset);
                    checkEmptyList(models);
                    if (models != null && models.size() > 0) {
                        for (MidasCacheModel model : models) {
                            // Rows with an empty url or data are skipped and stay stored. This
                            // includes rows that failed to decrypt.
                            if (TextUtils.isEmpty(model.url) || TextUtils.isEmpty(model.data)) {
                                continue;
                            }
                            JSONArray urlArray = buildRequestUrls(model);
                            if (urlArray.length() > 0) {
                                String finalUrl = urlArray.toString();
                                // The JSON array is URL-encoded once when the host package matches
                                // the fixed name and twice otherwise. Any target URL that contains
                                // the fixed marker always gets two passes. For example, ["a b"]
                                // encodes once to %5B%22a+b%22%5D and twice to
                                // %255B%2522a%2Bb%2522%255D.
                                int urlEncodeTimes =
                                        (context != null && TextUtils.equals(context.getPackageName(), "com.sankuai.meituan"))
                                                ? 1 : 2;
                                if (model.url.contains("mtwmadlog")) {
                                    urlEncodeTimes = 2;
                                }
                                for (int i = 0; i < urlEncodeTimes; i++) {
                                    finalUrl = URLEncoder.encode(finalUrl, "UTF-8");
                                }
                                String prefix = model.prefix;
                                MidasRequest request = new MidasRequest();
                                request.setUrl2(model.url);
                                // The stored prefix goes back in front of the encoded array;
                                // buildRequestUrls had removed it.
                                request.setBody2(prefix + finalUrl);
                                request.setBody("POST");
                                MidasHttpEngine httpEngine = MidasHttpEngine.getInstance();
                                MidasResponse midasResponse = httpEngine.createCommonClient(context).execute4(request, null);
                                // Only a network Response payload is checked. Any other payload,
                                // or none, leaves the row stored and reports no result. A response
                                // with an error counts as a failure, and its row stays for a later
                                // send.
                                if (midasResponse.getPayload() instanceof Response) {
                                    Response custEventResponse = (Response) midasResponse.getPayload();
                                    if (custEventResponse == null || custEventResponse.error() != null) {
                                        reportSendResult(false);
                                        continue;
                                    }
                                    // Success deletes the row by its key and adds the number of
                                    // URLs, not rows, to the cache-success counter.
                                    dbHandler.deleteByAutokey(model.autoKey);
                                    NovaCodeLog.logError(MidasCacheManger.class, "sendCacheLog success autokey:" + model.autoKey);
                                    reportSendResult(true);
                                    if (MidasHornManager.monitorEnabled) {
                                        MidasMonitorManager.getInstance().updateCounts(0, 0, urlArray.length(), 0);
                                    }
                                }
                            }

                        }
                    }
                    // The listener is told the task finished on both the normal path and the
                    // exception path.
                    if (onSendLogListener != null) {
                        onSendLogListener.onFinish();
                    }
                } catch (Exception e) {
                    // Any exception ends the rest of the batch, and unsent rows stay for the next
                    // run. Causes include a null response, bad JSON or a null prefix reaching
                    // replace.
                    reportSendException();
                    NovaCodeLog.logErrorWithTag(MidasCacheManger.class, "sendCacheLog", e.getLocalizedMessage());
                    if (onSendLogListener != null) {
                        onSendLogListener.onFinish();
                    }
                }
            }
        };
    }

    /**
     * Decodes the data twice, removes every copy of the prefix and parses what is left as a JSON
     * array of strings. Each entry gets the cache marker, plus the trial marker when appTrial is
     * on. For example, "u?a=1" becomes "u?a=1&adp_cache_log=1". An empty remainder gives an empty
     * array, which the caller skips.
     */
    private JSONArray buildRequestUrls(MidasCacheModel model) throws UnsupportedEncodingException, JSONException {
        JSONArray urlArray = new JSONArray();
        String dataStr = model.data;
        String unescape = URLDecoder.decode(dataStr, "UTF-8");
        unescape = URLDecoder.decode(unescape, "UTF-8");
        unescape = unescape.replace(model.prefix, "");
        if (!TextUtils.isEmpty(unescape)) {
            JSONArray dataArray = new JSONArray(unescape);
            for (int i = 0; i < dataArray.length(); i++) {
                String url = dataArray.getString(i);
                String adpCacheLog = "&adp_cache_log=1";
                url = url.concat(adpCacheLog);
                if (CacheHornConfig.appTrial) {
                    String appTrial = "&apptrial=1";
                    url = url.concat(appTrial);
                }
                urlArray.put(url);
            }
        }
        return urlArray;
    }

    /**
     * Sums data_count over the rows in range before deleting them, so the count passed on matches
     * the rows removed. The listener runs on the pool thread and gets onFailed when no handler is
     * set.
     */
    private void cleanDirtyData(final int range, final OnCleanDataListener listener) {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String threadName = Thread.currentThread().getName();
                    NovaCodeLog.logError(MidasCacheManger.class, "cleanDirtyData in thread:" + threadName);
                    if (dbHandler != null) {
                        int sum = dbHandler.sumColumn(range, "data_count");
                        dbHandler.deleteByCreateTime(range);
                        listener.onCleaned(sum);
                    } else {
                        listener.onFailed();
                    }
                }
            });
        }
    }

    private List<MidasCacheModel> queryCacheModels(int limit, int range) {
        List<MidasCacheModel> models = null;
        if (dbHandler != null) {
            models = dbHandler.queryByDay(limit, range);
        }
        return models;
    }

    /**
     * Only a null result, which means there is no handler, counts as empty here; an empty list is
     * not reported.
     */
    private void checkEmptyList(List models) {
        if (models == null) {
            reportSendEmpty();
        }
    }

    /**
     * The codes are 17924 for empty, 17925 for an exception, 17926 for a failed send and 17927 for
     * success. Each cost is the milliseconds since sendStartTime, narrowed to int.
     */
    private void reportSendException() {
        if (monitor != null) {
            int cost = (int) (SystemClock.elapsedRealtime() - sendStartTime);
            monitor.reportCost(context, 17925, "midas/cache/report", cost);
        }
    }

    private void reportSendEmpty() {
        if (monitor != null) {
            int cost = (int) (SystemClock.elapsedRealtime() - sendStartTime);
            monitor.reportCost(context, 17924, "midas/cache/report", cost);
        }
    }

    private void reportSendResult(boolean success) {
        if (monitor == null) return;

        int cost = (int) (SystemClock.elapsedRealtime() - sendStartTime);
        if (success) {
            monitor.reportCost(context, 17927, "midas/cache/report", cost);
        } else {
            monitor.reportCost(context, 17926, "midas/cache/report", cost);
        }
    }

    public interface OnSendLogListener {
        void onFinish();
    }

    /**
     * Sends on the shared pool with no listener; init's cleanup callback uses it.
     */
    public void retrySendCacheLogs() {
        sendCacheLogs(null, false);
    }


    interface OnCleanDataListener {
        void onCleaned(int cleanCount);

        void onFailed();
    }
}
