/*
 * Contract for scanning on PDA devices. startScan is a one-off scan with a callback, while
 * startScanSequential returns an int token that is later handed to stopScanSequential to end that
 * scan.
 */
package com.sankuai.saas.foundation.scancode;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.framework.service.annotation.DefBoolean;
import com.sankuai.saas.framework.service.annotation.DefInt;

/**
 * PDA 扫码服务
 */
public interface PDAScanCodeService {
    String PDA_SCAN_INIT_TASK = "PDA_SCAN_INIT_TASK";
    int INVALID_TOKEN = -1;

    /**
     * 是否是PDA设备
     */
    @DefBoolean
    boolean isPDA();

    /**
     * 初始化
     */
    @DefBoolean
    boolean initSetting();

    /**
     * 重置设置
     */
    @DefBoolean
    boolean restoreSetting();

    /**
     * 开始PDA扫码
     *
     * @param callback 扫码回调
     */
    void startScan(@NonNull PDAScanCallback callback);


    /**
     * 开始PDA扫码
     *
     * @param callback 扫码回调
     */
    @DefInt(-1)
    int startScanSequential(@NonNull PDAScanCallback callback);


    /**
     * 停止PDA扫码
     */
    void stopScanSequential(int token);
}
