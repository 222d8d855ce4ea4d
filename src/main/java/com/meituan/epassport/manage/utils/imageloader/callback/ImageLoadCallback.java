/*
 * Receives the load outcome together with the model that was requested.
 */
package com.meituan.epassport.manage.utils.imageloader.callback;

/**
 * 图片加载监听
 */
public interface ImageLoadCallback {
    void onSuccess(Object model,Object resource);
    void onFailed(Object model,Exception ex);
}
