/*
 * Tracks the device's network type and notifies listeners when it changes. init stores a context
 * and registers a connectivity broadcast receiver; on UPSIDE_DOWN_CAKE and later it also registers
 * a network callback. It then reads the current state once. Every event goes through
 * updateNetworkState, which maps the active NetworkInfo to a type through NetMonitor. Only when
 * that type differs from the cached one does it publish the type and dispatch listeners on a
 * pooled thread. destroy unregisters both and clears listeners.
 */
package com.sankuai.xm.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;

public class NetCheckManager  {

    /**
     * Static, so it reaches the manager through getInstance and reads state from the context the
     * broadcast hands it.
     */
    public static class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            NetLogUtil.logInfo("NetworkReceiver::onReceive intent = %s", intent);
            NetCheckManager.getInstance().updateNetworkState(context);
        }
    }

    /**
     * Inner class, so its callbacks use the manager's stored context field. It is registered only
     * on UPSIDE_DOWN_CAKE and later.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private class NetworkReceiverImpl24 extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(@NonNull Network network) {
            NetLogUtil.logInfo("NetworkReceiver::onReceive onAvailable");
            // Both callbacks ignore the Network argument and just re-read the active network.
            updateNetworkState(context);
        }

        @Override
        public void onLost(@NonNull Network network) {
            NetLogUtil.logInfo("NetworkReceiver::onReceive onLost");
            updateNetworkState(context);
        }
    }

    private Context context;
    private final ArrayList<OnNetworkChangeListener> listeners = new ArrayList<>();
    /**
     * Boxed, with null meaning no state has been read yet, so the first update always publishes
     * and notifies.
     */
    private volatile Integer netType = null;
    private static volatile NetCheckManager instance;
    private NetworkReceiver networkReceiver;
    private NetworkReceiverImpl24 networkReceiverImpl24;

    private NetCheckManager() {
    }

    private void updateNetworkState(Context context) {
        NetworkInfo activeNetworkInfo;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Any exception is treated as having no active network, so null goes to getNetType and
            // to listeners.
            activeNetworkInfo = conn.getActiveNetworkInfo();
        } catch (Exception e) {
            NetLogUtil.logWarn(e.getMessage());
            activeNetworkInfo = null;
        }
        int newNetType = NetMonitor.getNetType(activeNetworkInfo);
        // The null check runs first, so unboxing is safe. Cached 2 and new 2 does nothing, while
        // cached 2 and new 3 stores 3, publishes it and notifies.
        if ((null == netType) || (netType != newNetType)) {
            netType = newNetType;
            NetLogUtil.logInfo("NetCheckManager:: checkNetworkState: netType %d",netType);
            NetMonitor.setNetType(netType);
            notifyListeners(activeNetworkInfo);
        }
    }

    /**
     * @return single mInstance
     */
    public static NetCheckManager getInstance() {
        // The volatile field lets this unlocked check see a fully built object, and the second
        // check under the lock ensures only one instance is created.
        if (instance == null) {
            synchronized (NetCheckManager.class) {
                if (instance == null) {
                    instance = new NetCheckManager();
                }
            }
        }

        return instance;
    }

    private void registerNetworkReceivers() {
        // With no context nothing is registered, so init(null) leaves the manager without events.
        if (null == context) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                ConnectivityManager networkManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Unregistering the previous callback first keeps repeated init calls from
                // stacking duplicate registrations.
                if (null != networkReceiverImpl24){
                    networkManager.unregisterNetworkCallback(networkReceiverImpl24);
                }
                networkReceiverImpl24 = new NetworkReceiverImpl24();
                NetworkRequest request = new NetworkRequest.Builder().build();
                networkManager.registerNetworkCallback(request, networkReceiverImpl24);
            }
            // The same applies to the broadcast receiver.
            if (null != networkReceiver){
                context.unregisterReceiver(networkReceiver);
            }
            networkReceiver = new NetworkReceiver();
            IntentFilter intentFilter2 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(networkReceiver, intentFilter2);
        } catch (Exception e) {
            NetLogUtil.logWarn(e.getMessage());
        }
    }

    public void init(Context context) {
        this.context = context;
        registerNetworkReceivers();
        // Reads the current state now, so requests sent before the first broadcast see it.
        if (null != context) {
            updateNetworkState(context);
        }
    }

    public void addListener(OnNetworkChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Keeps the context and the cached netType, so after a later init listeners hear only of a
     * type that differs from the last one seen.
     */
    public void destroy() {
        if (null == context) {
            return;
        }
        try {
            // Failures are logged so that cleanup of the callback and listeners still runs.
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            NetLogUtil.logWarn(e.getMessage());
        }
        networkReceiver = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && null != networkReceiverImpl24) {
            try {
                ConnectivityManager networkManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkManager.unregisterNetworkCallback(networkReceiverImpl24);
            } catch (Exception e) {
                NetLogUtil.logWarn(e.getMessage());
            }
            networkReceiverImpl24 = null;
        }
        synchronized (listeners) {
            // Listeners must add themselves again after a later init.
            listeners.clear();
        }
    }

    public void removeListener(OnNetworkChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(final NetworkInfo networkInfo) {
        // Runs on a pooled thread, so listeners are called off the caller's thread, in the order
        // they were added.
        ThreadPoolScheduler.getInstance().execute(32, new Runnable() {
            @Override
            public void run() {
                ArrayList<OnNetworkChangeListener> list;
                synchronized (listeners) {
                    // A copy taken under the lock lets listeners add or remove themselves during
                    // callbacks without concurrent modification, and the lock is not held while
                    // calling out.
                    list = new ArrayList<OnNetworkChangeListener>(listeners);
                }
                for (OnNetworkChangeListener listener : list) {
                    listener.onNetworkChanged(networkInfo);
                }
            }
        });
    }

    public interface OnNetworkChangeListener {
        /**
         * networkInfo is null when there is no active network or the lookup threw.
         */
        void onNetworkChanged(NetworkInfo networkInfo);
    }

}
