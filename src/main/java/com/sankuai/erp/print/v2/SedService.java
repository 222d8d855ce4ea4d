/*
 * Binds to an external print service app on specific devices and offers static helpers that print
 * raw bytes through it and broadcast connection state to listeners. connect and initPrinter start
 * an asynchronous bind. When the system calls back, the binder's interface descriptor decides
 * which of two same-shaped AIDL interfaces gets wrapped in an IPersonAdapter, and listeners
 * receive OK, FATAL_ERROR or DISCONNECT. print then forwards bytes through that adapter and turns
 * its boolean result or any exception into a job status. The connection callbacks, release,
 * connect and print lock SedService.class, while initPrinter and the listener methods do not.
 */
package com.sankuai.erp.print.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.example.IPerson;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PaperWidth;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @class: com.sankuai.erp.print.v2.SedService
 **/
class SedService {
    
    /**
     * Together with PACKAGE_NAME this action forms the bind intent; SERVICE_NAME is used only to
     * check that the package declares the service.
     */
    private static final String ACTION_NAME = "android.intent.action.AIDLService";
    
    private static final String SERVICE_NAME = "com.example.demo_v7.service.AIDLService";
    
    private static final Logger logger = LoggerFactory.getLogger("SedService");
    /**
     * Made explicit by setting the package, so only the app named by PACKAGE_NAME can answer the
     * bind.
     */
    private static final Intent serviceIntent;
    /**
     * Copy-on-write set: notifyDriverStatus iterates a snapshot, so listeners may be added or
     * removed while a status is being delivered, and adding the same listener twice keeps one
     * entry.
     */
    private static final CopyOnWriteArraySet<OnPrinterStatusListener> statusListeners;
    /**
     * One connection object is shared by bind and unbind; unbindService must be given this same
     * instance.
     */
    private static final ServiceConnection serviceConnection;
    /**
     * Null whenever no binder is attached. isConnected, print and the early return in bindService
     * all key off this field.
     */
    private static IPersonAdapter iPersonAdapter;
    /**
     * Becomes true once any bindService call returns true and stays true until unbindService,
     * which checks it before unbinding.
     */
    private static boolean isBound;
    private static final String PACKAGE_NAME="com.example.demo_v7";
    
    static {
        serviceIntent = new Intent();
        serviceIntent.setPackage(PACKAGE_NAME);
        serviceIntent.setAction(ACTION_NAME);
        statusListeners = new CopyOnWriteArraySet<OnPrinterStatusListener>();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Locks the same monitor as release, connect and print, so the adapter is not
                // swapped while a print call holds the lock.
                synchronized (SedService.class) {
                    if (connectBinder(service)) {
                        notifyDriverStatus(DriverStatus.OK);
                    } else {
                        logger.error("Failed to connect to any service version");
                        notifyDriverStatus(DriverStatus.FATAL_ERROR);
                    }
                }
            }
            
            private boolean connectBinder(IBinder service) {
                if (service == null) {
                    return false;
                }
                
                try {
                    
                    // The descriptor names the AIDL interface the remote binder implements and
                    // picks which generated stub wraps it; an unknown descriptor falls through to
                    // false and FATAL_ERROR.
                    String ifName = service.getInterfaceDescriptor();
                    if (StringUtil.equalsNullSafe(ifName, "com.example.IPerson")) {
                        iPersonAdapter = new IPersonAdapter(IPerson.Stub.asInterface(service));
                        logger.info("Connected to old service version");
                        return true;
                        
                    } else if (StringUtil.equalsNullSafe(ifName, "com.szicod.mylibrary" + ".IPerson")) {
                        iPersonAdapter = new IPersonAdapter(com.szicod.mylibrary.IPerson.Stub.asInterface(service));
                        logger.info("Connected to new service version");
                        return true;
                    }
                    
                } catch (Exception e) {
                    // A RemoteException from a binder that has already died lands here and also
                    // yields false.
                    logger.error("Failed to connect service", e);
                }
                
                return false;
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (SedService.class) {
                    // Clearing the adapter makes print report FAULT and lets a later bindService
                    // call bind again.
                    iPersonAdapter = null;
                }
                notifyDriverStatus(DriverStatus.DISCONNECT);
            }
            
