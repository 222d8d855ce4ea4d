/*
 * Binds to a hardware-manager service in another package and forwards calls for a scale, printer,
 * display, scanner and HID POS device to its AIDL proxy. bind stores the listener and starts an
 * explicit bind. The ServiceConnection then stores the proxy, sets connected, notifies the
 * listener and links a death recipient, which clears connected and binds again. Every forwarding
 * method checks connected and hardwareManager, calls the proxy, and returns a fixed fallback when
 * the gate fails or a RemoteException is thrown. Callers must construct, call bind, and wait for
 * onConnectionChanged(true) before calls reach the service; unbind closes the gate again.
 */
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Package-private. The three state fields are plain fields, not volatile. ServiceConnection
 * callbacks arrive on the main thread, while binderDied runs on a binder thread.
 */
class HardwareServiceHelper {
    /**
     * Null before the first onServiceConnected. Callers never see this proxy
     * directly.
     */
    private IHardwareManager hardwareManager;

    /**
     * Replaced, not added to, by each bind call, and may be null, so every use checks it first.
     * binderDied passes it back into bind so the rebind reports to the same listener.
     */
    private OnHardwareServiceListener listener;

    /**
     * Cleared by onServiceDisconnected, binderDied and unbind. The gate also checks
     * hardwareManager for null, which holds before the first connection.
     */
    private boolean connected;

    /**
     * Used only for bindService and unbindService, and held for the helper's whole lifetime.
     */
    private Context context;

    /**
     * 服务接口回调
     */
    public interface OnHardwareServiceListener {

        /**
         * 服务接口是否连接成功
         */
        void onConnectionChanged(boolean isConnect);
    }


    //硬件监听
    private ServiceConnection serviceConnection = new ServiceConnection() {
        //连接成功
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("HardwareServiceHelper", "onServiceConnected---");

            // asInterface returns the local implementation when the service is in the same process
            // and a proxy otherwise. Either way, it replaces any proxy kept from an earlier
            // connection.
            hardwareManager = IHardwareManager.Stub.asInterface(service);
            // Set before the listener is notified, so a listener can already make gated calls from
            // inside onConnectionChanged(true).
            connected = true;
            if (listener != null) {
                listener.onConnectionChanged(true);
            }

            try {
                // If the binder is already dead, linkToDeath throws RemoteException, which is only
                // logged, and this recipient is not registered for that binder.
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        //连接断开时回调
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("HardwareServiceHelper", "onServiceDisconnected---");

            // hardwareManager is left set here, so connected alone is what closes the gate. The
            // binding itself stays registered, so the system can deliver onServiceConnected again
            // with a new binder.
            connected = false;
            if (listener != null) {
                listener.onConnectionChanged(false);
            }
        }

    };

