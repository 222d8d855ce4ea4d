/*
 * Shared constants: the log scene name and the speech SDK app id. The app id is a mutable static,
 * not a final one.
 */
package com.sankuai.saas.foundation.xunfei.util;

public class Constants {

    public static final String LOG_SCENE = "xunfei";

    public static String APP_ID = "YOUR_XUNFEI_APP_ID";
}
