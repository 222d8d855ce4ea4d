/*
 * Options for an image capture task: whether to upload the photo and, if so, the endpoint and
 * disposition.
 */
package com.sankuai.saas.foundation.media.parameter;

public class TakeImageParameter {

    /**
     * Shared default instance whose upload is false, so a task using it returns Base64 instead of
     * uploading.
     */
    public static TakeImageParameter DEFAULT_PARAMETER = new TakeImageParameter();

    static {
        DEFAULT_PARAMETER.upload = false;
    }

    /**
     * 是否上传并获取链接
     */
    public boolean upload;

    /**
     * 服务器接口
     */
    public String url;

    /**
     * 传递给服务器接口的disposition参数
     */
    public String disposition;
}
