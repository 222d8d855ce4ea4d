// Stand-in for the hardware service's scale weight callback (AIDL): told each weight change and scale error.
package com.sankuai.hardware.mthwsrvmgrsdk;

public interface IWeightListener extends android.os.IInterface {

    void onHWWeightChange(WeightInfo result) throws android.os.RemoteException;

    void onHWError(int code, String message) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IWeightListener {

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
