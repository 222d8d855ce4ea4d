/*
 * Body of the scan call, filled through setters only. It has no getters, so its fields are read
 * only by whatever serializes it, and @Keep stops the shrinker from removing or renaming them.
 */
package com.meituan.android.edfu.mbar.netservice.bean;

import androidx.annotation.Keep;

/**
 * One image sent to the scan service, Base64 content and the caller's ids.
 */
@Keep
public class ImageScanRequest {
    /**
     * The image is a nested object holding its content, not a plain string on the request.
     */
    private Image image;
    private String projectId;
    private String groupId;
    private String clientId;
    private String channel;
    private String extra;
    private String traceId;

    public void setImage(Image image) {
        this.image = image;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Keep
    public static class Image {
        private String content;

        public void setContent(String content) {
            this.content = content;
        }
    }

    @Keep
    public static class Extra {
        private String scene;

        public void setScene(String scene) {
            this.scene = scene;
        }
    }
}
