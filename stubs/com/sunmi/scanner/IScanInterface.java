// Stand-in for the Sunmi scanner service interface (no scanner device here): the AIDL binding of the scanner service.
package com.sunmi.scanner;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanInterface extends IInterface {

    void scan() throws RemoteException;

    void stop() throws RemoteException;

    int getScannerModel() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IScanInterface {

        private static final String DESCRIPTOR = "com.sunmi.scanner.IScanInterface";

        /**
         * The local interface when the binder is in this process, else null (no scanner service
         * runs here to proxy to).
         */
        public static IScanInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScanInterface ? (IScanInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
