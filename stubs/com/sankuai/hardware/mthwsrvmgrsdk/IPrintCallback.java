// Stand-in for the hardware service's print result callback (AIDL): told when a print job succeeds or fails.
package com.sankuai.hardware.mthwsrvmgrsdk;

public interface IPrintCallback extends android.os.IInterface {

    void onSuccess() throws android.os.RemoteException;

    void onFailure(int code, String msg) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IPrintCallback {

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
