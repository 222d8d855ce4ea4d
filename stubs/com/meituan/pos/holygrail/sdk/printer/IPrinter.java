// Stand-in for the POS (holygrail) device SDK printer AIDL. Only a printer living in this process
// can be reached; this host has none, so a remote binder gives none.
package com.meituan.pos.holygrail.sdk.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinter extends IInterface {
    int open() throws RemoteException;

    void close() throws RemoteException;

    int getPrinterStatus() throws RemoteException;

    void addText(int align, int fontType, int size, String text) throws RemoteException;

    void addImage(int align, Bitmap bitmap) throws RemoteException;

    void addLineFeed(int lines) throws RemoteException;

    void start(PrintCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrinter {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.printer.IPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinter) {
                return (IPrinter) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
