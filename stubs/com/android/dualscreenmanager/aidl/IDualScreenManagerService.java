// Stand-in for the Landi dual-screen manager service AIDL, a device service. Only a service living in
// this process can be reached through it: asInterface gives no proxy to a remote one.
package com.android.dualscreenmanager.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IDualScreenManagerService extends IInterface {
    int registerDataListener(String name, IDataListener listener) throws RemoteException;

    int unregisterDataListener(String name) throws RemoteException;

    int sendData(String name, byte[] data) throws RemoteException;

    int getCurrentMode() throws RemoteException;

    int getMirrorMainScreenByForce() throws RemoteException;

    int setMirrorMainScreenByForce(boolean enable) throws RemoteException;

    int getSubScreenApps(List<String> apps) throws RemoteException;

    int setSubScreenApp(String packageName) throws RemoteException;

    int removeSubScreenApp(String packageName) throws RemoteException;

    int getSubScreenBrightness() throws RemoteException;

    int setSubScreenBrightness(int value) throws RemoteException;

    int getSubScreenButtonEnable() throws RemoteException;

    int setSubScreenButtonEnable(boolean enable) throws RemoteException;

    int getSubScreenFocus() throws RemoteException;

    int setSubScreenFocus(boolean enable) throws RemoteException;

    int getSubScreenKeepScreenOn() throws RemoteException;

    int setSubScreenKeepScreenOn(boolean enable) throws RemoteException;

    int getSubScreenTouchable() throws RemoteException;

    int setSubScreenTouchable(boolean enable) throws RemoteException;

    int getWindowDisplayScreen(IBinder token) throws RemoteException;

    int startActivityOnSubScreen(Intent intent) throws RemoteException;

    int startOnSubScreen(String packageName, String className, byte[] data) throws RemoteException;

    /**
     * This Stub has no onTransact override, so calls that arrive over the binder never reach the
     * methods above. A Stub generated by AIDL decodes each transaction code and calls the matching
     * method.
     */
    abstract class Stub extends Binder implements IDualScreenManagerService {
        private static final String DESCRIPTOR = "com.android.dualscreenmanager.aidl.IDualScreenManagerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDualScreenManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDualScreenManagerService ? (IDualScreenManagerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
