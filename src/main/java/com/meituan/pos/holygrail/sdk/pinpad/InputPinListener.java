/*
 * Defines a Binder callback for PIN entry with four calls: input progress, confirmation carrying
 * an encrypted PIN block, cancel, and an error code. A caller holding an IBinder passes it to
 * Stub.asInterface, which returns either the local implementation or a Proxy. Each Proxy method
 * writes its arguments into a Parcel under the interface descriptor and transacts with a numeric
 * code. On the receiving side, Stub.onTransact checks the descriptor, reads the same fields in the
 * same order and calls the matching abstract method on the implementing subclass.
 */
package com.meituan.pos.holygrail.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InputPinListener extends IInterface {
    public static abstract class Stub extends Binder implements InputPinListener {
        /**
         * The descriptor is repeated as a literal wherever it is used, so the token Proxy writes
         * and the one onTransact enforces must stay identical to it.
         */
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.pinpad.InputPinListener";
        /**
         * Codes 1 to 4 also appear as literals in Proxy and in onTransact's cases, so changing a
         * constant here alone alters neither side.
         */
        static final int TRANSACTION_onCancel = 3;
        static final int TRANSACTION_onConfirm = 2;
        static final int TRANSACTION_onError = 4;
        static final int TRANSACTION_onInput = 1;

        private static class Proxy implements InputPinListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.meituan.pos.holygrail.sdk.pinpad.InputPinListener";
            }

            /**
             * The char travels as an int and onTransact casts it back to char, so both sides must
             * keep this encoding.
             */
            public void onInput(int pinLength, char defaultChar) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    _data.writeInt(pinLength);
                    _data.writeInt(defaultChar);
                    // Flags 0 makes this a blocking call that waits for the reply, and
                    // readException then rethrows any exception the other side recorded; the
                    // finally block recycles both parcels even when transact throws.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onConfirm(byte[] encryptedPinBlock) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    // A null array is written as a null marker and arrives in onTransact as null
                    // through createByteArray.
                    _data.writeByteArray(encryptedPinBlock);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onError(int iError) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    _data.writeInt(iError);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object lets queryLocalInterface return the Stub itself, which
            // asInterface relies on to skip the Proxy in-process.
            attachInterface(this, "com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
        }

        /**
         * A null binder gives null, a same-process implementation is returned directly, and any
         * other binder gets a new Proxy on each call.
         */
        public static InputPinListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
            if (iin == null || !(iin instanceof InputPinListener)) {
                return new Proxy(binder);
            }
            return (InputPinListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads fields in exactly the order Proxy wrote them, then writes the
         * no-exception header that Proxy's readException expects.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    onInput(data.readInt(), (char) data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    onConfirm(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    onCancel();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError /*4*/:
                    data.enforceInterface("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                // This code replies with the descriptor without enforcing the token; unmatched
                // codes fall through to Binder's own handling.
                case 1598968902:
                    reply.writeString("com.meituan.pos.holygrail.sdk.pinpad.InputPinListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onCancel() throws RemoteException;

    void onConfirm(byte[] bArr) throws RemoteException;

    void onError(int i) throws RemoteException;

    void onInput(int i, char c) throws RemoteException;
}
