/*
 * Sends dual-screen manager calls to a remote IDualScreenManagerService over Binder, and turns a
 * missing or failed connection into fixed int codes instead of exceptions. DualScreenService hands
 * the service in through attach and removes it through detach. Each DualScreenManager method
 * builds an anonymous InvokeWrapper whose invokeRemote makes one service call. InvokeWrapper.call
 * reads the shared service reference once, checks that its binder is alive, and returns either the
 * service's result or an error code. Until attach has run, or after detach, every method returns
 * 65281 without contacting anything.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.dualscreenmanager.aidl.IDataListener;
import com.android.dualscreenmanager.aidl.IDualScreenManagerService;
import com.landicorp.android.eptapi.log.Logger;

import java.util.List;

class DualScreenProxy implements DualScreenManager {

    /**
     * Shared by every InvokeWrapper to report calls made while the service is absent or dead.
     */
    static final Logger LOGGER = Logger.getLogger(DualScreenProxy.class);

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static final DualScreenProxy INSTANCE = new DualScreenProxy();

    /**
     * Written by attach and detach, and read by InvokeWrapper.call on whatever thread the caller
     * uses; volatile lets those threads see a new reference without locking. A null value means no
     * connection.
     */
    volatile IDualScreenManagerService service;



    /**
     * Wraps the caller's DataListener in a new AIDL Stub so the service can push data back; each
     * call creates a separate Stub, even for a name already registered.
     */
    @Override
    public int registerDataListener(final String name, final DataListener listener) {

        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.registerDataListener(name, new IDataListener.Stub() {

                    @Override
                    public void onReceive(byte[] data) throws RemoteException {
                        // A null listener is still registered with the service; incoming data is
                        // then dropped here.
                        if (listener != null) {
                            // Runs on a Binder thread of this process when the service delivers
                            // data, not on the main thread, so the listener must handle its own
                            // threading.
                            listener.onReceive(data);
                        }
                    }
                });
            }
        }.call();

    }

    @Override
    public int getCurrentMode() {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getCurrentMode();
            }
        }.call();
    }

    @Override
    public int getMirrorMainScreenByForce() {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getMirrorMainScreenByForce();
            }
        }.call();
    }

    @Override
    public int getSubScreenApps(final List<String> apps) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getSubScreenApps(apps);
            }
        }.call();
    }

    @Override
    public int getSubScreenBrightness() {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getSubScreenBrightness();
            }
        }.call();
    }

    @Override
    public int getSubScreenButtonEnable() {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getSubScreenButtonEnable();
            }
        }.call();
    }

    @Override
    public int getSubScreenFocus() {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getSubScreenFocus();
            }
        }.call();
    }

    @Override
    public int getSubScreenKeepScreenOn() {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getSubScreenKeepScreenOn();
            }
        }.call();
    }

    @Override
    public int getSubScreenTouchable() {

        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getSubScreenTouchable();
            }
        }.call();
    }

    @Override
    public int getWindowDisplayScreen(final IBinder token) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.getWindowDisplayScreen(token);
            }
        }.call();
    }

    @Override
    public int removeSubScreenApp(final String packageName) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.removeSubScreenApp(packageName);
            }
        }.call();
    }

    @Override
    public int sendData(final String name, final byte[] data) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.sendData(name,data);
            }
        }.call();
    }

    @Override
    public int setMirrorMainScreenByForce(final boolean enable) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.setMirrorMainScreenByForce(enable);
            }
        }.call();
    }

    @Override
    public int setSubScreenApp(final String packageName) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.setSubScreenApp(packageName);
            }
        }.call();
    }

    @Override
    public int setSubScreenBrightness(final int value) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.setSubScreenBrightness(value);
            }
        }.call();
    }

    @Override
    public int setSubScreenButtonEnable(final boolean enable) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.setSubScreenButtonEnable(enable);
            }
        }.call();
    }

    @Override
    public int setSubScreenFocus(final boolean enable) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.setSubScreenFocus(enable);
            }
        }.call();
    }

    @Override
    public int setSubScreenKeepScreenOn(final boolean enable) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.setSubScreenKeepScreenOn(enable);
            }
        }.call();
    }

    @Override
    public int setSubScreenTouchable(final boolean enable) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.setSubScreenTouchable(enable);
            }
        }.call();

    }

    @Override
    public int startActivityOnSubScreen(final Intent intent) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.startActivityOnSubScreen(intent);
            }
        }.call();
    }

    @Override
    public int startOnSubScreen(final String packageName, final String className, final byte[] data) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.startOnSubScreen(packageName, className, data);
            }
        }.call();
    }

    @Override
    public int unregisterDataListener(final String name) {
        return new InvokeWrapper() {

            @Override
            protected int invokeRemote() throws RemoteException {
                return service.unregisterDataListener(name);
            }
        }.call();
    }

    private DualScreenProxy() {
    }

    public static DualScreenProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Called from DualScreenService when the connection comes up; asInterface adapts the raw
     * binder to the service interface, so the next call() sees a usable service.
     */
    public void attach(IBinder binder) {
        service = IDualScreenManagerService.Stub.asInterface(binder);
    }

    /**
     * Makes every following call() return 65281 until attach runs again.
     */
    public void detach() {
        service = null;
    }

    /**
     * Declared as an inner class, not static, so call() can read the outer proxy's current service
     * field.
     */
    abstract class InvokeWrapper {
        /**
         * The proxy's service as read once by call(); invokeRemote uses this same reference.
         */
        IDualScreenManagerService service;

        /**
         * Final, so no subclass can skip the null and liveness checks. Copying the field into this
         * wrapper before the checks means a detach from another thread between the check and
         * invokeRemote cannot cause a NullPointerException, because invokeRemote uses the copy.
         */
        public final int call() {
            service = DualScreenProxy.this.service;
            // isBinderAlive covers the gap after the remote process dies but before the death
            // callback has cleared the proxy field; in that gap service is still non-null but the
            // call is refused with 65281.
            if (service != null && service.asBinder().isBinderAlive()) {
                try {
                    // The service's own return value is passed through unchanged.
                    return invokeRemote();
                } catch (RemoteException e) {
                    // Printed to standard error only, not to LOGGER.
                    e.printStackTrace();
                    // remote call failed
                    return 65280;
                }
            }
            // Reached both when no service is attached and when its binder is dead.
            LOGGER.error("/// InvokeWrapper | dsmService is down!!!");

            // service not bound or its binder is dead
            return 65281;

        }

        /**
         * Implementations should call the wrapper's own service field, which call() has already
         * checked.
         */
        protected abstract int invokeRemote() throws RemoteException;
    }


}
