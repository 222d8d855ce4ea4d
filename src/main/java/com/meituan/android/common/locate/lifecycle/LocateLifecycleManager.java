/*
 * Tracks whether the app is in the background, and starts or stops BLE scanning and beacon
 * transmission as the app moves between foreground and background. registerCallback hooks two
 * AppBus listeners, once. Each listener updates the shared static flag that isBackground reads.
 * Then, only in the main process and with a context available, it posts the BLE and transmitter
 * work to FakeMainThread.
 */
package com.meituan.android.common.locate.lifecycle;

import com.meituan.android.common.locate.altbeacon.beacon.TransmitterManagerImp;
import com.meituan.android.common.locate.altbeacon.beacon.config.AltBeaconConfig;
import com.meituan.android.common.locate.altbeacon.beacon.util.AltBeaconConstant;
import com.meituan.android.common.locate.provider.BLEInfoProvider;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.metricx.helpers.AppBus;

public class LocateLifecycleManager {

    /**
     * Static and false until the first background event, so isBackground reports foreground before
     * any callback has fired.
     */
    private static boolean sBackground = false;

    private LocateLifecycleManager() {
    }

    /**
     * The instance is created when getInstance first loads this holder class, and class
     * initialization makes that creation happen once.
     */
    private static class Holder {
        private static final LocateLifecycleManager INSTANCE = new LocateLifecycleManager();
    }

    public static LocateLifecycleManager getInstance() {
        return Holder.INSTANCE;
    }

    private boolean initialized = false;

    public void registerCallback() {
        // The flag is set before registering, so later calls return here and the listeners are
        // never added twice.
        if (initialized) {
            return;
        }

        initialized = true;

        AppBus.getInstance().registerForegroundListener(new AppBus.OnForegroundListener() {
            @Override
            public void onForeground() {
                // The flag is updated before the context and process checks, so it stays current
                // even when the BLE work is skipped.
                sBackground = false;
                if(ContextProvider.getContext() == null) {
                    return;
                }
                if (!ProcessInfoProvider.getInstance(ContextProvider.getContext())
                        .isInMainProcess()) {
                    return;
                }
                FakeMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The context is checked again because this runnable is posted to
                        // FakeMainThread and may run after the outer check.
                        if (ContextProvider.getContext() == null){
                            return;
                        }
                        LogUtils.d("Beacon applicationEnterForeground");
                        BLEInfoProvider.getInstance(ContextProvider.getContext()).start();
                        TransmitterManagerImp.getInstance().startTransmitter(AltBeaconConstant.ENTRANCE_ENTER_FORCE);
                    }
                });

            }
        });

        AppBus.getInstance().registerBackgroundListener(new AppBus.OnBackgroundListener() {
            @Override
            public void onBackground() {
                sBackground = true;
                if((ContextProvider.getContext()) == null) {
                    return;
                }
                if (!ProcessInfoProvider.getInstance(ContextProvider.getContext())
                        .isInMainProcess()) {
                    return;
                }
                FakeMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the BLE stop needs the context; the transmitter check below runs
                        // even when the context is null.
                        if (ContextProvider.getContext() != null) {
                            LogUtils.d("Beacon applicationEnterBackground");
                            BLEInfoProvider.getInstance(ContextProvider.getContext()).stop();
                        }
                        // The transmitter keeps running in the background when the config's
                        // isBackGroundTransmitter is true.
                        if (!AltBeaconConfig.getInstance().isBackGroundTransmitter) {
                            TransmitterManagerImp.getInstance().stopTransmitter(AltBeaconConstant.EXIT_ENTRANCE_BG);
                        }
                    }
                });
            }
        });
    }

    public boolean isBackground() {
        return sBackground;
    }

}
