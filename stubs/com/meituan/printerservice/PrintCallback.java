// Stand-in for the POS built-in printer service AIDL (com.meituan.printerservice): the print result callback.
package com.meituan.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrintCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(int code, String msg) throws RemoteException;

    /**
     * Unlike AIDL-generated Stubs, it lacks onTransact, so remote calls never arrive.
     */
    abstract class Stub extends Binder implements PrintCallback {
        private static final String DESCRIPTOR = "com.meituan.printerservice.PrintCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
