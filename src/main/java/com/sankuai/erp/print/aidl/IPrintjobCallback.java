/*
 * Binder callback contract through which the outcome of an asynchronous print job is reported
 * across processes, either as success with the job ID or as failure with the job ID, a numeric
 * code and a message. The receiving side subclasses Stub, whose onTransact reads the arguments
 * from the incoming parcel in the order the Proxy wrote them and dispatches to onSuccess or
 * onError. asInterface returns the local object when the binder lives in the same process and
 * otherwise wraps it in a Proxy, which marshals each call into a parcel and waits on transact for
 * the reply.
 */
package com.sankuai.erp.print.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 打印机打印结果回调（异步打印结果回调）
 */
public interface IPrintjobCallback extends IInterface {

    abstract class Stub extends Binder implements IPrintjobCallback {
        /**
         * Interface token that the Proxy writes and that enforceInterface checks in onTransact;
         * both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.sankuai.erp.print.aidl.IPrintjobCallback";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION that the Proxy and onTransact
         * must agree on, so renumbering them changes the wire protocol.
         */
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object, so same-process callers skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将Stub对象转换成指定的AIDL接口对象
         */
        public static IPrintjobCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPrintjobCallback))) {
                return ((IPrintjobCallback) iin);
            }
            // Any other binder is wrapped, so each call is sent as a transaction.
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
                    // Answers the framework's descriptor query so callers can learn which
                    // interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    onSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    // Arguments are read in the exact order Proxy.onError writes them (job ID
                    // string, code int, message string); any mismatch misreads the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    onError(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrintjobCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess(String jobId) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they are returned even
                // when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jobId);
                    // Flags 0 makes the call blocking: the caller waits until the receiving
                    // onError or onSuccess returns.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    // Rethrows here any exception that onTransact reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(String jobId, int code, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jobId);
                    _data.writeInt(code);
                    _data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * 打印任务打印成功
     *
     * @param jobId 打印任务ID
     */
    void onSuccess(String jobId) throws RemoteException;

    /**
     * 打印任务打印失败
     *
     * @param jobId 打印任务ID
     * @param code  失败code
     */
    void onError(String jobId, int code, String message) throws RemoteException;

}
