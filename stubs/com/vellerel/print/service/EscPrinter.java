// Stand-in for the Vellerel POS print service AIDL. Only a printer service living in this process can
// be reached; this host has no Vellerel print service, so a remote binder gives none.
package com.vellerel.print.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface EscPrinter extends IInterface {
    int getStatus() throws RemoteException;

    void printCallBack(byte[] data, OnPrintResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements EscPrinter {
        private static final String DESCRIPTOR = "com.vellerel.print.service.EscPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EscPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof EscPrinter) {
                return (EscPrinter) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