            @Override
            public void onBindingDied(ComponentName name) {
                // A dead binding is handled like a disconnect; isBound stays true, so
                // unbindService still runs on release.
                synchronized (SedService.class) {
                    iPersonAdapter = null;
                }
                notifyDriverStatus(DriverStatus.DISCONNECT);
            }
        };
    }

 private static void bindService() {

  try {
   // Already connected, so no rebind; a bind that is still pending with no adapter yet does get
   // issued again.
   if (iPersonAdapter!=null){
    return;
   }

   // The OR keeps isBound true when an earlier bind succeeded and this call returns false.
   isBound = AndroidEnvironment.CONTEXT.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE) || isBound;

  } catch (Exception e) {
   // Exceptions such as a SecurityException are only logged, and isBound keeps its previous value.
   logger.error( "bindService() -> exception", e);
  }
 }
    
    static synchronized void release() {
        // On unsupported devices both release and connect do nothing.
        if (!isAvailable()) {
            return;
        }
        
        // Listeners are dropped before unbinding, so none of them is notified during teardown.
        statusListeners.clear();
        unbindService();
    }
    
    static synchronized void connect() {
        if (!isAvailable()) {
            return;
        }
        
        bindService();
    }
    
    public static void initPrinter(final OnInitPrinterListener listener) {
        if (listener == null) {
            return;
        }
        
        try {
            // Not connected yet: start an asynchronous bind and report false now; the connection
            // shows up only on a later call or through the status listeners.
            if (iPersonAdapter == null) {
                bindService();
                listener.onInit(false);
                return;
            }
            
            listener.onInit(true);
            
        } catch (Exception e) {
            logger.error( "initPrinter() -> exception", e);
            listener.onInit(false);
        }
    }
    
    public static boolean isAvailable() {
        
        // Requires both the service declared by the package and a Build.MODEL equal to one of two
        // exact strings.
        if (!PlatformUtils.hasService(AndroidEnvironment.CONTEXT, PACKAGE_NAME, SERVICE_NAME)) {
            return false;
        }
        
        String model = Build.MODEL;
        return StringUtil.equalsNullSafe(model, "SED300") || StringUtil.equalsNullSafe(model, "TKS");
    }
    
    private static void notifyDriverStatus(DriverStatus status) {
        for (OnPrinterStatusListener it : statusListeners) {
            it.onStatusChanged(status);
        }
    }
    
    public static PaperWidth getPaperWidth() {
        // Fixed at 58 mm for every model.
        return PaperWidth.WIDTH_58MM;
    }
    
    static synchronized void print(byte[] data, AsyncTransmitter.OnJobStatusListener listener) {
        logger.debug( "print() -> start -> data.length:{} -> listener:{}", data.length, listener);
        
        if (listener == null) {
            return;
        }
        
        try {
            // A local copy makes the null check and the remote call use the same adapter.
            IPersonAdapter service = iPersonAdapter;
            if (service == null) {
                listener.onJobStatus(JobStatus.FAULT);
                return;
            }
            
            // A false result from the remote call and any exception both map to FAULT.
            listener.onJobStatus(service.printData(data) ? JobStatus.DONE : JobStatus.FAULT);
            
        } catch (Exception e) {
            logger.error( "print() -> exception", e);
            listener.onJobStatus(JobStatus.FAULT);
        }
    }

    private static void unbindService() {
        // Only a bind that succeeded is undone, since Context.unbindService throws
        // IllegalArgumentException for a connection that is not registered.
        if (!isBound) {
            return;
        }

        AndroidEnvironment.CONTEXT.unbindService(serviceConnection);
        // Also asks the system to stop the service named by the intent.
        AndroidEnvironment.CONTEXT.stopService(serviceIntent);
        // Cleared here because Android does not call onServiceDisconnected for an unbind this side
        // requested.
        iPersonAdapter = null;
        isBound = false;
    }
    
    static boolean isConnected() {
        return iPersonAdapter != null;
    }
    
    static void addListener(OnPrinterStatusListener listener) {
        if (listener == null) {
            return;
        }
        statusListeners.add(listener);
    }
    
    static void removeListener(OnPrinterStatusListener listener) {
        if (listener == null) {
            return;
        }
        statusListeners.remove(listener);
    }
    
    interface OnInitPrinterListener {
        
        /**
         * Receives true only when an adapter was already attached at the time of the call.
         */
        void onInit(boolean isOk);
    }
    
    /**
     * Wraps whichever generated interface matched the descriptor; when built by connectBinder,
     * exactly one of the two fields is non-null.
     */
    public static class IPersonAdapter {
        private IPerson oldService;
        
        private com.szicod.mylibrary.IPerson newService;
        
        IPersonAdapter(IPerson oldService) {
            this.oldService = oldService;
            newService = null;
        }
        
        IPersonAdapter(com.szicod.mylibrary.IPerson newService) {
            oldService = null;
            this.newService = newService;
        }
        
        /**
         * Both interfaces expose addPrintList with the same signature; with neither set it throws
         * IllegalStateException, which print turns into FAULT.
         */
        boolean printData(byte[] data) throws RemoteException {
            if (oldService != null) {
                return oldService.addPrintList(data);
                
            } else if (newService != null) {
                return newService.addPrintList(data);
                
            } else {
                throw new IllegalStateException("No available service");
            }
        }
    }
    
    interface OnPrinterStatusListener {
        void onStatusChanged(DriverStatus status);
    }
    
}
