// Stand-in for the POS (holygrail) device service AIDL. Only a service living in this process can
// be reached; this host has no POS device service, so a remote binder gives none.
package com.meituan.pos.holygrail.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceService extends IInterface {
    IBinder getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceService {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.IDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceService) {
                return (IDeviceService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
