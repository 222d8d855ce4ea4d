package com.meituan.android.downloadmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.meituan.android.downloadmanager.model.Request;

/**
 * The download service's interface: start, cancel and watch downloads by url.
 */
public interface IMultiDownloadService extends IInterface {

    String DESCRIPTOR = "com.meituan.android.downloadmanager.IMultiDownloadService";

    int getDownloadState(String url) throws RemoteException;

    int getPid() throws RemoteException;

    void cancel(String url) throws RemoteException;

    void download(Request request) throws RemoteException;

    void registerCallback(String url, ICallbackService callback) throws RemoteException;

    void unregisterCallback(String url, ICallbackService callback) throws RemoteException;

    /**
     * Base of the service's binder. The service runs in the app's own process, so a bound binder
     * is the service object itself.
     */
    abstract class Stub extends Binder implements IMultiDownloadService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMultiDownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiDownloadService ? (IMultiDownloadService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
