/*
 * Shared constant values: the camera privacy token, plus the log scene and module names.
 */
package com.sankuai.saas.foundation.scancode.util;

public class Constants {

    public static final String CAMERA_PRIVACY_TOKEN = "<camera-privacy-token>";

    public static final String LOG_SCENE = "scancode";
    public static final String LOG_MODULE = "scancode";
}
