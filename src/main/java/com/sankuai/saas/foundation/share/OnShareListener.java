/*
 * Callback that learns a share's outcome: success, or a failure code with a message.
 */
package com.sankuai.saas.foundation.share;

public interface OnShareListener {
    /**
     * 分享成功
     */
    void onShareSuccess();

    /**
     * 分享失败
     */
    void onShareFailed(int code, String message);
}
