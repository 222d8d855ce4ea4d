/*
 * Static entry point that hands every scan call to one shared Scanner, created on first use from
 * BaseApiScanner's default implementation. Start and stop calls carry a tag that selects the
 * Bluetooth adapter and groups scans, and the deprecated overloads fill in Scanner.DEFAULT_TAG.
 * Scanner reads the statistics factory stored here each time a scan starts, so the factory should
 * be set before scanning.
 */
package com.android.scancenter;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.IStatisticsCallBackFactory;

/**
 * 蓝牙扫描器。
 * 需要提供scanner的关键信息:{@link com.android.scancenter.scan.setting.ScanSetting}
 */
public class ScannerCenter {
    /**
     * Optional; while null, Scanner falls back to its own default statistics factory.
     */
    @Nullable
    private static IStatisticsCallBackFactory statisticsFactory;

    /**
     * 获取scanner单实例
     */
    private static class Holder {
        /**
         * Built during Holder's class initialization, which the JVM runs once on first access. The
         * scanner and its worker thread therefore come into being only at the first scan, stop or
         * isScanning call; the statistics getter and setter do not trigger it.
         */
        static final Scanner scanner = BaseApiScanner.createDefaultScanner().buildScanner();
    }

    @Nullable
    public static IStatisticsCallBackFactory getStatisticsFactory() {
        return statisticsFactory;
    }

    public static boolean isScanning(@NonNull String tag) {
        return Holder.scanner.isScanning(tag);
    }

    @MainThread
    public static void setStatisticsFactory(IStatisticsCallBackFactory factory) {
        ScannerCenter.statisticsFactory = factory;
    }

    /**
     * 执行BLE扫描
     *
     * @param context  Context
     * @param setting  扫描器配置{@link ScanSetting}。
     * @param callBack {@link BleScanCallback}
     */
    @MainThread
    @Deprecated
    public static void startScan(@NonNull Context context, ScanSetting setting, BleScanCallback callBack) {
        // Same as the tagged overload called with Scanner.DEFAULT_TAG.
        Holder.scanner.startScan(context, setting, callBack, Scanner.DEFAULT_TAG);
    }

    /**
     * 执行BLE扫描
     *
     * @param context  Context
     * @param setting  扫描器配置{@link ScanSetting}。
     * @param callBack {@link BleScanCallback}
     * @param tag      用于生成指定的MtBluetoothAdapter。
     */
    @MainThread
    public static void startScan(@NonNull Context context, ScanSetting setting, BleScanCallback callBack, @NonNull String tag) {
        Holder.scanner.startScan(context, setting, callBack, tag);
    }

    /**
     * 终止指定扫描配置的扫描
     *
     * @param setting 扫描器配置{@link ScanSetting}。
     */
    @MainThread
    @Deprecated
    public static void stopScan(ScanSetting setting) {
        // Targets the setting registered under the default tag.
        stopScan(setting, Scanner.DEFAULT_TAG);
    }

    /**
     * 终止指定扫描配置的扫描
     *
     * @param setting 扫描器配置{@link ScanSetting}。
     */
    @MainThread
    public static void stopScan(ScanSetting setting, String tag) {
        Holder.scanner.stopScan(setting, tag);
    }

    /**
     * 根据tag终止所有的扫描
     */
    @MainThread
    public static void stopScanByTag(String tag) {
        // Stops every scan found under the tag, not just one setting.
        Holder.scanner.stopScanByTag(tag);
    }

}
