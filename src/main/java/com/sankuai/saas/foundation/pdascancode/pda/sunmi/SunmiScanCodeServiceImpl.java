/*
 * Drives the built-in scanner of Sunmi handhelds through a bound remote scanner service, with a
 * broadcast receiver that picks up decoded results. An atomic state value tracks binding. The
 * first init registers the receiver and starts binding, and the service connection then records
 * success or failure and fires any scan still waiting. startScan and startScanSequential call init
 * before queuing callbacks, and results flow from the receiver into the base class callbacks. A
 * delayed task stops the scanner after each single scan, and deinit unregisters the receiver and
 * unbinds.
 */
package com.sankuai.saas.foundation.pdascancode.pda.sunmi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.pdascancode.pda.BasePDAScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.util.CommonUtils;
import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.IntentUtils;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sunmi.scanner.IScanInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class SunmiScanCodeServiceImpl extends BasePDAScanCodeServiceImpl {

    /**
     * Binding states held in stateRef; only INIT and BIND_FAIL let init bind again, so
     * DONT_SUPPORT and UNBINDING end binding for this instance.
     */
    private static final int INIT = 1;
    private static final int BINDING = 2;
    private static final int UNBINDING = 3;
    private static final int BIND_SUCCESS = 4;
    private static final int BIND_FAIL = 5;
    private static final int DONT_SUPPORT = 6;

    /**
     * This default is replaced by the remote config value on the first init, before the receiver
     * is registered, so the filter and the check in onReceive use the same string.
     */
    private String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    /**
     * Read and written from binder callbacks and from callers; the compare-and-set in deinit lets
     * only one caller unbind from a given state.
     */
    private final AtomicInteger stateRef = new AtomicInteger(INIT);
    private IScanInterface scanInterface;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanInterface = IScanInterface.Stub.asInterface(service);
            // A null interface counts as a failure, which lets the next init retry the bind.
            if (scanInterface == null) {
                stateRef.set(BIND_FAIL);
            } else {
                stateRef.set(BIND_SUCCESS);
                // A startScan issued while still binding found no interface, so the scan it asked
                // for is sent now if callbacks are waiting.
                if (callbacksIsNotEmpty()) {
                    scan();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stateRef.set(BIND_FAIL);
            // With the interface gone, scan and stop do nothing until init rebinds.
            scanInterface = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results are ignored while the app is in the background, so no callback fires for
            // them.
            if (TextUtils.equals(ACTION_DATA_CODE_RECEIVED,
                    intent.getAction()) &&
                    BundlePlatform.getService(AppEventService.class).isForeground()) {
                String result = IntentUtils.getStringExtra(intent, "data");
                // An empty or missing data extra is reported as a failed scan, not a success with
                // empty text.
                if (TextUtils.isEmpty(result)) {
                    onScanFailed();
                } else {
                    onScanSuccess(result, 0, IntentUtils.getStringExtra(intent, "codetype"));
                }
            }
        }
    };

    /**
     * Posted 5100 ms after startScan; halts the scanner and clears the pending callback in the
     * base class.
     */
    private final Runnable clearTimeOutCallback = () -> {
        stop();
        removeTimeOutCallback();
    };

    /**
     * Any failure, including a null interface, is reported and mapped to ScannerType.NONE (100).
     */
    private int getScannerType() {
        int result;
        try {
            result = scanInterface.getScannerModel();
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("model", Build.MODEL);
            CodeLogger.reportErrorWithDefaultTitle("pdascan", "getSunmiScannerType",
                    "result", map, e);
            result = ScannerType.NONE;
        }
        return result;
    }

    /**
     * Double-checked: the unlocked read skips the lock once bound or binding, and the state is
     * read again under the lock so two threads cannot both register the receiver or bind twice.
     */
    private void init() {
        int curState = stateRef.get();
        if (curState == INIT || curState == BIND_FAIL) {
            synchronized (this) {
                int latestState = stateRef.get();
                // Only the first call registers the receiver; a retry after BIND_FAIL only
                // rebinds, since the receiver stays registered.
                if (latestState == INIT) {
                    ACTION_DATA_CODE_RECEIVED = BundlePlatform.getService(HornService.class)
                            .getString("scan_sunmi_send_action", ACTION_DATA_CODE_RECEIVED);

                    SaContext.getContext().registerReceiver(receiver, new IntentFilter(ACTION_DATA_CODE_RECEIVED));
                }

                if (latestState == INIT || latestState == BIND_FAIL) {
                    // BINDING means the request went out, not that it connected; the outcome
                    // arrives later in the connection callbacks.
                    stateRef.set(startBind() ? BINDING : DONT_SUPPORT);
                }
            }
        }
    }

    /**
     * Does nothing until the service has connected; remote errors are reported together with the
     * scanner model.
     */
    private void scan() {
        try {
            if (scanInterface != null) {
                scanInterface.scan();
            }
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("model", Build.MODEL);
            map.put("scannerType", getScannerType());
            CodeLogger.reportErrorWithDefaultTitle("pdascan", "startSunmiScan",
                    "result", map, e);
        }
    }

    /**
     * Returns true whenever bindService does not throw; an exception is reported and yields false,
     * which init turns into DONT_SUPPORT.
     */
    private boolean startBind() {
        Intent intent = new Intent("com.sunmi.scanner.IScanInterface");
        intent.setPackage("com.sunmi.scanner");
        try {
            SaContext.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            return true;
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("model", Build.MODEL);
            CodeLogger.reportErrorWithDefaultTitle("pdascan", "bindScan4Sunmi",
                    "result", map, e);
            return false;
        }
    }

    private void stop() {
        try {
            if (scanInterface != null) {
                scanInterface.stop();
            }
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("model", Build.MODEL);
            map.put("scannerType", getScannerType());
            CodeLogger.reportErrorWithDefaultTitle("pdascan", "stopSunmiScan",
                    "result", map, e);
        }
    }

    @Override
    public void deinit() {
        super.deinit();
        MainHandlerSchedulers.removeCallbacks(clearTimeOutCallback);
        // Only the first init leaves INIT, and it registers the receiver while doing so, so any
        // other state means the receiver is registered.
        if (stateRef.get() != INIT) {
            SaContext.getContext().unregisterReceiver(receiver);
        }

        int bindState = stateRef.get();
        // DONT_SUPPORT never bound, so it is skipped; after this, the UNBINDING state stops later
        // init calls from registering or binding again.
        if ((bindState == BINDING || bindState == BIND_SUCCESS || bindState == BIND_FAIL)
                && stateRef.compareAndSet(bindState, UNBINDING)) {
            try {
                SaContext.getContext().unbindService(connection);
            } catch (Exception e) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("manufacturer", Build.MANUFACTURER);
                map.put("model", Build.MODEL);
                CodeLogger.reportErrorWithDefaultTitle("pdascan", "unbindScan4Sunmi",
                        "result", map, e);
            }
        }
    }

    @Override
    public boolean initSetting() {
        return true;
    }

    @Override
    public boolean restoreSetting() {
        // Nothing is restored for this scanner, so this reports false.
        return false;
    }

    @Override
    public boolean isPDA() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        String sunmiManufacturer = hornService.getString("scan_sunmi_manufacturer",
                "^(SUNMI)$");
        String sunmiModel2Security = hornService.getString("scan_sunmi_model_specific", "^(V2_PRO)$");
        String sunmiModelAmbiguous = hornService.getString("scan_sunmi_model_ambiguous", "^(L2|L2s_PRO|L2K)$");
        // Example: manufacturer SUNMI with model V2_PRO matches the default patterns and returns
        // true without touching the service; model L2 takes the next branch.
        if (CommonUtils.match(Build.MANUFACTURER, sunmiManufacturer)) {
            if (CommonUtils.match(Build.MODEL, sunmiModel2Security)) {
                return true;
            } else if (CommonUtils.match(Build.MODEL, sunmiModelAmbiguous) && scanInterface != null) {
                int scannerType = getScannerType();
                // scannerType not in the noneScannerTypeSet, return true
                return !CommonUtils.parseScannerTypes(hornService
                        .getString("scan_sunmi_none_scanner_types", null))
                        .contains(scannerType);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts binding early for ambiguous models only, so that isPDA can later query their scanner
     * model.
     */
    public void preInitInternal() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        String sunmiManufacturer = hornService.getString("scan_sunmi_manufacturer",
                "^(SUNMI)$");
        String sunmiModelAmbiguous = hornService.getString("scan_sunmi_model_ambiguous", "^(L2|L2s_PRO|L2K)$");
        if (CommonUtils.match(Build.MANUFACTURER, sunmiManufacturer) &&
                CommonUtils.match(Build.MODEL, sunmiModelAmbiguous)) {
            init();
        }
    }

    @Override
    public void startScan(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        addCallbacks(callback);
        // On the first call the interface is not bound yet, so this does nothing and
        // onServiceConnected issues the scan instead.
        scan();
        // Restarting the timer makes repeated calls extend the 5100 ms window from the latest one.
        MainHandlerSchedulers.removeCallbacks(clearTimeOutCallback);
        MainHandlerSchedulers.postDelayed(clearTimeOutCallback, 5100L);
    }

    @Override
    public int startScanSequential(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        // Only ensures binding and registers a sequential callback; no scan is triggered and no
        // timeout is set.
        return putSeqCallbacks(callback);
    }
}
