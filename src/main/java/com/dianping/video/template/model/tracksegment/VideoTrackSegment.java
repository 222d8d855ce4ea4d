/*
 * Places a VideoMaterial on a video track, with the segment's own layout, speed, direction,
 * volume, stickers and a mixed list of extra materials. Path, width and audio presence are read
 * from the material, and height is too when the material's height is positive. Extras share one
 * list in insertion order: getLuts and getKeyFrames pick the filter and animation materials out of
 * it by type. getStickerInfos turns the sticker materials into their StickerInfo values.
 */
package com.dianping.video.template.model.tracksegment;

import com.dianping.video.template.model.TemplateExtraMaterial;
import com.dianping.video.template.model.TemplateTrackSegment;
import com.dianping.video.template.model.material.core.StickerMaterial;
import com.dianping.video.template.model.material.core.VideoMaterial;
import com.dianping.video.template.model.material.extra.AnimationMaterial;
import com.dianping.video.template.model.material.extra.CanvasMaterial;
import com.dianping.video.template.model.material.extra.FilterMaterial;
import com.dianping.video.videofilter.sticker.StickerInfo;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class VideoTrackSegment extends TemplateTrackSegment<VideoMaterial> {
    /**
     * Live list returned by getExtras. It may hold any TemplateExtraMaterial, but only
     * FilterMaterial and AnimationMaterial entries come out through the typed getters.
     */
    private List<TemplateExtraMaterial> extras = new ArrayList<>();
    /**
     * Defaults to MODE_FILL, unlike CanvasMaterial, which defaults to MODE_FIT; cropX and cropY
     * start at 0 and are set only together with the mode, through setLayout.
     */
    private int fillMode = CanvasMaterial.MODE_FILL;
    private int cropX;
    private int cropY;
    /**
     * Speed and volume both start at 1, and reversed starts false.
     */
    private float speed = 1;
    /**
     * 是否反向
     */
    private boolean reversed;
    private float volume = 1;
    private List<StickerMaterial> stickers = new ArrayList<>();

    public VideoTrackSegment(String segmentId, VideoMaterial videoMaterial) {
        super(segmentId, videoMaterial);
    }

    public int getHeight() {
        if (getMaterial().getHeight() > 0) {
            return getMaterial().getHeight();
        }

        return getEnd();
    }

    /**
     * Builds a new list on each call, with one StickerInfo per sticker material in insertion
     * order. An entry is null for a material whose sticker was never set, and changing the
     * returned list does not affect the segment.
     */
    public List<StickerInfo> getStickerInfos() {
        ArrayList<StickerInfo> list = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            list.add(stickers.get(i).getSticker());
        }
        return list;
    }

    /**
     * Sets the mode and both crop offsets in one call; the mode is not checked against
     * CanvasMaterial's constants.
     */
    public void setLayout(int mode, int cropX, int cropY) {
        this.fillMode = mode;
        this.cropX = cropX;
        this.cropY = cropY;
    }

    /**
     * Does no type check and no de-duplication, so the same material added twice appears twice in
     * getLuts or getKeyFrames.
     */
    public void addExtra(TemplateExtraMaterial extra) {
        extras.add(extra);
    }

    public void addSticker(StickerMaterial material) {
        stickers.add(material);
    }

    public void addStickerInfo(StickerInfo stickerInfo) {
    }


    public float getSpeed() {
        return speed;
    }

    public int getFillMode() {
        return fillMode;
    }

    public List<TemplateExtraMaterial> getExtras() {
        return extras;
    }

    public int getCropY() {
        return cropY;
    }

    public int getCropX() {
        return cropX;
    }

    public int getWidth() {
        return getMaterial().getWidth();
    }

    public float getVolume() {
        return volume;
    }

    public String getPath() {
        return getMaterial().getPath();
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean hasAudio() {
        return getMaterial().hasAudio();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }


    /**
     * Whether the source is a still image rather than a video, judged by its file name.
     */
    public boolean isImage() {
        // A segment whose material has no path yet counts as not an image.
        String path = getPath();
        if (path == null) {
            return false;
        }
        // The guess uses only the file name's extension and never opens the file.
        // "clips/photo.jpg" gives "image/jpeg" and so true, while a name with an unknown or
        // missing extension gives null and so false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * The colour lookup (filter) materials among the extras, in the order they were added.
     */
    public List<FilterMaterial> getLuts() {
        // Builds a new list on each call, so callers can change it without touching extras;
        // instanceof also lets in subclasses of FilterMaterial.
        List<FilterMaterial> luts = new ArrayList<>();
        for (TemplateExtraMaterial extra : extras) {
            if (extra instanceof FilterMaterial) {
                luts.add((FilterMaterial) extra);
            }
        }
        return luts;
    }

    /**
     * The keyframe animation materials among the extras, in the order they were added.
     */
    public List<AnimationMaterial> getKeyFrames() {
        // Works like getLuts, but selects AnimationMaterial entries and their subclasses.
        List<AnimationMaterial> keyFrames = new ArrayList<>();
        for (TemplateExtraMaterial extra : extras) {
            if (extra instanceof AnimationMaterial) {
                keyFrames.add((AnimationMaterial) extra);
            }
        }
        return keyFrames;
    }
}
