/*
 * Holds two shared string keys so picker components use identical key names.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

public class Constant {

    public static String originImageKey = "isOriginImage";
    public static String showPreviewKey = "isShowPreview";
}
