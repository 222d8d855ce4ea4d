/*
 * Composes one output texture per frame from several layers at a fixed output size. render runs
 * the stages in this order: started base videos chained through each previous clip's transition,
 * texture effects, effect infos in insertion order, started overlay videos blended by a shared
 * multi-texture unit, and stickers. Each stage takes the texture id the last one produced,
 * starting from -1. Render units are created lazily on first need and freed in release(), so
 * segments, stickers and image utils must be set before the first frame that uses them.
 */
package com.dianping.video.template.render;

import com.dianping.video.render.MultiTextureRenderUnit;
import com.dianping.video.render.StickerRenderUnit;
import com.dianping.video.render.TextureEffectRenderUnit;
import com.dianping.video.template.model.tracksegment.TextureEffectTrackSegment;
import com.dianping.video.template.utils.TextureImageUtils;
import com.dianping.video.util.Log;
import com.dianping.video.videofilter.sticker.StickerInfo;

import java.util.ArrayList;
import java.util.List;

public class RenderProcessor {

    private static final String TAG = "RenderProcessor";

    private MultiTextureRenderUnit multiTextureUnit;
    private TextureEffectRenderUnit textureEffectUnit;
    private StickerRenderUnit stickerUnit;
    private TextureImageUtils textureImageUtils;

    private int width;
    private int height;

    /**
     * addVideo keeps this list sorted by track start, so each entry's predecessor starts no later
     * than it does.
     */
    private ArrayList<VideoRenderInfo> videos;
    private ArrayList<VideoRenderInfo> overlayVideos;
    private ArrayList<EffectRenderInfo> effects;

    private List<TextureEffectTrackSegment> textureEffectSegments;
    private ArrayList<StickerInfo> stickers;

    public RenderProcessor(int width, int height) {
        this.width = width;
        this.height = height;
        videos = new ArrayList<>();
        overlayVideos = new ArrayList<>();
        effects = new ArrayList<>();
    }

    private void ensureMultiTextureUnit(){
        if (multiTextureUnit == null) {
            multiTextureUnit = new MultiTextureRenderUnit(width, height);
            multiTextureUnit.setupFilter();
        }
    }

    private void ensureStickerUnit() {
        if (stickerUnit == null) {
            stickerUnit = new StickerRenderUnit(stickers, width, height);
            stickerUnit.setImageUtils(textureImageUtils);
            stickerUnit.prepare();
        }
    }

    private void ensureTextureEffectUnit() {
        if (textureEffectUnit == null) {
            textureEffectUnit = new TextureEffectRenderUnit(textureEffectSegments, width, height);
            textureEffectUnit.initFilters();
        }
    }

    public void addVideo(VideoRenderInfo renderInfo) {
        // Inserts before the first video that starts strictly later, so videos with equal starts
        // keep their insertion order. With starts 0 and 5000, a new 3000 lands at index 1 and a
        // new 5000 goes at the end.
        for (int i = 0; i < videos.size(); i++) {
            if (renderInfo.getTrackSegment().getStart() < videos.get(i).getTrackSegment().getStart()) {
                videos.add(i, renderInfo);
                return;
            }
        }
        videos.add(renderInfo);
    }

    public void release() {
        for (VideoRenderInfo renderInfo : videos) {
            renderInfo.release();
        }
        videos.clear();
        for (VideoRenderInfo renderInfo : overlayVideos) {
            renderInfo.release();
        }
        for (EffectRenderInfo renderInfo : effects) {
            renderInfo.release();
        }
        overlayVideos.clear();
        effects.clear();

        // Nulling each unit lets the next render create fresh ones.
        if (multiTextureUnit != null) {
            multiTextureUnit.release();
            multiTextureUnit = null;
        }
        if (stickerUnit != null) {
            stickerUnit.release();
            stickerUnit = null;
        }
        if (textureEffectUnit != null) {
            textureEffectUnit.release();
            textureEffectUnit = null;
        }
    }

