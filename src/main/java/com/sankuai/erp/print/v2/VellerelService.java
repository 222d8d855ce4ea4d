/*
 * Binds to the Vellerel print service over Android IPC and keeps the resulting EscPrinter proxy in
 * a static field. Binding is asynchronous: callers that find the proxy null start a bind and
 * return at once, and serviceConnection fills the field later. Disconnection, a dead binding or a
 * dead binder clears the field, and binder death also starts a rebind. When a bind fails, the
 * Bluetooth printing service is initialised instead. Remote status codes are mapped with
 * VellerelSdkService.toDriverStatus, and cash-box opening is delegated to VellerelSdkService.
 */
package com.sankuai.erp.print.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.vellerel.print.service.EscPrinter;
import com.vellerel.print.service.OnPrintResultListener;
import com.vellerel.print.service.PrintBinder;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;
import com.sankuai.erp.print.driver.bluetooth.BluetoothException;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles binding to the Vellerel print service. The printer field holds the remote proxy and is read
 * and written only under the class lock.
 */
public class VellerelService {

    private static final Logger logger = LoggerFactory.getLogger("VellerelService");

    private static EscPrinter printer;

    /**
     * Receive DISCONNECT notices; the copy-on-write set lets notifyListeners iterate while
     * listeners are cleared.
     */
    private static final CopyOnWriteArraySet<OnPrinterStatusListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Holds the result of the last bind request, not a live connection state; it stays true after
     * the service disconnects.
     */
    private static final AtomicBoolean bound = new AtomicBoolean(false);

    /**
     * Acts only on Vellerel models. It drops all status listeners, then destroys the Bluetooth
     * service if the last bind attempt failed.
     */
    static synchronized void reset() {
        if (!isVellerelDevice()) {
            return;
        }

        listeners.clear();

        initBluetooth();
    }

    static  DriverStatus getDriverStatus() {
        try {
            EscPrinter escPrinter;
            synchronized (VellerelService.class) {
                // The proxy is copied under the class lock and the remote getStatus runs outside
                // it, so a slow remote call does not block the connection callbacks. A null proxy
                // starts a bind and reports NOT_EXIST for this poll. Only RemoteException becomes
                // DISCONNECT; other exceptions reach the caller.
                escPrinter = printer;
                if (escPrinter == null) {
                    logger.info("getDriverStatus() -> printer is null");
                    bindPrinterService();
                    return DriverStatus.NOT_EXIST;
                }
            }

            int mStatus = escPrinter.getStatus();
            logger.info("getDriverStatus() -> printer status: {}", mStatus);
            return VellerelSdkService.toDriverStatus(mStatus);
        } catch (RemoteException ignore) {
        }
        return DriverStatus.DISCONNECT;
    }

    static synchronized void bindIfSupported() {
        if (!isVellerelDevice()) return;
        bindPrinterService();
    }

    private static void bindPrinterService() {
        try {
            // A false result falls back to initialising the Bluetooth printing service under that
            // class's lock. An exception from the bind call is logged and leaves bound unchanged.
            bound.set(PrintBinder.bindVellerelPrintService(AndroidEnvironment.CONTEXT, new Intent(), serviceConnection, Context.BIND_AUTO_CREATE));
            if (!bound.get()) {
                try {
                    synchronized (AndroidBluetoothService.class) {
                        AndroidBluetoothService.init();
                    }
                } catch (BluetoothException e) {
                    logger.error("AndroidBluetoothService.init()", e);
                }
            }
        } catch (Exception e) {
            logger.error("bindPrinterService()", e);
        }
    }

    private static void initBluetooth() {
        try {
            // Destroys the Bluetooth service only when the last bind did not succeed, which is the
            // case in which bindPrinterService started it.
            if (!bound.get()) {
                synchronized (AndroidBluetoothService.class) {
                    AndroidBluetoothService.destroy();
                }
            }
        } catch (Exception e) {
            logger.error("bindPrinterService()", e);
        }
    }

