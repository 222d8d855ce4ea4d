/*
 * Describes a video or image source under the "videos" category. The path and audio flag are set
 * together by setSource, and the width and height together by setSize. VideoTrackSegment forwards
 * its own path, size and audio queries to this object.
 */
package com.dianping.video.template.model.material.core;

import com.dianping.video.template.model.TemplateCoreMaterial;

public class VideoMaterial extends TemplateCoreMaterial {
    private String path;
    /**
     * Width and height stay 0 until setSize is called; VideoTrackSegment.getHeight treats a
     * non-positive height as unset.
     */
    private int width;
    private int height;
    private boolean hasAudio;
    /**
     * 0 keeps the clip at its own length; other modes stretch or loop it to the segment.
     */
    private int durationMode;

    public void setSource(String path, boolean hasAudio) {
        this.path = path;
        this.hasAudio = hasAudio;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public VideoMaterial(String id) {
        super("videos", id);
    }

    public String getPath() {
        return path;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public int getDurationMode() {
        return durationMode;
    }
}
