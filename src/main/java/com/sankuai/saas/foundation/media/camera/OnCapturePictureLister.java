package com.sankuai.saas.foundation.media.camera;

/**
 * 图片截取回调
 *
 */
public interface OnCapturePictureLister {

    /**
     * 开始截取
     */
    void onStart();

    /**
     * 截取完成
     *
     * @param isSuc 截取结果
     */
    void onResult(boolean isSuc);

    /**
     * 取消截取
     */
    void onCancel();
}
