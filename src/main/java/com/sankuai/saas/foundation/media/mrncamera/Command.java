/*
 * Source-retained int codes for commands sent to the camera view: start preview 0, stop preview 1,
 * take photo 2, toggle flash 3, switch camera 4.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Command {
    /**
     * 开启MRNCameraView预览
     */
    public static final int START_PREVIEW = 0;
    /**
     * 关闭MRNCameraView预览
     */
    public static final int STOP_PREVIEW = 1;
    /**
     * 拍照
     */
    public static final int TAKE_PHOTO = 2;
    /**
     * 切换闪光灯
     */
    public static final int TOGGLE_FLASH_LIGHT = 3;
    /**
     * 切换摄像头
     */
    public static final int TOGGLE_FRONT_CAMERA = 4;
}
