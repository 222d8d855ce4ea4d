package com.sankuai.saas.foundation.media.listener;

import android.graphics.Bitmap;

/**
 * 加载结果监听器
 *
 */
public interface OnImageLoadListener {

    /**
     * 成功返回图片对象
     *
     * @param bitmap
     */
    void onBitmapLoaded(Bitmap bitmap);

    /**
     * 失败回调
     *
     * @param errCode
     * @param errMsg
     */
    void onBitmapLoadFailed(int errCode, String errMsg);

}
