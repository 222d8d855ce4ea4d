// Stand-in for the HiStone (elrero) POS device SDK printer AIDL. Only a printer service living in
// this process can be reached; this host has none, so a remote binder gives none.
package com.elrero.npsdk.printer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {
    int checkStatus() throws RemoteException;

    void setConfig(Bundle config) throws RemoteException;

    void beginTranscation() throws RemoteException;

    void addCommand(byte[] data) throws RemoteException;

    int endTranscation() throws RemoteException;

    int commit(int transcationId) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        private static final String DESCRIPTOR = "com.elrero.npsdk.printer.IPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinterService) {
                return (IPrinterService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
