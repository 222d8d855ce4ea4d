// Stand-in for the Sunmi (woyou) printer service AIDL. Only a service living in this process can
// be reached; this host has no Sunmi printer service, so asInterface finds none for a remote binder.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    void printerInit(ICallback callback) throws RemoteException;

    void openDrawer(ICallback callback) throws RemoteException;

    void enterPrinterBuffer(boolean clean) throws RemoteException;

    void exitPrinterBuffer(boolean commit) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void commitPrinterBufferWithCallback(ICallback callback) throws RemoteException;

    String getPrinterModal() throws RemoteException;

    String getServiceVersion() throws RemoteException;

    String getPrinterSerialNo() throws RemoteException;

    int getOpenDrawerTimes() throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWoyouService) {
                return (IWoyouService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
