/*
 * Carries printer status reports across processes over Binder. A caller gets an IPrinterCallback
 * from asInterface, which is either the local Stub itself or a Proxy around a remote binder.
 * Proxy.onStatus writes the interface token, the puid and the code into a Parcel and transacts.
 * The receiving Stub's onTransact checks the token, reads the two values in the same order and
 * calls the implementation's onStatus.
 */
package com.sankuai.erp.print.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


/**
 * The print app's callback for printer status changes (puid and status code).
 */
public interface IPrinterCallback extends IInterface {


    /**
     * Receiving side: Binder delivers incoming calls to the implementation through onTransact.
     */
    abstract class Stub extends Binder implements IPrinterCallback {
        /**
         * Every proxy call writes this as the interface token, and the receiving side checks it
         * with enforceInterface, so both processes must hold the same string.
         */
        private static final String DESCRIPTOR = "com.sankuai.erp.print.aidl.IPrinterCallback";

        /**
         * FIRST_CALL_TRANSACTION is 1, so onStatus travels as code 1; the proxy and the stub must
         * agree on that number.
         */
        static final int TRANSACTION_onStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the Stub's own process this returns the attached Stub, so calls reach it directly
            // without parceling; across processes it returns null and a Proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrinterCallback) {
                return (IPrinterCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the proxy's write order, string first and then int; swapping them
                    // would misread the Parcel.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    onStatus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder.onTransact, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrinterCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStatus(String puid, int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(puid);
                    _data.writeInt(code);
                    // Flags 0 make this a blocking two-way call, and readException then rethrows
                    // any exception the receiver reported.
                    mRemote.transact(Stub.TRANSACTION_onStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    // Both parcels go back to the pool even when transact throws, and neither may
                    // be used afterwards.
                    _data.recycle();
                }
            }
        }
    }

    void onStatus(String puid, int code) throws RemoteException;

}
