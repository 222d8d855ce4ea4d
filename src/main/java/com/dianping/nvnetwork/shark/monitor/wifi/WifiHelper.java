/*
 * Tracks Wi-Fi connectivity for registered listeners through a lazily created singleton.
 * startMonitoring registers a NetworkConnectChangeReceiver once. The receiver's connect and
 * disconnect edges post delayed messages to a main-thread Handler. The Handler polls
 * queryWifiStatus until Wi-Fi reports connected or the retry budget runs out, then notifies every
 * listener. lastResult and checkCount are shared across these messages, and the receiver is
 * unregistered when the last listener is removed.
 */
package com.dianping.nvnetwork.shark.monitor.wifi;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.nvnetwork.shark.monitor.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiHelper {

    /**
     * Volatile, so the double-checked locking in getInstance does not publish a partly constructed
     * helper to another thread.
     */
    private static volatile WifiHelper instance;
    /**
     * Set from the first context passed to startMonitoring; the Handler uses it for status
     * queries, and removeStatusListener uses it for unregistering.
     */
    private Application application;
    /**
     * Copy-on-write, so the Handler can iterate while other threads add or remove listeners
     * without a ConcurrentModificationException.
     */
    private List<WifiConnectStatusListener> listeners = new CopyOnWriteArrayList<>();
    private NetworkConnectChangeReceiver connectChangeReceiver;

    private WifiHelper() {
    }


    public static WifiHelper getInstance() {
        if (instance == null) {
            synchronized (WifiHelper.class) {
                if (instance == null) {
                    instance = new WifiHelper();
                }
            }
        }
        return instance;
    }

    private static final int MSG_CHECK_WIFI = 1;
    private static final int MSG_WIFI_DISCONNECTED = 2;

    private static final int CHECK_DELAY_MS = 200;
    /**
     * With the <= test in the Handler, up to 11 polls run, each 200 ms after the previous one,
     * about 2.2 seconds before giving up.
     */
    private static final int MAX_CHECK_TIMES = 10;

    /**
     * Last connected snapshot; it starts as a default result and is what listeners receive through
     * onWifiUnavailable.
     */
    private WifiConnectResult lastResult = new WifiConnectResult();
    /**
     * Counts polls in the current check cycle; reset to zero on success, on giving up and on a
     * disconnect message.
     */
    private int checkCount = 0;

    /**
     * 在主线程处理 Wifi 连接检查与断连消息
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so every listener callback is delivered on the main thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg == null)
                return;

            if (msg.what == MSG_CHECK_WIFI) {
                // The counter is incremented before the query, so the first poll after a connect
                // edge counts as 1.
                checkCount++;
                WifiConnectResult result = queryWifiStatus(application);
                if (result.isConnected()) {
                    checkCount = 0;
                    // Only a connected result replaces lastResult, so a cycle that gives up
                    // reports the last good snapshot rather than an empty one.
                    lastResult = result;
                    if (!listeners.isEmpty()) {
                        for (WifiConnectStatusListener listener : listeners) {
                            listener.onWifiConnected(lastResult);
                        }
                    }
                    Logger.log("Wifi is connected, result=" + lastResult.toString());
                } else {
                    // 每 200ms 检查一次
                    // 最多重试 10 次
                    // 最后超过时间，返回之前的信息
                    if (checkCount <= MAX_CHECK_TIMES) {
                        // Example: polls 1 through 10 fail and each reschedules; at poll 11 the
                        // test 11 <= 10 fails and listeners get onWifiUnavailable.
                        scheduleCheck();

                    } else {
                        checkCount = 0;
                        if (!listeners.isEmpty()) {
                            for (WifiConnectStatusListener listener : listeners) {
                                listener.onWifiUnavailable(lastResult);
                            }
                        }
                        Logger.log("Check Times is out, lastResult=" + lastResult.toString());
                    }
                }
            } else if (msg.what == MSG_WIFI_DISCONNECTED) {
                // Resetting here makes any later check cycle start from zero; check messages
                // already queued are not removed from the Handler.
                checkCount = 0;
                if (!listeners.isEmpty()) {
                    for (WifiConnectStatusListener listener : listeners) {
                        listener.onWifiUnavailable(lastResult);
                    }
                }
                Logger.log("Wifi is disconnected, lastResult=" + lastResult.toString());
            }

        }
    };

    /**
     * 查询 Wifi 连接信息
     *
     * @param context
     * @return
     */
    public WifiConnectResult queryWifiStatus(Context context) {
        // Starts from default placeholders, so a null context, a disabled or non-Wi-Fi network, or
        // a failure all return a not-connected result.
        WifiConnectResult result = new WifiConnectResult();
        if (context == null) {
            return result;
        }
        try {

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // isWifiConnected also refreshes the interface name that getMacAddress later uses, so
            // it has to run before the detail lookups.
            if (WifiTools.isWifiConnected(context, wifiManager, connManager)) {
                result.setConnected(true);
                result.setSsid(WifiTools.getSsid(wifiManager, connManager));
                result.setBssid(WifiTools.getBssid(wifiManager));
                result.setRssi(WifiTools.getRssi(wifiManager));
                result.setChannel(WifiTools.getChannel(wifiManager));
                result.setLocalIpAddress(WifiTools.getIpAddress(wifiManager));
                result.setMacAddress(WifiTools.getMacAddress(wifiManager));
                Logger.log(result.toString());
            } else {
                Logger.log("Wifi is disable or is not connected");
            }

        } catch (Throwable throwable) {
            // Any Throwable is only logged; fields set before the failure stay in the returned
            // result, so it can be marked connected yet only partly filled.
            Logger.log(throwable.toString());
        }
        return result;
    }

    /**
     * 开启 Wifi 连接监听
     *
     * @param context
     * @param listener
     */
    public synchronized void startMonitoring(Context context, WifiConnectStatusListener listener) {
        // With a null context nothing happens, and the listener is not registered either.
        if (context == null) {
            return;
        }

        // Only the first context is kept, and it is the application context, so registering and
        // unregistering the receiver happen on the same object whichever context later calls pass.
        if (application == null) {
            application = (Application) context.getApplicationContext();
        }

        // 注册接口
        if (listener != null && !listeners.contains(listener)) {
            // Duplicates are skipped, so a listener registered twice is still notified once per
            // event.
            listeners.add(listener);
        }

        // The receiver is created and registered only once; later calls just add listeners.
        if (connectChangeReceiver == null) {
            // A connect edge starts a poll cycle, and a disconnect edge posts a disconnect
            // message; both are delayed by CHECK_DELAY_MS.
            connectChangeReceiver = new NetworkConnectChangeReceiver(new NetworkConnectChangeReceiver.ConnectChangeListener() {
                @Override
                public void onConnectChanged(boolean isConnected) {
                    if (isConnected) {
                        // 检查 Wifi 状态,有重试机制
                        scheduleCheck();
                    } else {
                        // 开始进行 Wifi 断连检查
                        scheduleDisconnectCheck();
                    }
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            application.registerReceiver(connectChangeReceiver, intentFilter);
        }
    }

    public synchronized void removeStatusListener(WifiConnectStatusListener listener) {
        // Does nothing before a startMonitoring call has stored a context, since there is nothing
        // to unregister from.
        if (application == null)
            return;
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
        // When no listeners remain, the receiver is unregistered and cleared, so a later
        // startMonitoring registers a fresh one.
        if (listeners.isEmpty()) {
            if (connectChangeReceiver != null) {
                application.unregisterReceiver(connectChangeReceiver);
                connectChangeReceiver = null;
            }

        }
    }

    private void scheduleCheck() {
        // Queues one check message 200 ms ahead; the Handler reschedules through here while
        // retries remain.
        Message msg = Message.obtain();
        msg.what = MSG_CHECK_WIFI;
        handler.sendMessageDelayed(msg, CHECK_DELAY_MS);
    }

    private void scheduleDisconnectCheck() {
        // Delays the disconnect report by the same 200 ms used between checks.
        Message msg = Message.obtain();
        msg.what = MSG_WIFI_DISCONNECTED;
        handler.sendMessageDelayed(msg, CHECK_DELAY_MS);
    }

}