    static synchronized boolean ensurePrinterBound() {
        try {
            // Returns false when it has just started a bind, because the proxy arrives later
            // through serviceConnection; a later call returns true once connected.
            if (printer == null) {
                bindPrinterService();
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.error("initPrinter() exception", e);
        }
        return false;
    }

    static boolean isReady() {
        return DriverStatus.OK == getDriverStatus();
    }

    static void rebind() {
        // Runs without the class lock, so binderDied can call it after leaving its synchronized
        // block.
        bindPrinterService();
    }

    static synchronized void openCashBox() {
        try {
            // APOS A8 terminals skip the cash box. On other models the SDK service is initialised
            // first, because openBox uses the cash box that init creates.
            if(PlatformUtils.isAposA8()) {
                return;
            }

            if(!VellerelSdkService.isInitialized()) {
                VellerelSdkService.init();
            }

            VellerelSdkService.openBox();
        } catch (Exception e) {
            logger.error("openCashBox() -> exception", e);
        }
    }

    static synchronized void print(final byte[] data, final AsyncTransmitter.OnJobStatusListener listener) {
        // With no listener, nothing is printed. With no proxy yet, a bind is started and the
        // method returns without notifying the listener, so that job gets no result from here.
        // Exceptions are likewise only logged.
        if (listener == null) {
            return;
        }

        try {
            if (printer == null) {
                logger.info("print() -> service is null");
                bindPrinterService();
                return;
            }


            // The remote service calls back with onFinish, reported as DONE, or with onError and a
            // code, reported as FAULT.
            printer.printCallBack(data, new OnPrintResultListener.Stub() {

                @Override
                public void onFinish() throws RemoteException {
                    listener.onJobStatus(JobStatus.DONE);
                }

                @Override
                public void onError(int error) throws RemoteException {
                    logger.warn("print onError() -> code: {}", error);
                    listener.onJobStatus(JobStatus.FAULT);
                }
            });
        } catch (Exception e) {
            logger.error("print() -> exception", e);
        }
    }

    static boolean isVellerelDevice() {
        return VellerelSdkService.isVellerelModel();
    }

    static boolean isSupportedModel() {
        // Narrower than isVellerelDevice, because AECR C5 PRO is not included.
        return StringUtil.equalsNullSafe("AECR C9", Build.MODEL) || StringUtil.equalsNullSafe("APOS A8", Build.MODEL);
    }

    private static void notifyListeners(DriverStatus status) {
        for (OnPrinterStatusListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    public static boolean isBound() {
        return bound.get();
    }

    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                synchronized (VellerelService.class) {
                    printer = EscPrinter.Stub.asInterface(iBinder);
                }
                // Links the death recipient so a crashed service is noticed through binderDied; a
                // failure here is logged but the proxy stays set.
                iBinder.linkToDeath(deathRecipient, 0);
                logger.info("PRINTER_SERVICE_CONNECTION -> onServiceConnected()");
            } catch (Exception e) {
                logger.error("PRINTER_SERVICE_CONNECTION -> onServiceConnected()", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            synchronized (VellerelService.class) {
                printer = null;
            }
            notifyListeners(DriverStatus.DISCONNECT);
            logger.info("onServiceDisconnected()");
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            synchronized (VellerelService.class) {
                printer = null;
            }
            notifyListeners(DriverStatus.DISCONNECT);
            logger.info("onServiceDisconnected()");
        }
    };

    private final static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (VellerelService.class) {
                // Returns early if a disconnect callback has already cleared the proxy, and then
                // no rebind happens. Otherwise it unlinks itself, clears the proxy and rebinds
                // after releasing the lock.
                if (printer == null) {
                    return;
                }

                printer.asBinder().unlinkToDeath(this, 0);
                printer = null;
            }

            //重新bind
            VellerelService.rebind();

            logger.debug("DeathRecipient  binderDied");
        }
    };

    interface OnPrinterStatusListener {
        void onStatusChanged(DriverStatus status);
    }
}