    public void removeEffect(String id) {
        // Removes only the first match by key and does not call release on it.
        for (int i = 0; i < effects.size(); i++) {
            EffectRenderInfo renderInfo = effects.get(i);
            if (renderInfo.getKey().equals(id)) {
                effects.remove(i);
                return;
            }
        }
    }

    public void removeVideo(VideoRenderInfo videoRenderInfo) {
        // Releases first, then removes by key-based equals from the base list, falling back to the
        // overlay list.
        videoRenderInfo.release();
        if (videos.remove(videoRenderInfo)) {
            return;
        }
        overlayVideos.remove(videoRenderInfo);
    }

    public int render(long frameTimeUs) {
        if (Log.isEnabled()) {
            Log.debug(TAG, "render pts " + frameTimeUs);
        }
        int textureId = -1;

        //render base video textureId
        for (int i = 0; i < videos.size(); i++) {
            VideoRenderInfo renderInfo = videos.get(i);
            // Every started video is rendered on each frame. The previous entry has also started,
            // since the list is sorted by start.
            if (renderInfo.getTrackSegment().getStart() * 1000 <= frameTimeUs) {
                VideoRenderInfo previousRenderInfo = null;
                if (i > 0) {
                    previousRenderInfo = videos.get(i - 1);
                }
                int currentTextureId = renderInfo.renderSingle(frameTimeUs, width, height);
                if (previousRenderInfo != null) {
                    // The previous clip owns the transition: the running texture is its source and
                    // this clip's frame is its target. With clips starting at 0 and 4000, at
                    // 5,000,000 the first clip yields texture a and the second yields b, and the
                    // result is the first clip's transition from a into b.
                    textureId = previousRenderInfo.renderWithTransition(frameTimeUs, textureId, currentTextureId, width, height);
                } else {
                    textureId = currentTextureId;
                }
            }
        }

        //render texture effect
        if (textureEffectSegments != null && textureEffectSegments.size() > 0) {
            // The unit is built with the segment list current at that moment. A later
            // setTextureEffectSegments call does not reach an existing unit until release() clears
            // it.
            ensureTextureEffectUnit();
            textureEffectUnit.renderFrame(frameTimeUs);
            textureId = textureEffectUnit.renderTexture(textureId);
        }

        //render filters
        if (effects != null && effects.size() > 0) {
            for (EffectRenderInfo renderInfo : effects) {
                textureId = renderInfo.render(textureId, width, height);
            }
        }

        //render overlay videos
        for (VideoRenderInfo renderInfo : overlayVideos) {
            boolean isStart = renderInfo.getTrackSegment().getStart() * 1000 <= frameTimeUs;
            if (isStart) {
                // All overlays share one unit, and each is blended over the running texture.
                ensureMultiTextureUnit();
                int currentTextureId = renderInfo.renderSingle(frameTimeUs, width, height);
                textureId = multiTextureUnit.renderTransition(textureId, currentTextureId);
            }
        }
        if (stickers != null) {
            // Any non-null list, even an empty one, creates the unit, which receives
            // textureImageUtils only when it is created.
            ensureStickerUnit();
            stickerUnit.updateFrame(frameTimeUs);
            textureId = stickerUnit.processTexture(textureId);
        }

        return textureId;
    }

    public void addEffect(EffectRenderInfo renderInfo) {
        effects.add(renderInfo);
    }

    public void setTextureEffectSegments(List<TextureEffectTrackSegment> segments) {
        textureEffectSegments = segments;
    }

    public void addOverlayVideo(VideoRenderInfo renderInfo) {
        overlayVideos.add(renderInfo);
    }

    public void setStickers(ArrayList<StickerInfo> stickers) {
        this.stickers = stickers;
    }

    public void setTextureImageUtils(TextureImageUtils textureImageUtils) {
        this.textureImageUtils = textureImageUtils;
    }
}
