/*
 * Lists the integer command ids that MRNScannerReactManager maps to JavaScript command names and
 * matches in receiveCommand, so each value from 0 to 4 must stay distinct.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
/**
 * 指令
 */
public @interface Command {

    /**
     * 启动预览
     */
    public static final int START_PREVIEW = 0;

    /**
     * 结束预览
     */
    public static final int STOP_PREVIEW = 1;

    /**
     * 启动扫码
     */
    public static final int START_DECODE = 2;

    /**
     * 停止扫码
     */
    public static final int STOP_DECODE = 3;

    /**
     * 切换闪光灯模式
     */
    public static final int TOGGLE_FLASH_LIGHT = 4;
}
