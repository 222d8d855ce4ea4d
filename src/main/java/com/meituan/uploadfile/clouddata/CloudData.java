/*
 * Holds one process-wide log-upload configuration, created lazily through a nested holder class
 * and replaced as a whole from a JSON string. Readers call getInstance().getConfig() and see the
 * LogConfig field defaults until updateConfig swaps in a parsed object.
 */
package com.meituan.uploadfile.clouddata;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CloudData {
    /**
     * Starts with the LogConfig field defaults, so getConfig has an object to return before the
     * first update.
     */
    private LogConfig config = new LogConfig();

    public static CloudData getInstance() {
        return Holder.INSTANCE;
    }

    public LogConfig getConfig() {
        return config;
    }

    public void updateConfig(String value) {
        // Builds a fresh object instead of patching the old one; because LogConfig has a
        // no-argument constructor, Gson keeps the field defaults (e.g. totalSize 1024, maxLogDay
        // 7) for keys absent from the JSON, and malformed JSON throws before the assignment,
        // leaving the previous config in place.
        config = new Gson().fromJson(value, CloudData.LogConfig.class);
    }

    private static class Holder {
        public static final CloudData INSTANCE = new CloudData();
    }

    public static class LogConfig {
        @SerializedName("isUpload")
        public boolean upload;

        @SerializedName("isUploadAllFile")
        public boolean uploadAllFile;

        @SerializedName("cancelUploadFileController")
        public boolean cancelUploadFileController;

        @SerializedName("totalSize")
        public long totalSize = 1024;

        @SerializedName("isbabelopen")
        public boolean babelOpen = true;

        @SerializedName("s3errortimes")
        public int s3ErrorTimes = 30;

        @SerializedName("s3errorgaptime")
        public int s3ErrorGapTime = 20;

        @SerializedName("maxLogDay")
        public int maxLogDay = 7;

        /**
         * Turns the timed log cleaning off.
         */
        @SerializedName("cleanDisabled")
        public boolean cleanDisabled;
    }
}
