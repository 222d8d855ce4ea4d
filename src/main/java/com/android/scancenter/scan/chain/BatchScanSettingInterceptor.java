/*
 * Checks batch scans before they start: only a setting with scan type 3 is tested, and every other
 * type goes straight to the next interceptor. A failed check calls onStart(false), then
 * onScanError, and returns false.
 */
package com.android.scancenter.scan.chain;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.exception.BleIllegalTypeError;
import com.android.scancenter.scan.exception.BlePrivacyException;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;

/**
 * 批量配置拦截器
 */
public class BatchScanSettingInterceptor implements ScanPreInterceptor {

    /**
     * A null adapter is reported as a privacy error before batching support is asked; hardware
     * batching support or a forced batch setting lets the chain continue and returns its result.
     */
    private boolean checkBatchScanSupported(Chain chain) {
        MtBluetoothAdapter adapter = chain.getAdapter();
        if (adapter == null) {
            chain.getCallback().onStart(false);
            chain.getCallback().onScanError(new BlePrivacyException());
            return false;
        }

        // 支持批量扫描 直接放行
        if (adapter.isOffloadedScanBatchingSupported()) {
            return chain.proceed();
        }


        // 如果不支持批量扫描 但是设置强制放行
        if (chain.getSetting().getBatchSetting().isForceEnabled()) {
            return chain.proceed();
        }

        chain.getCallback().onStart(false);
        chain.getCallback().onScanError(new BleIllegalTypeError("当前设备 不支持蓝牙批量扫描"));

        return false;

    }

    /**
     * 执行拦截处理
     *
     * @param chain 拦截器链
     * @return 是否允许继续执行
     */
    @Override
    public boolean intercept(@NonNull Chain chain) {
        // 扫描类型为3时表示批量扫描
        if (chain.getSetting().getScanType() == 3) {
            return checkBatchScanSupported(chain);
        }

        return chain.proceed();
    }
}
