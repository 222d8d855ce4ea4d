package com.sankuai.saas.foundation.media.listener;

/**
 * Callbacks for one image: base64 encoding, upload progress, the uploaded address, or an error
 * code and message.
 */
public interface OnTakeImageListener {

    /**
     * 图片编码为base64成功
     *
     * @param base64String base64字符串
     */
    void onBase64Encode(String base64String);

    /**
     * 图片上传
     * @param progress  进度值
     */
    void onUpload(double progress);

    /**
     * 图片上传成功
     *
     * @param remoteUrl 上传的图片地址
     */
    void onUploadCompleted(String remoteUrl);

    /**
     * 图片相关错误
     */
    void onError(int errCode, String errMsg);

}
