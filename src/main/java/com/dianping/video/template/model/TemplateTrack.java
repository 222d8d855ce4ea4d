/*
 * One track of a template: an id, a type string and an ordered list of segments appended by
 * addSegment. getSegment returns null for an index outside 0 to count - 1 instead of throwing. The
 * TrackType annotation sits on the field only, so the constructor accepts any string.
 */
package com.dianping.video.template.model;

import androidx.annotation.StringDef;

import java.util.ArrayList;
import java.util.List;

/**
 * Track属于模板的层级之一，模板的所有素材均在Track中，时长在Segment记录
 */
public class TemplateTrack {

    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String STICKER = "sticker";
    public static final String EFFECT = "effect";
    public static final String AUDIO_OVERLAY = "audio_overlay";
    public static final String VIDEO_OVERLAY = "video_overlay";
    public static final String TEXTURE_EFFECT = "texture_effect";

    private List<TemplateTrackSegment> segments = new ArrayList<>();
    private String id;
    @TrackType
    private String type;

    public TemplateTrack(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public TemplateTrackSegment getSegment(int index) {
        if (index < 0 || index >= getSegmentCount()) {
            return null;
        }
        return segments.get(index);
    }

    /**
     * Appends without checking, so null and duplicate segments are kept.
     */
    public void addSegment(TemplateTrackSegment segment) {
        segments.add(segment);
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @StringDef({VIDEO, AUDIO, STICKER, EFFECT, AUDIO_OVERLAY, VIDEO_OVERLAY, TEXTURE_EFFECT})
    public @interface TrackType {
    }
}
