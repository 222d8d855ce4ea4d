/*
 * Blocks a scan when system location services are off, unless the setting's scan mode is 2, which
 * skips the check; otherwise it returns the next interceptor's result.
 */
package com.android.scancenter.scan.chain;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.exception.BleGPSDisableError;
import com.android.scancenter.scan.util.ContextUtils;

/**
 * GPS位置服务检查拦截器
 * 负责检查设备的GPS定位服务是否开启，确保蓝牙扫描可以正常工作。
 * 此拦截器验证系统级定位开关状态，并在检测到定位服务未开启时返回错误。
 */
public class BleGPSEnableInterceptor implements ScanPreInterceptor {

    @Override
    public boolean intercept(@NonNull Chain chain) {
        // 扫描模式为2时不检查定位服务
        if (chain.getSetting().getScanMode() != 2 && !ContextUtils.isLocationEnabled(chain.getContext())) {
            chain.getCallback().onStart(false);
            chain.getCallback().onScanError(new BleGPSDisableError());
            return false;
        }

        return chain.proceed();
    }
}
