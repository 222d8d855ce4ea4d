/*
 * Runs WiFi scanning and location reporting for the module. startMonitor posts two self-repeating
 * messages to a main-looper handler. One tries a scan every five seconds, throttled by startScan;
 * the other reads current results, hands them to listeners and reports them once per scan period.
 * A broadcast receiver records when fresh results arrive, and startScan uses that time with its
 * own last request time to decide whether to scan. reportLocation builds a LocateExtendData on the
 * main thread and sends it through Link. MatrixWiFi.init must run first, because the constructor
 * and most methods read its config.
 */
package com.meituan.banma.matrix.wifi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;
import com.meituan.banma.base.common.ThreadManager;
import com.meituan.banma.matrix.wifi.config.MatrixConfig;
import com.meituan.banma.matrix.wifi.entity.LocateExtendData;
import com.meituan.banma.matrix.wifi.link.Link;
import com.meituan.banma.matrix.wifi.log.MatrixLog;
import com.meituan.banma.matrix.wifi.time.AppClock;
import com.meituan.banma.matrix.wifi.utils.IotJson;
import com.meituan.banma.matrix.wifi.utils.ReflectUtils;
import com.meituan.banma.matrix.wifi.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class WifiTracker {

    public static final String TAG = "WifiTracker";
    /**
     * Serves both as the scan loop's tick and as the slack subtracted from the scan period in the
     * throttle check.
     */
    private static final long MIN_SCAN_INTERVAL_MS = 5000;
    private Handler handler;
    /**
     * Scan period in milliseconds, derived from wifiScanPeriod in seconds. For example, 30 becomes
     * 30000.
     */
    private long scanIntervalMs;
    /**
     * Static and assigned by the constructor. startScan uses this field, while fetchScanResults
     * asks the context for a manager on each call.
     */
    private static WifiManager wifiManager = null;
    /**
     * Set by the receiver when a scan-results broadcast arrives. It is 0 until then, which lets
     * the first throttle check pass.
     */
    private long lastScanResultTime = 0L;
    /**
     * Set after each scan request that returns without throwing, and 0 at start.
     */
    private long lastScanTime = 0L;
    private Context appContext;
    private WifiScanResultListener scanResultListener = new WifiScanResultListener();


    private static volatile WifiTracker instance;
    /**
     * Stops startMonitor from starting twice. Only stopMonitor clears it.
     */
    private boolean monitoring = false;

    private List<ScanListener> scanListeners = new ArrayList<>();

    @SuppressLint("WifiManagerLeak")
    public WifiTracker(Context context) {
        // An exception in any step is logged, and the remaining steps are skipped, so handler or
        // the receiver registration can stay unset.
        try {
            scanIntervalMs = MatrixWiFi.getInstance().config.wifiScanPeriod() * 1000;
            appContext = context.getApplicationContext();
            wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            handler = new LocalHandler(Looper.getMainLooper());
            registerScanReceiver(context);
        } catch (Exception e) {
            MatrixLog.logDebug(TAG, "init exception: " + e.getMessage());

        }
    }

    /**
     * Double-checked locking over the volatile field. The first call binds the tracker to
     * MatrixWiFi's appContext.
     */
    public static WifiTracker getInstance() {
        if (instance == null) {
            synchronized (WifiTracker.class) {
                if (instance == null) {
                    instance = new WifiTracker(MatrixWiFi.getInstance().appContext);
                }
            }
        }
        return instance;
    }

    /**
     * What codes that tell the two handler loops apart.
     */
    private final int MSG_WIFI_SCAN = 3;
    private final int MSG_LOCATE_UPLOAD = 4;

    private List<ScanResult> fetchScanResults() {
        @SuppressLint("WifiManagerPotentialLeak")
        List<ScanResult> scanResultList = MtWifiManagerAOP.getScanResults2(((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)));
        // Null and empty lists fall through to return null, which getScanResults turns into an
        // empty list. Otherwise the list is sorted in place by descending signal level, so -40
        // comes before -70.
        if (scanResultList != null && !scanResultList.isEmpty()) {
            //找出前几个信号最好的
            Collections.sort(scanResultList, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult scanResult1, ScanResult scanResult2) {
                    return scanResult2.level - scanResult1.level;
                }
            });

            final int size = scanResultList.size();
            // subList returns a view backed by the sorted list, holding at most
            // MatrixConfig.batchSize entries.
            return size > MatrixConfig.batchSize ? scanResultList.subList(0, MatrixConfig.batchSize) : scanResultList;
        }
        return null;
    }

    /**
     * wifi 是否可用
     * true wifi 已开启，或者处于开启状态，扫描功能可用
     */
    public static boolean isWifiAvailable() {
        boolean scanAlwaysAvailable = false;
        WifiManager wifiManager = null;
        try {
            // A null appContext or failed lookup is caught here, wifiManager stays null, and the
            // reflective fallback below is skipped, giving false.
            wifiManager = ((WifiManager)MatrixWiFi.getInstance().appContext.getSystemService(Context.WIFI_SERVICE));
            scanAlwaysAvailable = wifiManager.isWifiEnabled();

        } catch (Exception ignore) {

        }
        // Only when isWifiEnabled is false or throws does it call isScanAlwaysAvailable by
        // reflection. A result whose string form is "true" counts as available; null or an
        // exception gives false.
        if (!scanAlwaysAvailable) {
            int mSdkVersion = Build.VERSION.SDK_INT;
            if (wifiManager != null) {
                try {
                    Object result = ReflectUtils.invokeMethod(wifiManager, "isScanAlwaysAvailable");
                    scanAlwaysAvailable = String.valueOf(result).equals("true");
                    if (scanAlwaysAvailable) {
                        MatrixLog.logDebug(TAG, " sdk version: " + mSdkVersion + " " + scanAlwaysAvailable);
                    }
                } catch (Exception e) {
                    MatrixLog.logDebug(TAG, "get wifiEnabled exception: " + e.getMessage());
                }
            }
        }
        return scanAlwaysAvailable;
    }

    /**
     * Checks only isWifiEnabled, without the scan-always fallback. Failures are logged and give
     * false.
     */
    public static boolean isWifiEnabled2() {
        boolean enable = false;
        try {
            enable = ((WifiManager)MatrixWiFi.getInstance().appContext.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        } catch (Exception e) {
            MatrixLog.logError(TAG, e.getMessage());
        }
        return enable;
    }

    private void registerScanReceiver(Context context) {
        try {
            // Listens for both scan results and WiFi state changes on the application context.
            // unregisterScanReceiver undoes the registration.
            IntentFilter scanResultIntentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            scanResultIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.getApplicationContext().registerReceiver(scanResultListener, scanResultIntentFilter);
        } catch (Exception e) {
            MatrixLog.logDebug(TAG, e.getMessage());
        }
    }


    /**
     * A listener that equals one already added is ignored. Listeners are called in insertion order
     * on the main looper by the upload loop.
     */
    public void addScanListener(ScanListener listener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public interface ScanListener {
        void onScanResult(List<ScanResult> scanResults);
    }


    /**
     * Each result becomes "BSSID,level,SSID,time", for example "bssid,-55,ssid,t" with t from
     * getScanTimeMillis. Entries with a null BSSID are skipped, and null input gives an empty
     * list.
     */
    public List<String> formatScanResults(List<ScanResult> srcList) {
        List<String> dst = new LinkedList<>();
        if (srcList == null) {
            return dst;
        }
        int infoCount = srcList.size();
        for (int i = 0; i < infoCount; ++i) {
            ScanResult sr = srcList.get(i);
            if (sr.BSSID != null) {
                dst.add(sr.BSSID + "," + sr.level + "," + sr.SSID + "," + getScanTimeMillis(sr));
            }
        }
        return dst;
    }

    /**
     * Always returns a new non-null list. Exceptions while fetching are logged and give an empty
     * list.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>();
        try {
            List<ScanResult> scanResults = fetchScanResults();
            if (scanResults != null) {
                results.addAll(scanResults);
            }
        } catch (Exception e) {
            MatrixLog.logDebug(TAG, "get wifi scanResult exception: " + e.getMessage());
        }
        return results;
    }

    /**
     * Forces a scan request past the throttle, but reports the results already held. The new scan
     * finishes asynchronously and is announced by broadcast.
     */
    public void scanNow(int event) {
        startScan(true);
        reportLocation(event, getScanResults());
    }

    public void startMonitor() {
        if (monitoring) {
            return;
        }

        MatrixLog.logDebug(TAG, "startWifiMonitor");
        // With the switch off no messages are posted, yet monitoring still becomes true, so later
        // calls return early until stopMonitor runs.
        if (MatrixWiFi.getInstance().config.wifiScanSwitch()) {
            // Removing before sending leaves exactly one pending message per loop.
            handler.removeMessages(MSG_WIFI_SCAN);
            handler.sendEmptyMessage(MSG_WIFI_SCAN);
            handler.removeMessages(MSG_LOCATE_UPLOAD);
            handler.sendEmptyMessage(MSG_LOCATE_UPLOAD);
        }
        monitoring = true;
    }

    public void startScan(boolean ignoreCheck) {
        if (!MatrixWiFi.getInstance().config.wifiScanSwitch()) {
            MatrixLog.logDebug(TAG, "wifi scan switch is off");
            return;
        }

        if (wifiManager == null) {
            MatrixLog.logDebug(TAG, "startScan wifiManager is null");
            return;
        }

        try {
            long now = AppClock.getCurrentTimeMillis();
            // 不足间隔时间，则不执行扫描动作
            if (!ignoreCheck && ((now - lastScanResultTime) < scanIntervalMs - MIN_SCAN_INTERVAL_MS || (now - lastScanTime) < scanIntervalMs)) {
                return;
            }
            MatrixLog.logDebug(TAG, "startWifiScan");
            // The request is asynchronous; results arrive through the SCAN_RESULTS_AVAILABLE
            // broadcast.
            MtWifiManagerAOP.startScan2(wifiManager);
            lastScanTime = now;
        } catch (Throwable t) {
            MatrixLog.logDebug(TAG, "startScan wifi exception: " + t.getMessage());
        }
    }


    /**
     * Bound to the main looper, so both loops, the listener callbacks and the receiver's posted
     * work all run on the main thread.
     */
    public class LocalHandler extends Handler {

        public LocalHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_SCAN:
                    startScan(false);
                    //设置下次扫描时间
                    sendEmptyMessageDelayed(MSG_WIFI_SCAN, MIN_SCAN_INTERVAL_MS);
                    break;
                case MSG_LOCATE_UPLOAD: {
                    MatrixLog.logDebug(TAG, "handleMessage : MSG_LOCATE_UPLOAD");
                    List<ScanResult> results = getScanResults();
                    for (ScanListener listener : scanListeners) {
                        listener.onScanResult(results);
                    }

                    // Uploads repeat once per scan period, for example every 30 s for a 30 s
                    // period. Event -1 marks these periodic reports.
                    sendEmptyMessageDelayed(MSG_LOCATE_UPLOAD, scanIntervalMs);
                    reportLocation(-1, results);

                    processScanResults(results);

                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Clears both pending loop messages. The broadcast receiver stays registered.
     */
    public void stopMonitor() {
        MatrixLog.logDebug(TAG, "stopWifiMonitor");
        handler.removeMessages(MSG_WIFI_SCAN);
        handler.removeMessages(MSG_LOCATE_UPLOAD);
        monitoring = false;
    }

    public void unregisterScanReceiver() {
        try {
            appContext.unregisterReceiver(scanResultListener);
        } catch (Exception e) {
            MatrixLog.logDebug(TAG, e.getMessage());
        }
    }

    //wifi 扫描结果处理
    private void processScanResults(List<ScanResult> results) {
    }


    class WifiScanResultListener extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent receivedIntent) {
            // Moves handling onto the main looper, where the scan loop also reads
            // lastScanResultTime.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (receivedIntent == null || TextUtils.isEmpty(receivedIntent.getAction())) {
                        MatrixLog.logDebug(TAG, "intent or its action is null");
                        return;
                    }
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(receivedIntent.getAction())) {
                        MatrixLog.logDebug(TAG, "wifi scan result available new");
                        lastScanResultTime = AppClock.getCurrentTimeMillis();
                    } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(receivedIntent.getAction())) {
                        // -1 when the extra is missing.
                        int wifiState = receivedIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                        switch (wifiState) {
                            case WifiManager.WIFI_STATE_ENABLED:
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                break;
                        }
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static long getScanTimeMillis(ScanResult scanResult) {
        // ScanResult.timestamp is microseconds since boot, so dividing by 1000 gives milliseconds.
        // Subtracting that from elapsedRealtime gives the result's age, and subtracting the age
        // from AppClock's time gives wall time. For example, elapsedRealtime 100000 and timestamp
        // 95000000 give an age of 5000, so the result is now minus 5000.
        return AppClock.getCurrentTimeMillis() - (SystemClock.elapsedRealtime() - scanResult.timestamp / 1000);
    }

    public long getLastScanResultTime() {
        return lastScanResultTime;
    }

    public void removeScanListener(ScanListener scanListener) {
        scanListeners.remove(scanListener);
    }

    /**
     * 上报定位上传
     */
    public void reportLocation(final int event, final List<ScanResult> scanResults) {

        // Location, WiFi state and last result time are read when the posted runnable runs on the
        // main thread, not at call time. Only the scan list is captured when reportLocation is
        // called.
        ThreadManager.postToMain(new Runnable() {
            @Override
            public void run() {
                LocateExtendData data = new LocateExtendData(MatrixWiFi.getInstance().config.location());
                data.wifiInfo = formatScanResults(scanResults);
                data.wifiFetchTime = getLastScanResultTime();
                data.event = event;
                data.isWifiEnable = WifiTracker.isWifiEnabled2();
                data.isWifiScanAlwaysEnable = WifiTracker.isWifiAvailable();
                data.manufacturer = Build.MANUFACTURER;
                data.deviceBrand = Build.BRAND;
                data.appForeground = MatrixWiFi.getInstance().config.appState();
                //1 亮屏 2 不亮屏
                data.screenState = SystemUtils.isScreenOn(appContext) ? 1 : 2;
                //单位为分钟
                Link.report(false, MatrixWiFi.getInstance().config.dataReportInterval() / 60, String.valueOf(MatrixWiFi.getInstance().config.channelId() * 1000 + 8), IotJson.toJson(data));
            }
        });
    }
}
