/*
 * Holds the result codes; VideoLoader reports failures with CODE_FAILURE.
 */
package com.sankuai.xm.video;

/**
 * 小视频上传结果码
 */
public class VideoRes {
    public static final int CODE_SUCCESS = 0;   // 成功
    public static final int CODE_FAILURE = 1;   // 失败
}
