/*
 * Holds the string keys shared by the push code. The first group names fields of the notification
 * JSON built in ParserUtils and query parameters read from push URLs. The last three stand apart
 * as separate keys.
 */
package com.sankuai.saas.biz.push.util;

public class Constants {

    public static final String OPERATION = "operation";
    public static final String MSG_ID = "msgId";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String URL = "url";
    public static final String CHANNEL = "channel";
    public static final String CHANNEL_ID = "channelId";
    public static final String CHANNEL_NAME = "channelName";
    public static final String ALERT = "alert";
    public static final String VIBRATE_PATTERN = "vibratePattern";
    public static final String LIGHT_COLOR = "lightColor";
    public static final String LIGHT_PATTERN = "lightPattern";
    public static final String DP_MSG_ID = "dpMsgId";
    public static final String SHARK = "shark";
    public static final String AUDIO = "audio";

    public static final String ALERT_REQUEST = "alert_request";
    public static final String ALERT_PLAY = "alert_play";
    public static final String PRINT_JOBID_BY_MD5 = "print_jobid_by_md5";

    /**
     * Throwing here means the class cannot be instantiated even through reflection. It only serves
     * its static fields.
     */
    private Constants() {
        throw new IllegalStateException("shouldn't init");
    }
}
