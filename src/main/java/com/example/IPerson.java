/*
 * Defines a binder IPC contract with two calls, queryPerson and addPrintList. A service subclasses
 * Stub and implements both methods. A client passes its IBinder to asInterface and gets either the
 * Stub itself, when it is in the same process, or a Proxy. Proxy writes the interface token and
 * arguments into a Parcel and calls transact. Stub.onTransact checks the token, reads the
 * arguments in the same order, calls the method, and writes an exception header and the result,
 * which Proxy reads back in that order.
 */
package com.example;

public interface IPerson extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.example.IPerson {

        private static final java.lang.String DESCRIPTOR = "com.example.IPerson";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so
            // same-process callers skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.example.IPerson interface,
         * generating a proxy if needed.
         */
        public static com.example.IPerson asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A match means the binder lives in this process, so calls go straight to the Java
            // object; otherwise the Proxy marshals them.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.example.IPerson))) {
                return ((com.example.IPerson) iin);
            }
            return new com.example.IPerson.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Proxy and onTransact must agree on these codes: queryPerson is FIRST_CALL_TRANSACTION +
         * 0 and addPrintList is + 1, so both sides must change together.
         */
        static final int TRANSACTION_queryPerson = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_addPrintList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_queryPerson: {
                    // Rejects a call whose token differs from DESCRIPTOR, which Proxy writes with
                    // writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _result = this.queryPerson(_arg0);
                    // The no-exception header must come before the result because Proxy calls
                    // readException before reading the result.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_addPrintList: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    boolean _result = this.addPrintList(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int: true is sent as 1, and Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.example.IPerson {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String queryPerson(int age) throws android.os.RemoteException {
                // Both parcels come from a shared pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(age);
                    // Flags 0 make a blocking call that waits for the service's reply.
                    mRemote.transact(Stub.TRANSACTION_queryPerson, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean addPrintList(byte[] data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Across processes the array is copied, and onTransact rebuilds it with
                    // createByteArray, so changes on the service side don't reach the caller's
                    // array.
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_addPrintList, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public java.lang.String queryPerson(int age) throws android.os.RemoteException;

    public boolean addPrintList(byte[] data) throws android.os.RemoteException;
}
