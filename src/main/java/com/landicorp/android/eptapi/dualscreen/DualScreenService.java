/*
 * Keeps a Binder connection to the dual-screen manager service alive and feeds its binder into
 * DualScreenProxy. init must supply a Context before connect, because connect binds through it.
 * When the service connects, the proxy is attached, a death recipient is linked and the caller's
 * listener is told once. When the service disconnects or its binder dies, the listener hears of
 * it, the proxy is detached, and connect is retried on the main looper after RETRY_DELAY_MS.
 * disconnect cancels pending retries and unbinds.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.landicorp.android.eptapi.log.Logger;

class DualScreenService {


    static final Logger LOGGER = Logger.getLogger(DualScreenService.class);

    /**
     * Delay in milliseconds before each reconnect attempt.
     */
    private static final int RETRY_DELAY_MS = 100;
    private static final DualScreenService INSTANCE = new DualScreenService();

    private Context context;
    private IBinder binder;
    /**
     * Used once: each notify method calls it and then clears it, so a listener hears at most one
     * outcome per connect.
     */
    private DSMConnectListener listener;
    /**
     * Lets disconnect call unbindService only after connect has reached bindService.
     */
    private boolean bound;

    /**
     * Bound to the main looper so retries and death handling run on the same thread as
     * ServiceConnection callbacks and do not race them on binder.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private DualScreenService() {
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOGGER.debug("------------- service [com.android.dualscreenmanager] connected! -------------");
            // Set before notifying so isConnected is already true inside the listener's
            // onConnected.
            binder = service;
            // Attached before the listener is told, so proxy calls made from onConnected reach the
            // service.
            DualScreenProxy.getInstance().attach(service);
            linkDeathRecipient(binder);
            notifyConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOGGER.error("------------- service [com.android.dualscreenmanager] disconnected! -------------");
            notifyDisconnected();
            binder = null;
            scheduleReconnect();
        }
    };

    /**
     * Detaching first makes proxy calls return 65281 during the wait; the retry passes the
     * listener field, which the notify step has usually cleared already.
     */
    private void scheduleReconnect() {
        DualScreenProxy.getInstance().detach();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect(listener);
            }
        }, RETRY_DELAY_MS);
    }

    private void linkDeathRecipient(final IBinder binder)
    {
        try {
            binder.linkToDeath(new IBinder.DeathRecipient()
            {
                @Override
                public void binderDied() {
                    LOGGER.error("------------- service [com.android.dualscreenmanager] binder died!!!-------------");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Ignores a stale notice: if onServiceDisconnected already cleared
                            // binder, or a reconnect installed a newer one, the fields differ and
                            // nothing is notified or rescheduled twice.
                            if (DualScreenService.this.binder != binder) {
                                return;
                            }
                            notifyDisconnected();
                            DualScreenService.this.binder = null;
                            scheduleReconnect();
                        }
                    });
                }
            }, 0);
        } catch (RemoteException e) {
            // linkToDeath throws when the binder is already dead; in that case no death recipient
            // is registered.
            e.printStackTrace();
        }
    }

    private void notifyDisconnected() {
        if (listener != null) {
            listener.onDisconnect();
            listener = null;
        }
    }

    private void notifyConnectFailed() {
        if (listener != null) {
            listener.onConnectFailed();
            listener = null;
        }
    }

    private void notifyConnected() {
        if (listener != null) {
            listener.onConnected(null);
            listener = null;
        }
    }

    /**
     * Replaces any listener still waiting. When a binder is already held, it reports success at
     * once without binding again.
     */
    public void connect(DSMConnectListener listener) {
        this.listener = listener;

        if (isConnected()) {
            notifyConnected();
            return;
        }

        Intent intent = new Intent();
        // Binds by explicit package and class name.
        intent.setClassName("com.android.dualscreenmanager", "com.android.dualscreenmanager.DualScreenManagerService");
        boolean ret = this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
        LOGGER.info("----------------- bind service[com.android.dualscreenmanager] " + (ret ? "success" : "fail") + "---------------------");
        // A bind that cannot start is reported to the listener and then retried after
        // RETRY_DELAY_MS.
        if (!ret) {
            notifyConnectFailed();
            scheduleReconnect();
        }
    }


    /**
     * unbindService does not trigger onServiceDisconnected, so no reconnect is scheduled. Does
     * nothing when not bound.
     */
    public void disconnect()
    {
      // Runs even when not bound, so a pending reconnect cannot rebind after the caller asked to
      // stop.
      handler.removeCallbacksAndMessages(null);
      if (bound) {
        LOGGER.info("----------------- unbind service[com.android.dualscreenmanager] ---------------------");
        this.context.unbindService(serviceConnection);
        bound = false;
        binder = null;
        listener = null;
      }
    }

    public static DualScreenService getInstance() { return INSTANCE; }


    /**
     * Null until onServiceConnected runs and again after a disconnect, death or disconnect().
     */
    public IBinder getBinder() {
        return binder;
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return binder != null;
    }
}
