/*
 * Hands Wi-Fi scan results to a WifiScanCallback, either straight from the system's cached results
 * or after starting a new scan. startScan chooses between the two from the requested mode and two
 * timestamps. For a new scan it stores the callback and posts a timeout. Whichever comes first,
 * the scan-results broadcast caught by the inner receiver or the timeout task, calls
 * notifyCallback, which reads the results, reports them and clears the callback so the other path
 * does nothing. fetchScanResults is the only place results are read, and it sorts them strongest
 * signal first.
 */
package com.meituan.banma.base.common.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;
import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.ThreadManager;
import com.meituan.banma.base.common.log.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * wifi扫描model（单例）
 */

public class BmWifiScanModel {
    private static final String LOG_TAG = "BmWifiScanModel";
    public static final int STATUS_IDLE = 0;//wifi扫描空闲状态
    public static final int STATUS_SCANNING = 1;//扫描中
    public static final int MODE_PASSIVE = 0;//被动扫描模式，即获取缓存的扫描结果
    public static final int MODE_ACTIVE = 1;//主动扫描模式，即启动一最新的扫描
    public static final int ERROR_START_SCAN = -101;//启动新的扫描失败
    public static final int ERROR_SCAN_FAILED = -102;//扫描失败
    public static final int ERROR_NO_WIFI_MANAGER = -103;//没有初始化WifiManager
    /**
     * Public and not final; the instance copies it into scanIntervalSeconds when constructed, so
     * changing it afterwards does not affect an instance that already exists.
     */
    public static int DEFAULT_SCAN_INTERVAL_SECONDS = 25;//默认扫描时间间隔，单位秒


    /**
     * Lazily creates the single instance on the first call; the constructor registers the
     * broadcast receiver, so registration also happens on that call.
     */
    public static BmWifiScanModel getInstance() {
        if (instance == null) {
            instance = new BmWifiScanModel();
        }
        return instance;
    }

    private BmWifiScanModel() {
        // If registration fails it is only logged; no broadcast then arrives, and active scans are
        // answered only by the timeout, with cached results.
        registerReceiver2();
    }

