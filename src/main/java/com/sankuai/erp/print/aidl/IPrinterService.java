/*
 * Carries print-app requests across processes over Binder. A client turns the service's IBinder
 * into an IPrinterService with asInterface. Each Proxy method writes the interface token and its
 * arguments into a Parcel, transacts with the method's code and, after readException, reads any
 * result from the reply. On the service side, onTransact picks the case by code, checks the token,
 * reads the arguments in the same order, calls the implementation, and writes writeNoException
 * followed by the result. Codes, argument order and result layout must match exactly on both
 * sides, because each Parcel is read by position with no field names.
 */
package com.sankuai.erp.print.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;


/**
 * The print app's service: creates printers, takes jobs, answers status and device queries, and reports printer status to the registered callback.
 */
public interface IPrinterService extends IInterface {


    /**
     * Receiving side: Binder delivers incoming calls to the implementation through onTransact.
     */
    abstract class Stub extends Binder implements IPrinterService {
        /**
         * Every request starts with this token, and enforceInterface rejects a request whose token
         * differs, so the client and the service must use the same string.
         */
        private static final String DESCRIPTOR = "com.sankuai.erp.print.aidl.IPrinterService";

        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus the method's position, so
         * registerPrinterCallback is 1 and getPrinterList is 13; inserting or reordering a code
         * breaks clients built against the old numbering.
         */
        static final int TRANSACTION_registerPrinterCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_createPrinter = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_createPrinterWithModel = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_openDrawer = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_queryPrintjobStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_queryPrinterStatus = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_isPrintAppSupportLocalCashBox = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_getUsbDevices = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_getAvailableSerialDevices = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_addJob = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_addNewJob = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_getPrinterHardwareInfoByPuid = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_getPrinterList = (IBinder.FIRST_CALL_TRANSACTION + 12);

