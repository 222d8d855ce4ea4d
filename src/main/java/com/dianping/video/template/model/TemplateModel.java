/*
 * Holds a whole template: output settings such as canvas size, frame rate, bitrate, rotation and
 * durations, plus its tracks. addTrack appends each track to the full list and also caches it in
 * one field per known type; removeTrack clears that field by type. Each get...Segments method
 * walks one cached track and casts every segment to that track's segment class. It returns an
 * empty list when no track of that type is cached.
 */
package com.dianping.video.template.model;

import com.dianping.video.template.model.tracksegment.AudioTrackSegment;
import com.dianping.video.template.model.tracksegment.EffectTrackSegment;
import com.dianping.video.template.model.tracksegment.StickerTrackSegment;
import com.dianping.video.template.model.tracksegment.TextureEffectTrackSegment;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * Template 由 Tracks 组成，每条track只有一种素材，有video,audio等等
 */
public class TemplateModel {
    private int canvasHeight;    // 画布高度

    private int canvasWidth;          // 画布宽度

    private int defaultDuration;    // 默认生成时长

    private int duration;         // 最终时长

    private int frameRate;        // 帧率

    private int bitrate;        // 码率

    private int rotation;         // 角度

    private int progress;         // 播放起点 (ms)

    /**
     * Every added track in order, including duplicates of a type and types with no cached field.
     */
    private List<TemplateTrack> tracks = new ArrayList<>(); // 组成该模板的所有轨道

    /**
     * One cached track per type. A later track of the same type overwrites the reference, but both
     * stay in tracks.
     */
    private TemplateTrack videoTrack;
    private TemplateTrack audioTrack;
    private TemplateTrack videoOverlayTrack;
    private TemplateTrack audioOverlayTrack;
    private TemplateTrack effectTrack;
    private TemplateTrack textureEffectTrack;
    private TemplateTrack stickerTrack;

    public TemplateModel() {
    }

    public void addTrack(TemplateTrack track) {
        // Null is ignored rather than stored.
        if (track == null) return;
        this.tracks.add(track);
        // Only the seven TemplateTrack type constants get a cached field; any other type is kept
        // only in tracks.
        if (TemplateTrack.VIDEO.equals(track.getType())) {
            videoTrack = track;
        } else if (TemplateTrack.AUDIO.equals(track.getType())) {
            audioTrack = track;
        } else if (TemplateTrack.EFFECT.equals(track.getType())) {
            effectTrack = track;
        } else if (TemplateTrack.AUDIO_OVERLAY.equals(track.getType())) {
            audioOverlayTrack = track;
        } else if (TemplateTrack.VIDEO_OVERLAY.equals(track.getType())) {
            videoOverlayTrack = track;
        } else if (TemplateTrack.STICKER.equals(track.getType())) {
            stickerTrack = track;
        } else if (TemplateTrack.TEXTURE_EFFECT.equals(track.getType())) {
            textureEffectTrack = track;
        }
    }

    /**
     * Builds a new list each call, so changes to it do not reach the track. Every segment on the
     * audio overlay track must be an AudioTrackSegment, or the cast throws ClassCastException.
     */
    public List<AudioTrackSegment> getAudioOverlaySegments() {
        List<AudioTrackSegment> audioSegments = new ArrayList<>();
        if (audioOverlayTrack != null) {
            for (int i = 0; i < audioOverlayTrack.getSegmentCount(); i++) {
                audioSegments.add((AudioTrackSegment) audioOverlayTrack.getSegment(i));
            }
        }
        return audioSegments;
    }

