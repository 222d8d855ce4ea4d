/*
 * Contract between Scanner and the platform scanners. It starts and stops scans keyed by a
 * ScanSetting and a tag, reports whether a tag is scanning, and exposes recent scan start times
 * for frequency checks. The tagless overloads are deprecated.
 */
package com.android.scancenter.scan.api;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;

import java.util.List;

public interface ScannerApi {

    /**
     * 执行扫描。
     *
     * @param setting Scanner配置
     */
    @Deprecated
    boolean startScan(ScanSetting setting, BleScanCallback callBack);

    /**
     * 执行扫描。
     *
     * @param setting Scanner配置
     * @param tag     指定接口业务tag
     */
    boolean startScan(ScanSetting setting, @NonNull String tag, BleScanCallback callBack);

    /**
     * 终止扫描。
     * 多个调用者酌情使用，不要轻易使用。
     */
    @Deprecated
    @MainThread
    void stopScan(ScanSetting setting);

    /**
     * 终止扫描。
     * 指定终止的扫描Tag
     */
    @MainThread
    void stopScan(ScanSetting setting, String tag);

    /**
     * 根据Tag终止所有的扫描
     */
    void stopScanByTag(@NonNull String tag);

    /**
     * 是否已开启扫描。
     */
    boolean isScanning(@NonNull String tag);

    /**
     * 获取扫描时间戳，用于扫描频率的控制
     */
    List<Long> getScanTimestamps();
}
