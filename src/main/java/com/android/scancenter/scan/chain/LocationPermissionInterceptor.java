/*
 * Continues the chain only when the location permission check for the chain's context and token
 * passes; otherwise it reports onStart(false) and a location permission error, then returns false.
 */
package com.android.scancenter.scan.chain;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.exception.BleLocationPermissionError;
import com.android.scancenter.scan.util.ContextUtils;

/**
 * 位置权限拦截器
 * 负责检查应用是否具备启动蓝牙扫描所需的位置权限。
 * 如果位置权限未授予，将阻止扫描操作的进行并返回权限错误。
 */
public class LocationPermissionInterceptor implements ScanPreInterceptor {

    /**
     * 检查当前应用是否拥有必要的定位权限
     * @param chain 拦截器处理链
     * @return 权限检查通过返回true，否则返回false
     */
    @Override
    public boolean intercept(@NonNull Chain chain) {
        if (ContextUtils.checkLocatePermission(chain.getContext(), chain.getToken())) {
            return chain.proceed();
        }

        chain.getCallback().onStart(false);
        chain.getCallback().onScanError(new BleLocationPermissionError());
        return false;
    }
}
