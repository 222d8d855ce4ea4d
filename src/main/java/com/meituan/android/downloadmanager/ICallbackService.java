package com.meituan.android.downloadmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.meituan.android.downloadmanager.model.DownloadException;

/**
 * What the download service tells a registered listener about one download.
 */
public interface ICallbackService extends IInterface {

    void onLoadStart(long totalLength) throws RemoteException;

    void onLoadProgress(long loadedLength, long totalLength) throws RemoteException;

    void onLoadComplete(String path) throws RemoteException;

    void onLoadFailure(DownloadException e) throws RemoteException;

    void onLoadTimeOut(DownloadException e) throws RemoteException;

    /**
     * Base of listeners living in the caller's process.
     */
    abstract class Stub extends Binder implements ICallbackService {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
