// Stand-in for the hardware service's AIDL interface (printer, scale, HID POS of the device's own service).
// No such service runs on this host: a binder that is not a local IHardwareManager gives no interface,
// so the helper falls back to its defaults.
package com.sankuai.hardware.mthwsrvmgrsdk;

public interface IHardwareManager extends android.os.IInterface {

    String getScaleSerialNo() throws android.os.RemoteException;

    String getScaleVendor() throws android.os.RemoteException;

    String getScaleVersion() throws android.os.RemoteException;

    String getScaleSDKVersion() throws android.os.RemoteException;

    int getScanStatus() throws android.os.RemoteException;

    boolean getDisplayEnable(int screen) throws android.os.RemoteException;

    int getCodeMode() throws android.os.RemoteException;

    int getDeviceCommType() throws android.os.RemoteException;

    int getDisplayBrightness() throws android.os.RemoteException;

    int getDisplayRate() throws android.os.RemoteException;

    int getFaultValue() throws android.os.RemoteException;

    HidposInfo getDeviceInfo() throws android.os.RemoteException;

    byte[] getHidposEncryptKey() throws android.os.RemoteException;

    int getDeviceLedState() throws android.os.RemoteException;

    int getHidCommType() throws android.os.RemoteException;

    int getHidposEncryptStatus() throws android.os.RemoteException;

    int getPrintedLength() throws android.os.RemoteException;

    float getSupportMaxTareWeight() throws android.os.RemoteException;

    WeightInfo getWeight() throws android.os.RemoteException;

    boolean checkPrinterConnection() throws android.os.RemoteException;

    String getPrinterBrandName() throws android.os.RemoteException;

    int getPrinterConnectionType() throws android.os.RemoteException;

    int getPrinterCutPaperTimes() throws android.os.RemoteException;

    String getPrinterFirmwareVersion() throws android.os.RemoteException;

    String getPrinterHardwareVersion() throws android.os.RemoteException;

    int getPrinterPaperType() throws android.os.RemoteException;

    String getPrinterSerialNo() throws android.os.RemoteException;

    int getPrinterStatus() throws android.os.RemoteException;

    int isConnectedScale() throws android.os.RemoteException;

    boolean isHidposConnected() throws android.os.RemoteException;

    boolean isHidposSupported() throws android.os.RemoteException;

    int isPreTare() throws android.os.RemoteException;

    boolean isPrinterExist() throws android.os.RemoteException;

    int isTare() throws android.os.RemoteException;

    int openHidpos() throws android.os.RemoteException;

    int print(byte[] data, IPrintCallback callback) throws android.os.RemoteException;

    int rebootHidpos() throws android.os.RemoteException;

    int registerWeightListener(IWeightListener weightCallback) throws android.os.RemoteException;

    int resetScale() throws android.os.RemoteException;

    int resetHidpos() throws android.os.RemoteException;

    int sendData(byte[] data) throws android.os.RemoteException;

    boolean setDeviceID(int scannerDevID, int scaleDevID) throws android.os.RemoteException;

    int setDisplayBrightness(int brightness) throws android.os.RemoteException;

    int setDisplayEnable(int screen, boolean enable) throws android.os.RemoteException;

    int setDisplayRate(int rate) throws android.os.RemoteException;

    int setHidCommType(int type) throws android.os.RemoteException;

    int setHidposEncryptKey(String key) throws android.os.RemoteException;

    int setHidposEncryptStatus(int status) throws android.os.RemoteException;

    int setHidposListener(IHidposListener callback) throws android.os.RemoteException;

    boolean setPackageTimeOut(long time) throws android.os.RemoteException;

    int setPrices(float fixedPrice, float primePrice) throws android.os.RemoteException;

    int closeHidpos() throws android.os.RemoteException;

    int setCodeMode(int mode) throws android.os.RemoteException;

    int setDeviceCommType(int type) throws android.os.RemoteException;

    int setDeviceLedState(int ledState) throws android.os.RemoteException;

    int setFaultValue(int hitState) throws android.os.RemoteException;

    int startUpgrade(String filePath) throws android.os.RemoteException;

    int stopUpgrade() throws android.os.RemoteException;

    int unregisterWeightListener(IWeightListener weightCallback) throws android.os.RemoteException;

    int toPreTare(float preTareWeight) throws android.os.RemoteException;

    int toTare() throws android.os.RemoteException;

    int toZero() throws android.os.RemoteException;

    int getRange() throws android.os.RemoteException;

    int supportScale() throws android.os.RemoteException;

    /**
     * This Stub does not override onTransact, so incoming binder transactions are not unmarshalled
     * into the interface methods as an AIDL-generated Stub would do; the Binder default answers
     * only the platform's built-in transaction codes.
     */
    abstract class Stub extends android.os.Binder implements IHardwareManager {

        private static final String DESCRIPTOR = "com.sankuai.hardware.mthardwareservice.IHardwareManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHardwareManager asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so this stub gives null for
            // it, whereas an AIDL-generated Stub wraps such a binder in a Proxy that forwards each
            // call over the binder; only a Stub subclass in this process is returned as an
            // interface here.
            return local instanceof IHardwareManager ? (IHardwareManager) local : null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
