/*
 * Declares the callbacks a bagger service uses to report a charge value, the start and end of
 * output, and status changes, along with the Binder code that carries them. The Stub receives
 * incoming transactions, unpacks the Parcel arguments and calls the abstract callback methods that
 * a listener implements. The Proxy does the reverse on the calling side: it packs the arguments
 * and sends each call as a blocking transaction. Both ends must agree on the descriptor string and
 * on the codes 1 to 4, and must write and read arguments in the same order.
 */
package com.elrero.npsdk.bagger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBaggerEventListener extends IInterface {
    void onBaggerCharge(int charge)
            throws RemoteException;

    void onBaggerOutputEnd()
            throws RemoteException;

    void onBaggerOutputStart()
            throws RemoteException;

    /**
     * Arguments travel as an int followed by a string, and a null message is carried as a null
     * Parcel string.
     */
    void onBaggerStatusChanged(int status, String message)
            throws RemoteException;

    static abstract class Stub
            extends Binder
            implements IBaggerEventListener {
        private static final String DESCRIPTOR = "com.elrero.npsdk.bagger.IBaggerEventListener";
        /**
         * The numbers, not the names, travel over Binder, so these must match the literal codes
         * used in onTransact and in every Proxy method.
         */
        static final int TRANSACTION_onBaggerCharge = 1;
        static final int TRANSACTION_onBaggerOutputEnd = 2;
        static final int TRANSACTION_onBaggerOutputStart = 3;
        static final int TRANSACTION_onBaggerStatusChanged = 4;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object when caller and listener share a process.
            attachInterface(this, "com.elrero.npsdk.bagger.IBaggerEventListener");
        }

        /**
         * Null yields null. A same-process Stub is returned directly, so its calls skip
         * marshalling. Any other binder is wrapped in a Proxy.
         */
        public static IBaggerEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.elrero.npsdk.bagger.IBaggerEventListener");
            if ((localInterface != null) && (localInterface instanceof IBaggerEventListener)) {
                return (IBaggerEventListener) localInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token written by the Proxy, and enforceInterface
         * throws SecurityException on a mismatch. It then reads the arguments in their write order
         * and calls writeNoException, so the caller's readException returns normally.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                default:
                    // Unknown codes get Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                // This is the value of IBinder.INTERFACE_TRANSACTION, and the framework sends it
                // to ask a binder for its descriptor.
                case 1598968902:
                    reply.writeString("com.elrero.npsdk.bagger.IBaggerEventListener");
                    return true;
                case 1:
                    data.enforceInterface("com.elrero.npsdk.bagger.IBaggerEventListener");
                    onBaggerCharge(data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.elrero.npsdk.bagger.IBaggerEventListener");
                    onBaggerOutputEnd();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.elrero.npsdk.bagger.IBaggerEventListener");
                    onBaggerOutputStart();
                    reply.writeNoException();
                    return true;
                // Code 4 leaves the switch with no statements, so control reaches the
                // status-changed handling after it. A case added below this label would catch code
                // 4 instead.
                case 4:
            }
            data.enforceInterface("com.elrero.npsdk.bagger.IBaggerEventListener");
            // Status is read before message, the order in which Proxy.onBaggerStatusChanged writes
            // them.
            int status = data.readInt();
            String message = data.readString();
            onBaggerStatusChanged(status, message);
            reply.writeNoException();
            return true;
        }

        /**
         * Each method obtains two pooled Parcels and writes the token and arguments. It then makes
         * a call with flags 0 and rethrows any remote exception through readException. Both
         * Parcels are recycled in finally, even when the call throws.
         */
        private static class Proxy
                implements IBaggerEventListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this object, so passing the proxy on hands
             * over the underlying connection.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.elrero.npsdk.bagger.IBaggerEventListener";
            }

            public void onBaggerCharge(int charge)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerEventListener");
                    data.writeInt(charge);
                    // Flag 0 makes the call block until the listener's onTransact returns, and a
                    // dead remote surfaces as a RemoteException.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onBaggerOutputEnd()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerEventListener");
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onBaggerOutputStart()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerEventListener");
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onBaggerStatusChanged(int status, String message)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerEventListener");
                    data.writeInt(status);
                    data.writeString(message);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
