/*
 * Runs each scan request through a fixed chain of pre-check interceptors, and forwards stop and
 * status queries straight to the underlying ScannerApi. Every startScan builds a fresh
 * ScanPreCheckChain at index 0 over the same interceptor list, after wrapping the caller's
 * callback in a statistics callback. The interceptor list is created once per Scanner, and only
 * its last interceptor receives the api.
 */
package com.android.scancenter.scan;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.android.scancenter.ScannerCenter;
import com.android.scancenter.scan.api.ScannerApi;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.chain.BatchScanSettingInterceptor;
import com.android.scancenter.scan.chain.BleGPSEnableInterceptor;
import com.android.scancenter.scan.chain.BleScanIntervalCheckInterceptor;
import com.android.scancenter.scan.chain.BluePermissionInterceptor;
import com.android.scancenter.scan.chain.BlueToolsAdapterInterceptor;
import com.android.scancenter.scan.chain.LocationPermissionInterceptor;
import com.android.scancenter.scan.chain.ScanPreCheckChain;
import com.android.scancenter.scan.chain.ScanPreInterceptor;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.AbsStatisticsCallBack;
import com.android.scancenter.scan.statistics.DefaultStatisticsCallBackFactory;
import com.android.scancenter.scan.statistics.IStatisticsCallBackFactory;

import java.util.Arrays;
import java.util.List;

/**
 * 流程调用图
 *<p>
 * Scanner.startScan
 *     |
 *  ScanPreCheckChain
 *         |
 *  -BluePermissionInterceptor
 *         |
 *  -BlueToolsAdapterInterceptor
 *         |
 *  -LocationPermissionInterceptor
 *         |
 *  -BleGPSEnableInterceptor
 *         |
 *  -BatchScanSettingInterceptor
 *         |
 *  -BleScanIntervalCheckInterceptor
 */
public class Scanner {
    public static final String DEFAULT_TAG = "lib-blescan";
    /**
     * Fallback used whenever ScannerCenter has no statistics factory set.
     */
    private final IStatisticsCallBackFactory statisticsFactory = new DefaultStatisticsCallBackFactory();

    private final ScannerApi api;
    private final List<ScanPreInterceptor> interceptors;

    public Scanner(ScannerApi api) {
        this.api = api;
        // Arrays.asList gives a fixed-size list in the order drawn above. The same list and
        // interceptor instances are handed to every chain, so they are shared across requests.
        this.interceptors = Arrays.asList(
                new BluePermissionInterceptor(),
                new BlueToolsAdapterInterceptor(),
                new LocationPermissionInterceptor(),
                new BleGPSEnableInterceptor(),
                new BatchScanSettingInterceptor(),
                new BleScanIntervalCheckInterceptor(api)
        );
    }

    /**
     * The global factory is looked up on every start, so a factory set through ScannerCenter
     * affects only scans started afterwards. Either way the statistics callback is created from
     * setting.getTag(), not from the tag argument of startScan.
     */
    private AbsStatisticsCallBack createStatisticsCallBack(ScanSetting setting, BleScanCallback scanCallback) {
        IStatisticsCallBackFactory factory = ScannerCenter.getStatisticsFactory();
        return factory == null ?
                statisticsFactory.createCallBack(setting.getTag(), scanCallback) :
                factory.createCallBack(setting.getTag(), scanCallback);
    }

    public boolean isScanning(@NonNull String tag) {
        return api.isScanning(tag);
    }

    @MainThread
    @Deprecated
    public void startScan(@NonNull Context context, ScanSetting setting, BleScanCallback callBack) {
        startScan(context, setting, callBack, DEFAULT_TAG);
    }

    @MainThread
    public void startScan(@NonNull Context context, ScanSetting setting, BleScanCallback callBack, String tag) {
        // A new chain is built per request and not kept after proceed, and starting at index 0
        // means each request meets the full interceptor list.
        new ScanPreCheckChain(0, interceptors, context,
                createStatisticsCallBack(setting, callBack),
                setting, tag).proceed();
    }

    @MainThread
    @Deprecated
    public void stopScan(ScanSetting setting) {
        // Stop calls skip the interceptor chain entirely and go straight to the api.
        api.stopScan(setting, DEFAULT_TAG);
    }

    @MainThread
    public void stopScan(ScanSetting setting, String tag) {
        api.stopScan(setting, tag);
    }

    @MainThread
    public void stopScanByTag(String tag) {
        api.stopScanByTag(tag);
    }
}
