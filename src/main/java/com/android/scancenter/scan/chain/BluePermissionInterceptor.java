/*
 * Requires both the BlueTooth and BlueTooth.admin permission checks, made with the chain's context
 * and token, to pass before the chain continues; if either fails, the callback gets onStart(false)
 * and a permission error.
 */
package com.android.scancenter.scan.chain;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.exception.BlePermissionException;
import com.android.scancenter.scan.util.ContextUtils;

/**
 * 蓝牙权限检查拦截器
 * 负责检查应用是否拥有启动BLE扫描所需的蓝牙基础权限和管理权限。
 * 如果蓝牙相关权限未授予，会阻止扫描操作的进行并返回权限错误。
 */
public class BluePermissionInterceptor implements ScanPreInterceptor {

    /**
     * 检查当前应用是否拥有必要的蓝牙权限
     * @param chain 拦截器处理链
     * @return 拥有所有必要权限返回true
     */
    private boolean hasBluetoothPermissions(@NonNull Chain chain) {
        return ContextUtils.checkPermission(chain.getContext(), chain.getToken(), "BlueTooth") &&
                ContextUtils.checkPermission(chain.getContext(), chain.getToken(), "BlueTooth.admin");
    }

    /**
     * 执行权限检查逻辑
     * @param chain 拦截器处理链
     * @return 权限齐全返回true并继续扫描，权限不足返回false
     */
    @Override
    @SuppressLint("UseCheckPermission")
    public boolean intercept(@NonNull Chain chain) {
        // When permissions pass, the rest of the chain runs but its result is not passed back;
        // this method returns true either way.
        if (hasBluetoothPermissions(chain)) {
            chain.proceed();
            return true;
        }

        chain.getCallback().onStart(false);
        chain.getCallback().onScanError(new BlePermissionException());
        return false;
    }
}
