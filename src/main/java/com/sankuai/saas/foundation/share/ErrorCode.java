/*
 * Negative int codes passed to OnShareListener.onShareFailed: one each for bad parameters, image
 * download, sending the share, and the app not being installed.
 */
package com.sankuai.saas.foundation.share;

public class ErrorCode {
    /**
     * 参数非法
     */
    public static final int ERROR_CODE_INVALID_PARAMS = -1000;

    /**
     * 图片下载失败
     */
    public static final int ERROR_CODE_DOWNLOAD_IMAGE_FAIL = -2000;

    /**
     * 分享失败
     */
    public static final int ERROR_CODE_SHARE_FAIL = -3000;

    /**
     * 未安装企业微信App
     */
    public static final int ERROR_CODE_WX_WORK_NOT_INSTALLED = -4000;
}
