// Stand-in for the POS built-in printer service AIDL (com.meituan.printerservice). Only a service living in
// this process can be reached; this host has no such printer service, so asInterface finds none for
// a remote binder.
package com.meituan.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterManager extends IInterface {
    String getBrandName() throws RemoteException;

    int getFirmwareVersion() throws RemoteException;

    int getPaperType() throws RemoteException;

    int getPrinterType() throws RemoteException;

    int getPrinterStatus() throws RemoteException;

    boolean isPrinterExist() throws RemoteException;

    void print(byte[] data, PrintCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements PrinterManager {
        private static final String DESCRIPTOR = "com.meituan.printerservice.PrinterManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PrinterManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PrinterManager) {
                return (PrinterManager) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