        /**
         * attachInterface binds the descriptor to this object, so queryLocalInterface in the same
         * process returns it.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder lives in this process,
         * and otherwise a Proxy that parcels every call.
         */
        public static IPrinterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrinterService) {
                return (IPrinterService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A code that is not listed here, such as one from a newer client, falls to
            // Binder.onTransact, which answers the system codes and returns false for the rest.
            switch (code) {
                // INTERFACE_TRANSACTION is the system query for the descriptor, and it is answered
                // without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerPrinterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder; asInterface wraps it in a callback Proxy,
                    // or yields null when the client sent null.
                    IPrinterCallback _arg0 = IPrinterCallback.Stub.asInterface(data.readStrongBinder());
                    registerPrinterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createPrinter: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the proxy's write order: puid, then brand, then the int type.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    // Void methods still write writeNoException, so that the caller's
                    // readException finds a clean header.
                    createPrinter(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createPrinterWithModel: {
                    data.enforceInterface(DESCRIPTOR);
                    // Three strings and then the int: puid, brand, model and type.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    createPrinterWithModel(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openDrawer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    openDrawer(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryPrintjobStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The result is written after writeNoException, because the proxy's
                    // readException consumes that header before it reads the int.
                    int _result = queryPrintjobStatus(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_queryPrinterStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = queryPrinterStatus(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isPrintAppSupportLocalCashBox: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isPrintAppSupportLocalCashBox();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0, and the proxy reads any nonzero value as
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUsbDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getUsbDevices();
                    reply.writeNoException();
                    // A null list is written with a length of -1 and comes back to the proxy as
                    // null.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getAvailableSerialDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getAvailableSerialDevices();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_addJob: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a job follows; 0 means the sender wrote null and
                    // no job bytes, so nothing more is read.
                    PrintJobTO _arg0 = data.readInt() != 0 ? PrintJobTO.CREATOR.createFromParcel(data) : null;
                    // The implementation receives null when the marker was 0.
                    addJob(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addNewJob: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same presence marker as in addJob, here for a NewPrintJobTO.
                    NewPrintJobTO _arg0 = data.readInt() != 0 ? NewPrintJobTO.CREATOR.createFromParcel(data) : null;
                    addNewJob(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPrinterHardwareInfoByPuid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    PrinterHardWareInfoTO _result = getPrinterHardwareInfoByPuid(_arg0);
                    reply.writeNoException();
                    // Writes 1 followed by the object, or just 0 for null, matching the marker
                    // that the proxy reads.
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object that it is being written
                        // as a return value, so it may release resources it no longer needs.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPrinterList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PrinterTO> _result = getPrinterList();
                    reply.writeNoException();
                    // writeTypedList writes the count and then each PrinterTO, or -1 for a null
                    // list.
                    reply.writeTypedList(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrinterService {
            /**
             * The remote binder that every proxy method transacts on and that asBinder returns.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerPrinterCallback(IPrinterCallback callback) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws; neither may be touched afterwards.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the service side turns back
                    // into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking two-way call, so the calling thread waits until
                    // the service returns.
                    mRemote.transact(Stub.TRANSACTION_registerPrinterCallback, _data, _reply, 0);
                    // Rethrows an exception the service reported, such as a SecurityException or a
                    // NullPointerException, and returns normally when writeNoException was
                    // written.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createPrinter(String puid, String brand, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This write order must match the read order in onTransact.
                    _data.writeString(puid);
                    _data.writeString(brand);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_createPrinter, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createPrinterWithModel(String puid, String brand, String model, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(puid);
                    _data.writeString(brand);
                    _data.writeString(model);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_createPrinterWithModel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openDrawer(String puid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(puid);
                    mRemote.transact(Stub.TRANSACTION_openDrawer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int queryPrintjobStatus(String jobId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jobId);
                    mRemote.transact(Stub.TRANSACTION_queryPrintjobStatus, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the reply starts with the exception
                    // header.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int queryPrinterStatus(String puid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(puid);
                    mRemote.transact(Stub.TRANSACTION_queryPrinterStatus, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPrintAppSupportLocalCashBox() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPrintAppSupportLocalCashBox, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getUsbDevices() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUsbDevices, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service returned a null list.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAvailableSerialDevices() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvailableSerialDevices, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addJob(PrintJobTO job) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The marker int lets the service tell a null job apart from a present one.
                    if (job != null) {
                        _data.writeInt(1);
                        job.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_addJob, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addNewJob(NewPrintJobTO job) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (job != null) {
                        _data.writeInt(1);
                        job.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_addNewJob, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PrinterHardWareInfoTO getPrinterHardwareInfoByPuid(String puid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(puid);
                    mRemote.transact(Stub.TRANSACTION_getPrinterHardwareInfoByPuid, _data, _reply, 0);
                    _reply.readException();
                    // A 0 marker means the service returned no hardware info, and the caller gets
                    // null.
                    return _reply.readInt() != 0 ? PrinterHardWareInfoTO.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PrinterTO> getPrinterList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPrinterList, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds each PrinterTO with its CREATOR, and returns null when the service
                    // sent a null list.
                    return _reply.createTypedArrayList(PrinterTO.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * When called with null, the service receives a null callback.
     */
    void registerPrinterCallback(IPrinterCallback callback) throws RemoteException;

    void createPrinter(String puid, String brand, int type) throws RemoteException;

    void createPrinterWithModel(String puid, String brand, String model, int type) throws RemoteException;

    void openDrawer(String puid) throws RemoteException;

    /**
     * Blocks until the service replies, and throws RemoteException when the service process has
     * died or the transaction fails.
     */
    int queryPrintjobStatus(String jobId) throws RemoteException;

    int queryPrinterStatus(String puid) throws RemoteException;

    boolean isPrintAppSupportLocalCashBox() throws RemoteException;

    List<String> getUsbDevices() throws RemoteException;

    List<String> getAvailableSerialDevices() throws RemoteException;

    void addJob(PrintJobTO job) throws RemoteException;

    void addNewJob(NewPrintJobTO job) throws RemoteException;

    PrinterHardWareInfoTO getPrinterHardwareInfoByPuid(String puid) throws RemoteException;


    /**
     * Returns null when the service returned null rather than a list.
     */
    List<PrinterTO> getPrinterList() throws RemoteException;
}