    /**
     * Runs when the service's process dies. It unlinks itself and then starts a fresh bind, so the
     * helper keeps trying to reach the service without any call from its owner.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e("HardwareServiceHelper", "binderDied-------");
            // hardwareManager is assigned before linkToDeath, so it is normally non-null here. The
            // check only guards the call through it.
            if (hardwareManager != null) {
                // Unlinks this recipient from the dead binder, then clears connected so the gate
                // fails until a new connection arrives.
                hardwareManager.asBinder().unlinkToDeath(this, 0);
                connected = false;
            }
            // Reuses the stored listener and the same ServiceConnection. The listener is not
            // called from this method, and the boolean from bind is ignored, so a failed rebind is
            // not reported.
            bind(listener);
        }
    };

    /**
     * Stores the context only. Nothing is bound until bind is called.
     */
    HardwareServiceHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the result of bindService. true means the system accepted the bind request, not that
     * the service is connected. The proxy arrives later in onServiceConnected.
     */
    boolean bind(OnHardwareServiceListener listener) {
        Log.d("HardwareServiceHelper", "bind---");
        this.listener = listener;

        Intent intent = new Intent();
        // Setting the package makes the intent explicit, which bindService requires on Android 5.0
        // and later. An implicit service intent throws IllegalArgumentException there.
        intent.setPackage("com.sankuai.hardware.mthardwareservice");
        // Lets the intent also match a package that is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("com.sankuai.hardware.mthardwareservice.HARDWARE_MANAGER");
        // BIND_AUTO_CREATE creates the service if it is not already running, and the bind keeps it
        // alive until unbind.
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    String getScaleSerialNo() {
        // Both conditions are needed. hardwareManager is null before the first connection, and it
        // stays non-null after onServiceDisconnected, binderDied or unbind, where only connected
        // blocks the call. Every method below repeats this gate.
        if (connected && hardwareManager != null) {
            try {
                // Only RemoteException is caught. A RuntimeException thrown through the proxy, or
                // a null String returned by the service, reaches the caller unchanged.
                return hardwareManager.getScaleSerialNo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The empty string is returned both when the gate fails and after a RemoteException, so
        // callers cannot tell these cases from a service that returned "".
        return "";
    }

    String getScaleVendor() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getScaleVendor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    String getScaleVersion() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getScaleVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    String getScaleSDKVersion() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getScaleSDKVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * -1 is the fallback for most int getters and commands in this class, returned when the gate
     * fails or the remote call throws.
     */
    int getScanStatus() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getScanStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * screen is passed through unchecked.
     */
    boolean getDisplayEnable(int screen) {

        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getDisplayEnable(screen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // This fallback is true, unlike the other boolean methods, so a disconnected helper
        // reports the screen as enabled.
        return true;
    }

    int getCodeMode() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getCodeMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getDeviceCommType() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getDeviceCommType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getDisplayBrightness() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getDisplayBrightness();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getDisplayRate() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getDisplayRate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getFaultValue() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getFaultValue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Returns null when not connected or on RemoteException, so callers must null-check the
     * HidposInfo before using it.
     */
    HidposInfo getDeviceInfo() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getDeviceInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * null here means no key was obtained, either because the gate failed or because the remote
     * call threw.
     */
    byte[] getHidposEncryptKey() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getHidposEncryptKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    int getDeviceLedState() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getDeviceLedState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getHidCommType() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getHidCommType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getHidposEncryptStatus() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getHidposEncryptStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getPrintedLength() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrintedLength();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * The float fallback is -1f, so a result below zero means no value was obtained from the
     * service.
     */
    float getSupportMaxTareWeight() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getSupportMaxTareWeight();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1f;
    }

    /**
     * null is returned when no reading is available through the service, so callers must check it
     * before using the WeightInfo.
     */
    WeightInfo getWeight() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getWeight();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    boolean checkPrinterConnection() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.checkPrinterConnection();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // false covers both a printer the service reports as not connected and a service that
        // could not be reached.
        return false;
    }

    String getPrinterBrandName() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrinterBrandName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    int getPrinterConnectionType() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrinterConnectionType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getPrinterCutPaperTimes() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrinterCutPaperTimes();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    String getPrinterFirmwareVersion() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrinterFirmwareVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    String getPrinterHardwareVersion() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrinterHardwareVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    int getPrinterPaperType() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrinterPaperType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    String getPrinterSerialNo() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrinterSerialNo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    int getPrinterStatus() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getPrinterStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The fallback here is 0, not the -1 used by the other int getters.
        return 0;
    }

    boolean isConnectedScale() {
        if (connected && hardwareManager != null) {
            try {
                // Converts the service's int to a boolean, and only exactly 1 gives true. For
                // example, 0 or 2 both give false.
                return hardwareManager.isConnectedScale() == 1;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    boolean isHidposConnected() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.isHidposConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    boolean isHidposSupported() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.isHidposSupported();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns the service's raw int, unlike isConnectedScale, which maps 1 to true.
     */
    int isPreTare() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.isPreTare();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    boolean isPrinterExist() {

        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.isPrinterExist();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    int isTare() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.isTare();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int openHidpos() {

        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.openHidpos();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }


    /**
     * data and callback are passed to the service as they are. When the gate fails, -1 is returned
     * and the callback is never handed to the service.
     */
    int print(byte[] data, IPrintCallback callback) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.print(data, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    int rebootHidpos() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.rebootHidpos();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * The helper keeps no record of registered listeners, so nothing here registers them again
     * after binderDied or a reconnect.
     */
    int registerWeightListener(IWeightListener weightCallback) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.registerWeightListener(weightCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int resetScale() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.resetScale();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int resetHidpos() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.resetHidpos();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * The byte array goes to the service untouched. Its size and content are not checked here.
     */
    int sendData(byte[] data) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.sendData(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Both IDs are passed in one call. false is returned when the service cannot be reached.
     */
    boolean setDeviceID(int scannerDevID, int scaleDevID) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setDeviceID(scannerDevID, scaleDevID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    int setDisplayBrightness(int brightness) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setDisplayBrightness(brightness);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int setDisplayEnable(int screen, boolean enable) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setDisplayEnable(screen, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int setDisplayRate(int rate) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setDisplayRate(rate);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int setHidCommType(int type) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setHidCommType(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * The key string is forwarded as given. It is not checked or converted to bytes on this side.
     */
    int setHidposEncryptKey(String key) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setHidposEncryptKey(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    int setHidposEncryptStatus(int status) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setHidposEncryptStatus(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Like registerWeightListener, this callback is not stored or set again by the helper after a
     * reconnect.
     */
    int setHidposListener(IHidposListener callback) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setHidposListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * The timeout is forwarded unchanged, in whatever unit the service expects.
     */
    boolean setPackageTimeOut(long time) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setPackageTimeOut(time);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Both prices are forwarded as floats in the order given.
     */
    int setPrices(float fixedPrice, float primePrice) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setPrices(fixedPrice, primePrice);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int closeHidpos() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.closeHidpos();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int setCodeMode(int mode) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setCodeMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int setDeviceCommType(int type) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setDeviceCommType(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int setDeviceLedState(int ledState) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setDeviceLedState(ledState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int setFaultValue(int hitState) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.setFaultValue(hitState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * filePath is passed to the service as a plain string. Nothing checks here that the file
     * exists.
     */
    int startUpgrade(String filePath) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.startUpgrade(filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int stopUpgrade() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.stopUpgrade();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Call this before unbind. After unbind the gate returns -1 without contacting the service, so
     * the listener is never removed there.
     */
    int unregisterWeightListener(IWeightListener weightCallback) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.unregisterWeightListener(weightCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * preTareWeight is forwarded unchanged. No range check is made against getSupportMaxTareWeight
     * here.
     */
    int toPreTare(float preTareWeight) {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.toPreTare(preTareWeight);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int toTare() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.toTare();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int toZero() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.toZero();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    int getRange() {
        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.getRange();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Like isConnectedScale, only a remote value of exactly 1 maps to true.
     */
    boolean supportScale() {

        if (connected && hardwareManager != null) {
            try {
                return hardwareManager.supportScale() == 1;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * After unbind, calling bind again starts a new binding with the same ServiceConnection.
     */
    void unbind() {
        // Unbinds whether or not the connection is up, so the binding does not stay registered
        // with the system after onServiceDisconnected or binderDied.
        if (context != null && serviceConnection != null) {
            try {
                // onServiceDisconnected is not called for an explicit unbind, so connected
                // is cleared below, hardwareManager is kept and the listener is not told.
                // Exceptions, such as the one thrown for an unregistered connection, are only
                // logged.
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when unbindService threw, so every gated method returns its fallback from
        // here on until a new onServiceConnected.
        connected = false;
    }

}
