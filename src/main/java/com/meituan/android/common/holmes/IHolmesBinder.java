/*
 * Defines a one-method binder interface that carries a command string between processes. Stub is
 * the service side: it attaches itself under a descriptor, unpacks incoming parse transactions and
 * calls the implementation's parse. asInterface gives back the local object when the binder lives
 * in the same process. Otherwise it gives a Proxy that writes the descriptor and the string into a
 * Parcel and sends them. Both sides must agree on the descriptor and the transaction code.
 */
package com.meituan.android.common.holmes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Holmes service's binder interface, in the shape the AIDL compiler gives it: the service
 * manager hands it the command data that it holds for the service to parse.
 */
public interface IHolmesBinder extends IInterface {

    void parse(String data) throws RemoteException;

    abstract class Stub extends Binder implements IHolmesBinder {
        private static final String DESCRIPTOR = "com.meituan.android.common.holmes.IHolmesBinder";
        /**
         * The first code free for user calls; Proxy.parse and onTransact must use the same value.
         */
        static final int TRANSACTION_parse = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHolmesBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process skips parceling and is called directly.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHolmesBinder) {
                return (IHolmesBinder) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_parse) {
                // Throws SecurityException if the caller's interface token differs from this
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
                parse(data.readString());
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHolmesBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void parse(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(data);
                    // Flags 0 make a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_parse, request, reply, 0);
                    // Rethrows on the caller's side an exception that the service wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Runs even when transact throws, so both parcels always go back to the pool.
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
