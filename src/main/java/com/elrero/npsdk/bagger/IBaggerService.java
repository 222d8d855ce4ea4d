/*
 * Declares the calls a client makes to a bagger service, each addressed by an int bagger id, along
 * with the Binder code that carries them. The Proxy packs the id and any arguments into a Parcel,
 * sends a blocking transaction coded 1 to 5 and decodes the int reply. The Stub reverses this and
 * calls the implementation's methods. Booleans travel as ints, 1 for true and 0 for false.
 * setBaggerListener sends an IBaggerEventListener binder, so the service can call back into the
 * client through that interface's own Proxy or Stub.
 */
package com.elrero.npsdk.bagger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBaggerService extends IInterface {
    /**
     * The boolean result crosses Binder as an int, and the Proxy reads any non-zero value as true.
     */
    boolean autoOutBag(int baggerId, int bagCount)
            throws RemoteException;

    boolean clearBaggerHistoryTotal(int baggerId)
            throws RemoteException;

    int getBaggerHistoryTotal(int baggerId)
            throws RemoteException;

    int getBaggerStatus(int baggerId)
            throws RemoteException;

    /**
     * The listener may be null: the Proxy then writes a null binder, and on the service side
     * asInterface turns it back into null.
     */
    void setBaggerListener(int baggerId, IBaggerEventListener listener)
            throws RemoteException;

    static abstract class Stub
            extends Binder
            implements IBaggerService {
        private static final String DESCRIPTOR = "com.elrero.npsdk.bagger.IBaggerService";
        /**
         * These must stay equal to the literal codes in the switch and in the Proxy, because only
         * the number identifies the call.
         */
        static final int TRANSACTION_autoOutBag = 1;
        static final int TRANSACTION_clearBaggerHistoryTotal = 2;
        static final int TRANSACTION_getBaggerHistoryTotal = 3;
        static final int TRANSACTION_getBaggerStatus = 4;
        static final int TRANSACTION_setBaggerListener = 5;

        public Stub() {
            // Attaching under the descriptor is what lets asInterface hand back this object, not a
            // Proxy, to callers in the same process.
            attachInterface(this, "com.elrero.npsdk.bagger.IBaggerService");
        }

        /**
         * Null gives null, and a local implementation is returned as is. Any other binder gets a
         * Proxy that marshals every call.
         */
        public static IBaggerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.elrero.npsdk.bagger.IBaggerService");
            if ((localInterface != null) && (localInterface instanceof IBaggerService)) {
                return (IBaggerService) localInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case returns inside the switch. Each one verifies the token and reads arguments in
         * the order the Proxy wrote them. It writes the exception status before any result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // This equals IBinder.INTERFACE_TRANSACTION, and the reply carries just the
                // descriptor.
                case 1598968902:
                    reply.writeString("com.elrero.npsdk.bagger.IBaggerService");
                    return true;
                case 1:
                    data.enforceInterface("com.elrero.npsdk.bagger.IBaggerService");
                    // The id is read before the count, matching Proxy.autoOutBag. Swapping the
                    // order on one side would exchange the two values without any error.
                    int outBagId = data.readInt();
                    int outBagCount = data.readInt();
                    boolean outBagResult = autoOutBag(outBagId, outBagCount);
                    reply.writeNoException();
                    // writeNoException has to come first because the Proxy calls readException
                    // before readInt. For example, true is sent as 1 and read back as 1 != 0,
                    // which is true.
                    reply.writeInt(outBagResult ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.elrero.npsdk.bagger.IBaggerService");
                    int clearId = data.readInt();
                    boolean cleared = clearBaggerHistoryTotal(clearId);
                    reply.writeNoException();
                    reply.writeInt(cleared ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.elrero.npsdk.bagger.IBaggerService");
                    int totalId = data.readInt();
                    int total = getBaggerHistoryTotal(totalId);
                    reply.writeNoException();
                    // Int results are passed through unchanged, with no encoding.
                    reply.writeInt(total);
                    return true;
                case 4:
                    data.enforceInterface("com.elrero.npsdk.bagger.IBaggerService");
                    int statusId = data.readInt();
                    int status = getBaggerStatus(statusId);
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case 5:
                    data.enforceInterface("com.elrero.npsdk.bagger.IBaggerService");
                    int listenerId = data.readInt();
                    // The received binder becomes a listener: a client in this process gets its
                    // own Stub object back, and a remote client is reached through a Proxy.
                    IBaggerEventListener listener = IBaggerEventListener.Stub.asInterface(data.readStrongBinder());
                    setBaggerListener(listenerId, listener);
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Each method obtains two pooled Parcels and writes the token, the bagger id and any extra
         * argument. It makes a synchronous transaction and reads back the exception status and
         * then the result. Both Parcels are recycled in finally, even if the transaction throws.
         */
        private static class Proxy
                implements IBaggerService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public boolean autoOutBag(int baggerId, int bagCount)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerService");
                    data.writeInt(baggerId);
                    data.writeInt(bagCount);
                    // This blocks until the service returns. An exception written by the service
                    // is rethrown by readException before any result is read.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // Any non-zero value counts as true, so 1 gives true and 0 gives false.
                    return result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean clearBaggerHistoryTotal(int baggerId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerService");
                    data.writeInt(baggerId);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getBaggerHistoryTotal(int baggerId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerService");
                    data.writeInt(baggerId);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // The total comes back as the raw int the service wrote.
                    int total = reply.readInt();
                    return total;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.elrero.npsdk.bagger.IBaggerService";
            }

            public int getBaggerStatus(int baggerId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerService");
                    data.writeInt(baggerId);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    int status = reply.readInt();
                    return status;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setBaggerListener(int baggerId, IBaggerEventListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elrero.npsdk.bagger.IBaggerService");
                    data.writeInt(baggerId);
                    // A Stub passes itself as the binder and a Proxy passes its remote binder,
                    // while null stays null.
                    IBinder listenerBinder = listener != null ? listener.asBinder() : null;
                    data.writeStrongBinder(listenerBinder);
                    this.mRemote.transact(5, data, reply, 0);
                    // No result follows, so only the exception status is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
