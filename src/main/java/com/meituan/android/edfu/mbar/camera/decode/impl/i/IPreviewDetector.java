package com.meituan.android.edfu.mbar.camera.decode.impl.i;

import com.meituan.android.edfu.mbar.camera.decode.impl.ScanFrameRequest;

/**
 * 相机预览帧的扫描
 */
public interface IPreviewDetector {
    /**
     * 启动
     */
    void start();

    /**
     * 扫描指定帧数据
     */
    void detectFrame(ScanFrameRequest scanFrameRequest);

    /**
     * 停止
     */
    void stop();

    /**
     * 释放资源
     */
    void release();
}
