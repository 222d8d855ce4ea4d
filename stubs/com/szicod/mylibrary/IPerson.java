// Stand-in for the SED printer service's newer AIDL (com.szicod.mylibrary.IPerson): the client side only,
// a proxy that hands print bytes to the bound service; no SED service exists on this host.
package com.szicod.mylibrary;

/**
 * Only the client side exists here: asInterface wraps any binder from another process in a Proxy,
 * which sends the interface token and the print bytes and reads back a boolean. Stub does not
 * extend Binder, so no service can be built on it.
 */
public interface IPerson extends android.os.IInterface {

    boolean addPrintList(byte[] data) throws android.os.RemoteException;

    abstract class Stub {

        private static final String DESCRIPTOR = "com.szicod.mylibrary.IPerson";
        static final int TRANSACTION_addPrintList = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;

        public static IPerson asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPerson) {
                return (IPerson) local;
            }
            return new Proxy(obj);
        }

        private static final class Proxy implements IPerson {
            private final android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean addPrintList(byte[] data) throws android.os.RemoteException {
                android.os.Parcel in = android.os.Parcel.obtain();
                android.os.Parcel out = android.os.Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeByteArray(data);
                    remote.transact(TRANSACTION_addPrintList, in, out, 0);
                    out.readException();
                    return out.readInt() != 0;
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }
        }
    }
}
