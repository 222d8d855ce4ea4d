/*
 * Stops the scan when no adapter can be obtained, reported as a privacy error, or when the adapter
 * is not enabled, reported as a disable error; otherwise it continues the chain and returns its
 * result.
 */
package com.android.scancenter.scan.chain;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.exception.BlePrivacyException;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;

/**
 * 蓝牙适配器可用性拦截器
 * 负责检查设备的蓝牙适配器是否处于可用状态，包括蓝牙开关是否开启。
 * 在开始BLE扫描前验证蓝牙硬件状态，如果蓝牙关闭或不可用，
 * 将阻止扫描操作的进行并返回相应的错误信息。
 */
public class BlueToolsAdapterInterceptor implements ScanPreInterceptor {
    /**
     * 执行蓝牙适配器状态检查
     * @param chain 拦截器处理链
     * @return 检查通过返回true，否则返回false
     */

    @Override
    public boolean intercept(@NonNull Chain chain) {
        // With ScanPreCheckChain, getAdapter builds a new adapter on each call unless one is
        // cached, so it is read once here and reused for the enabled check.
        MtBluetoothAdapter adapter = chain.getAdapter();
        if (adapter == null) {
            chain.getCallback().onStart(false);
            chain.getCallback().onScanError(new BlePrivacyException());
            return false;
        }

        if (!adapter.isEnabled()) {
            chain.getCallback().onStart(false);
            chain.getCallback().onScanError(new BleDisableScanError(false, null));
            return false;
        }

        return chain.proceed();
    }
}
