/*
 * Holds the media log scene string as a shared public constant.
 */
package com.sankuai.saas.foundation.media.utils;

public class Constants {

    public static final String LOG_SCENE = "media";

}
