package com.meituan.mtwebkit.internal.preload;

/**
 * Description:
 * MTWebView预加载过程接口，用于接收预加载过程信息 <br/>
 */
public abstract class IMTWebViewPreloadListener {

    /**
     * 预加载完成回调
     * @param stage 预加载阶段
     */
    public void onPreloadComplete(int stage) {

    }

    /**
     * 本地包不存在时回调
     */
    public void onLocalPackageAbsent() {

    }
}