    public List<AudioTrackSegment> getAudioSegments() {
        List<AudioTrackSegment> audioSegments = new ArrayList<>();
        if (audioTrack != null) {
            for (int i = 0; i < audioTrack.getSegmentCount(); i++) {
                audioSegments.add((AudioTrackSegment) audioTrack.getSegment(i));
            }
        }
        return audioSegments;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getDuration() {
        // A positive duration from setFrameRateAndDuration wins; zero or negative falls back to
        // defaultDuration. Example: duration 0 with default 15000 returns 15000.
        return duration > 0 ? duration : defaultDuration;
    }

    public TemplateTrack getAudioOverlayTrack() {
        return audioOverlayTrack;
    }

    public TemplateTrack getEffectTrack() {
        return effectTrack;
    }

    public List<EffectTrackSegment> getEffectSegments() {
        List<EffectTrackSegment> effectSegments = new ArrayList<>();
        if (effectTrack != null) {
            for (int i = 0; i < effectTrack.getSegmentCount(); i++) {
                effectSegments.add((EffectTrackSegment) effectTrack.getSegment(i));
            }
        }
        return effectSegments;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public TemplateTrack getAudioTrack() {
        return audioTrack;
    }

    public List<StickerTrackSegment> getStickerSegments() {
        List<StickerTrackSegment> stickerSegments = new ArrayList<>();
        if (stickerTrack != null) {
            for (int i = 0; i < stickerTrack.getSegmentCount(); i++) {
                stickerSegments.add((StickerTrackSegment) stickerTrack.getSegment(i));
            }
        }
        return stickerSegments;
    }

    public int getRotation() {
        return rotation;
    }

    public TemplateTrack getTextureEffectTrack() {
        return textureEffectTrack;
    }

    public List<TextureEffectTrackSegment> getTextureEffectSegments() {
        List<TextureEffectTrackSegment> textureEffectTrackSegments = new ArrayList<>();
        if (textureEffectTrack != null) {
            for (int i = 0; i < textureEffectTrack.getSegmentCount(); i++) {
                textureEffectTrackSegments.add((TextureEffectTrackSegment) textureEffectTrack.getSegment(i));
            }
        }
        return textureEffectTrackSegments;
    }

    /**
     * Returns the live list, so tracks added to it directly get no cached field.
     */
    public List<TemplateTrack> getTracks() {
        return tracks;
    }

    public TemplateTrack getVideoOverlayTrack() {
        return videoOverlayTrack;
    }

    public List<VideoTrackSegment> getVideoOverlaySegments() {
        List<VideoTrackSegment> videoSegments = new ArrayList<>();
        if (videoOverlayTrack != null) {
            for (int i = 0; i < videoOverlayTrack.getSegmentCount(); i++) {
                videoSegments.add((VideoTrackSegment) videoOverlayTrack.getSegment(i));
            }
        }
        return videoSegments;
    }

    public TemplateTrack getVideoTrack() {
        return videoTrack;
    }

    /**
     * Fixed at 0; no field backs it.
     */
    public int getVersion() {
        return 0;
    }

    public List<VideoTrackSegment> getVideoSegments() {
        List<VideoTrackSegment> videoSegments = new ArrayList<>();
        if (videoTrack != null) {
            for (int i = 0; i < videoTrack.getSegmentCount(); i++) {
                videoSegments.add((VideoTrackSegment) videoTrack.getSegment(i));
            }
        }
        return videoSegments;
    }

    /**
     * Clears the field for the removed track's type even when that field holds a different track
     * of the same type. Example: after two video tracks are added, removing the first leaves
     * videoTrack null while the second is still in tracks.
     */
    public void removeTrack(TemplateTrack track) {
        if (track == null) return;
        this.tracks.remove(track);
        if (TemplateTrack.VIDEO.equals(track.getType())) {
            videoTrack = null;
        } else if (TemplateTrack.AUDIO.equals(track.getType())) {
            audioTrack = null;
        } else if (TemplateTrack.EFFECT.equals(track.getType())) {
            effectTrack = null;
        } else if (TemplateTrack.AUDIO_OVERLAY.equals(track.getType())) {
            audioOverlayTrack = null;
        } else if (TemplateTrack.VIDEO_OVERLAY.equals(track.getType())) {
            videoOverlayTrack = null;
        } else if (TemplateTrack.STICKER.equals(track.getType())) {
            stickerTrack = null;
        } else if (TemplateTrack.TEXTURE_EFFECT.equals(track.getType())) {
            textureEffectTrack = null;
        }
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        this.canvasHeight = canvasHeight;
        this.canvasWidth = canvasWidth;
    }

    /**
     * progress is read back only through getStartTime; nothing here relates it to duration or
     * bounds it.
     */
    public void setProgress(int ptsMs) {
        this.progress = ptsMs;
    }

    /** Where playback of the template starts, in ms: the progress last set. */
    public int getStartTime() {
        return progress;
    }

    public void setFrameRateAndDuration(int frameRate, int duration) {
        this.frameRate = frameRate;
        this.duration = duration;
    }

    public void setDefaultDuration(int defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