    /**
     * @param scanStrategy 扫描模式，参考MODE_PASSIVE/MODE_ACTIVE
     * @param timeout      超时时间，单位秒
     * @param callback     扫描结果回调
     */
    public void startScan(int scanStrategy, int timeout, final WifiScanCallback callback) {
        long currentTime = SystemClock.elapsedRealtime();
        // Uses cached results when passive mode is asked for, when the last results are younger
        // than the interval minus the tolerance, or when the last scan started less than one
        // interval ago. With the default 25 s, results 22 s old and a last start 30 s ago start a
        // new scan, while results 15 s old reuse the cache. With an interval of 0 both time tests
        // are false, so every active request starts a scan.
        if (scanStrategy == MODE_PASSIVE || ((currentTime - lastScanResultTime) < (scanIntervalSeconds * 1000 - SCAN_TOLERANCE_MS)) || (currentTime - lastScanStartTime) < scanIntervalSeconds * 1000) {
            Pair<Integer, List<ScanResult>> result1 = fetchScanResults(false);
            // Codes other than the two modes are the error constants returned by fetchScanResults.
            if (result1.first == MODE_PASSIVE || result1.first == MODE_ACTIVE) {
                callback.onScanResult(result1.first, result1.second);
            } else {
                callback.onError(result1.first);
            }
            return;
        }

        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null) {
            callback.onError(ERROR_NO_WIFI_MANAGER);
            return;
        }
        try {
            MtWifiManagerAOP.startScan2(wifiManager);
            // Set only after startScan2 returns without throwing, so a failed start does not hold
            // back the next attempt.
            lastScanStartTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "startScan wifi exception: " + e.getMessage());
            callback.onError(ERROR_START_SCAN);
            return;
        }
        // Only one pending callback is held; starting another scan before the first finishes
        // replaces it, and the earlier callback is never called.
        this.callback = callback;
        // Each started scan gets a new number and the timeout compares it with the latest, so an
        // older timeout cannot fire for a newer callback.
        final int seq = ++scanSeq;
        ThreadManager.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (seq == scanSeq) {
                        // Timeout path: reports whatever results are cached, as MODE_PASSIVE. If
                        // the broadcast came first, callback is already null and nothing happens.
                        notifyCallback(false);
                    }
                } catch (Exception e) {
                    LogUtils.logError(LOG_TAG, e);
                }
            }
        }, timeout * 1000);
    }

    /**
     * Returns MODE_ACTIVE when isActive, else MODE_PASSIVE, or an error code, paired with the
     * list; the list is null when there is no manager or the read throws, and may also be null or
     * empty with a success mode.
     */
    private Pair<Integer, List<ScanResult>> fetchScanResults(boolean isActive) {
        int resultMode = MODE_PASSIVE;
        if (isActive) {
            resultMode = MODE_ACTIVE;
        }
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null) {
            return new Pair<>(ERROR_NO_WIFI_MANAGER, null);
        } else {
            List<ScanResult> resultList = null;
            try {
                resultList = MtWifiManagerAOP.getScanResults2(wifiManager);
                if (resultList != null && !resultList.isEmpty()) {
                    Collections.sort(resultList, new Comparator<ScanResult>() {
                        @Override
                        public int compare(ScanResult lhs, ScanResult rhs) {
                            // Descending by level: with lhs at -70 and rhs at -40, rhs minus lhs
                            // is 30, so the -40 network comes first.
                            return rhs.level - lhs.level;
                        }
                    });
                }
            } catch (Exception e) {
                LogUtils.logError(LOG_TAG, e);
                resultMode = ERROR_SCAN_FAILED;
            }
            return new Pair<>(resultMode, resultList);
        }
    }

    private WifiManager getWifiManager() {
        // Looked up from the application context on first use and then reused.
        if (wifiManager == null) {
            wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    private void registerReceiver2() {
        try {
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getContext().registerReceiver(scanResultReceiver, filter);
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e.getMessage());
        }
    }

    private Context getContext() {
        return CommonAgent.getApplication().getApplicationContext();
    }

    /**
     * Shared by the broadcast and the timeout; clearing callback after the first report means each
     * stored callback is answered at most once.
     */
    private void notifyCallback(boolean isActive) {
        if (callback != null) {
            Pair<Integer, List<ScanResult>> result = fetchScanResults(isActive);
            if (result.first == MODE_PASSIVE || result.first == MODE_ACTIVE) {
                callback.onScanResult(result.first, result.second);
            } else {
                callback.onError(result.first);
            }
            callback = null;
        }
    }

    private wifiScanResultListener scanResultReceiver = new wifiScanResultListener();
    private WifiManager wifiManager = null;
    private static BmWifiScanModel instance;
    //主动扫描收到的回调
    private WifiScanCallback callback;
    //当前主动扫描的序号，超时任务只处理自己的那次扫描
    private int scanSeq = 0;

    class wifiScanResultListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                LogUtils.logDebug(LOG_TAG, "intent or its action is null");
                return;
            }
            // Only scan-result broadcasts are handled; the other action in the filter is ignored.
            // Results from scans started elsewhere also complete a pending callback.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                LogUtils.logDebug(LOG_TAG, "wifi scan result available new");
                // Recorded before notifying, so the next startScan treats these results as fresh.
                lastScanResultTime = SystemClock.elapsedRealtime();
                notifyCallback(true);
            }
        }
    }

    /**
     * @param scanInterval 单位秒
     */
    public void setScanInterval(int scanInterval) {
        // No range check; the value is read as seconds by startScan's comparisons.
        this.scanIntervalSeconds = scanInterval;
    }

    private long scanIntervalSeconds = DEFAULT_SCAN_INTERVAL_SECONDS;
    private long lastScanResultTime = 0;//上一次成功扫描的时间，用系统启动时间来计算，不需要考虑时间校正的问题
    private long lastScanStartTime = 0;//上一次发起扫描的时间
    /**
     * Subtracted only in the result-age test, so results already count as stale 5 s before a full
     * interval has passed.
     */
    private static final long SCAN_TOLERANCE_MS = 5000;//扫描误差范围

}
