/*
 * Delivers a string to the app's HolmesService over a short-lived binding. submitData stores the
 * value and binds; onServiceConnected then passes it to the IHolmesBinder's parse method and
 * unbinds at once. One instance is shared, created lazily by the holder class.
 */
package com.meituan.android.common.holmes.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.IHolmesBinder;

/**
 * Service管理
 */
public class HolmesServiceManager {

    private IHolmesBinder binder = null;
    /**
     * Only the latest submitted value is kept, so a second submitData before the connection comes
     * up replaces the first.
     */
    private String pendingData;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = IHolmesBinder.Stub.asInterface(service);
            if (binder != null) {
                if (!TextUtils.isEmpty(pendingData)) {
                    try {
                        // A RemoteException from the remote parse is dropped, and the unbind below
                        // still runs.
                        binder.parse(pendingData);
                    } catch (RemoteException e) {
                    }
                }
            }
            // Unbinding here even when the binder is null ends each binding after one delivery.
            unbindService2();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    private HolmesServiceManager() {
    }

    private static class SubHolder {
        private static final HolmesServiceManager INSTANCE = new HolmesServiceManager();
    }


    /**
     * 获取单例
     *
     * @return holmes服务管理器单例
     */
    public static HolmesServiceManager getInstance() {
        return SubHolder.INSTANCE;
    }

    public void submitData(String data) {
        if (!TextUtils.isEmpty(data)) {
            pendingData = data;
            bindService2();
        }
    }

    private void bindService2() {
        if (Holmes.getAppContext() == null) {
            return;
        }
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("from_push", true);
        // The intent names the class, package and action explicitly, which limits the bind to this
        // app's own package; BIND_AUTO_CREATE starts the service if it is not running.
        serviceIntent.setClassName(Holmes.getAppContext(), "com.meituan.android.common.holmes.service.HolmesService");
        serviceIntent.setPackage(Holmes.getAppContext().getPackageName());
        serviceIntent.setAction("com.meituan.android.holmes.intent.action.HOLMESERVICE");
        Holmes.getAppContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService2() {
        if (Holmes.getAppContext() == null) {
            return;
        }
        try {
            // unbindService throws if the connection is not bound, and that exception is swallowed
            // here.
            Holmes.getAppContext().unbindService(connection);
        } catch (Exception e) {
            //do nothing
        }
    }

}
