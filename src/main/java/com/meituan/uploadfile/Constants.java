/*
 * String keys under which the upload log config and its start and end times are stored.
 */
package com.meituan.uploadfile;

public class Constants {
    public static final String LOG_CONFIG_KEY = "upload_log_config";
    public static final String LOG_START_TIME_KEY = "upload_log_start_time";
    public static final String LOG_END_TIME_KEY = "upload_log_end_time";
}
