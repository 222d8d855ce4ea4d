package com.android.scancenter.scan.chain;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;

/**
 * 蓝牙扫描拦截器接口
 * 定义了扫描前置检查的规范，实现责任链模式处理扫描前的各类检查。
 */

public interface ScanPreInterceptor {
    /**
     * 拦截处理链接口
     * 允许拦截器获取当前上下文信息并决定是否继续处理链
     */
    interface Chain {
        /**
         * 继续执行处理链中的下一个拦截器
         * @return 如果所有拦截器都通过则返回true
         */
        boolean proceed();

        /**
         * 获取当前执行上下文
         * @return 应用上下文环境
         */
        @NonNull
        Context getContext();

        /**
         * 获取扫描回调接口
         * @return 扫描回调监听器
         */
        BleScanCallback getCallback();

        /**
         * 获取蓝牙适配器
         * @return MtBluetoothAdapter 实例，如果获取失败返回null
         */
        @Nullable
        MtBluetoothAdapter getAdapter();

        /**
         * 获取扫描设置
         * @return 当前扫描操作的设置参数
         */
        ScanSetting getSetting();

        /**
         * Carried unchanged to every step. Interceptors pass it to permission checks, adapter
         * creation and the scanner, and the interval interceptor also stores it on the scan
         * setting.
         */
        String getToken();
    }

    /**
     * 执行拦截处理
     * @param chain 拦截器链
     * @return 如果拦截器允许继续执行返回true，否则返回false
     */
    boolean intercept(@NonNull Chain chain);
}
