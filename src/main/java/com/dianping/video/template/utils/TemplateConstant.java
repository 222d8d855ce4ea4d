/*
 * Holds shared numeric settings for template rendering and audio, plus small helpers built on
 * them. The helpers build a watermark sticker, check that every track segment's media path is
 * readable, scale a source size into a viewport, and convert between microseconds and interleaved
 * sample counts. calculateSampleCount and computeDurationMicros are inverses of each other, up to
 * integer rounding.
 */
package com.dianping.video.template.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.TemplateTrack;
import com.dianping.video.template.model.TemplateTrackSegment;
import com.dianping.video.template.model.tracksegment.AudioTrackSegment;
import com.dianping.video.template.model.tracksegment.EffectTrackSegment;
import com.dianping.video.template.model.tracksegment.StickerTrackSegment;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;
import com.dianping.video.util.BitmapUtil;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.sticker.StickerInfo;

public class TemplateConstant {

    public static boolean IS_DEBUG = false;
    public static final int MAX_TRACK_KIND = 3;
    public static final double PLAYBACK_SPEED_TOLERANCE = 0.99;
    public static final int DEFAULT_FRAME_RATE = 30;
    public static final double FADE_RATIO = 0.15;
    public static final long MICROS_PER_SECOND = 1_000_000L;
    public static final long DEFAULT_DURATION_MICROS = 2_000_000L;
    public static final int DEFAULT_RESOLUTION_720 = 720;
    public static final int PCM_BIT_WIDTH = 16;
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNEL_COUNT = 2;
    public static final int AUDIO_BUFFER_SIZE = 2048;
    public static final int AUDIO_BIT_RATE = 128000;
    public static final int FIT_MODE_0 = 0;
    public static final int FIT_MODE_1 = 1;
    public static final int FIT_MODE_2 = 2;
    public static final int FIT_MODE_3 = 3;
    public static final int FIT_MODE_4 = 4;
    public static final int FIT_MODE_5 = 5;
    public static final int FIT_MODE_6 = 6;
    public static final int FIT_MODE_7 = 7;

    public static final int BLEND_MODE_1 = 1;
    public static final int BLEND_MODE_2 = 2;
    public static final int BLEND_MODE_3 = 3;
    public static final int BLEND_MODE_4 = 4;

    public static final int LAYER_0 = 0;
    public static final int LAYER_1 = 1;
    public static final int LAYER_2 = 2;

    public static final float[] FULL_SCREEN_VERTICES = new float[]{
            -1.0F, -1.0F,
            1.0F, -1.0F,
            -1.0F, 1.0F,
            1.0F, 1.0F
    };

    public static StickerInfo createWatermarkSticker(Bitmap watermarkBitmap, String watermarkText, int width, int height) {
        // Uses text size 22 and a semi-transparent white colour, and passes 30 as the last
        // argument to appendTextBitmap.
        Bitmap textWatermarkBitmap = BitmapUtil.appendTextBitmap(watermarkText, 22, Color.parseColor("#A0FFFFFF"), watermarkBitmap, 30);
        // Places the text bitmap on a blank canvas of the full output size, at offsets of width
        // minus the bitmap width minus 20, and 20.
        Bitmap finalWatermarkBitmap = BitmapUtil.composeOnBlank(width, height, width - textWatermarkBitmap.getWidth() - 20, 20, textWatermarkBitmap);
        StickerInfo watermarkSticker = new StickerInfo("waterMask");
        watermarkSticker.setBitmap(finalWatermarkBitmap);
        watermarkSticker.width = 1F;
        watermarkSticker.height = 1F;
        watermarkSticker.startX = 0;
        watermarkSticker.startY = 0;
        watermarkSticker.duration = -1;
        return watermarkSticker;
    }

    /**
     * Returns false at the first segment whose path cannot be read. Segments of other types are
     * not checked, and a model with no tracks returns true.
     */
    public static boolean areMaterialsAccessible(Context context, TemplateModel model, String videoFilterFileProvider) {
        for (TemplateTrack track : model.getTracks()) {
            if (track == null) {
                continue;
            }
            for (int loopj = 0; loopj < track.getSegmentCount(); loopj++) {
                TemplateTrackSegment segment = track.getSegment(loopj);
                // Each segment type keeps its path in a different place: directly on the segment
                // for video and audio, on the material for effects, and on the sticker for
                // stickers.
                if (segment instanceof VideoTrackSegment) {
                    if (!VideoUtils.canReadPath(context, ((VideoTrackSegment) segment).getPath(), videoFilterFileProvider)) {
                        return false;
                    }
                } else if (segment instanceof AudioTrackSegment) {
                    if (!VideoUtils.canReadPath(context, ((AudioTrackSegment) segment).getPath(), videoFilterFileProvider)) {
                        return false;
                    }
                } else if (segment instanceof EffectTrackSegment) {
                    if (!VideoUtils.canReadPath(context, ((EffectTrackSegment) segment).getMaterial().getPath(), videoFilterFileProvider)) {
                        return false;
                    }
                } else if (segment instanceof StickerTrackSegment) {
                    if (!VideoUtils.canReadPath(context, ((StickerTrackSegment) segment).getSticker().path, videoFilterFileProvider)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static float[] calculateScaledSize(int sourceWidth, int sourceHeight, float viewportWidth, float viewportHeight, int fittingMode) {
        float scaledWidth;
        float scaledHeight;
        // Modes 1, 3 and 4 fill the viewport exactly, ignoring the source aspect ratio.
        if (fittingMode == FIT_MODE_1 || fittingMode == FIT_MODE_3 || fittingMode == FIT_MODE_4) {
            scaledHeight = viewportHeight;
            scaledWidth = viewportWidth;
        } else {
            // Cross-multiplying compares the two aspect ratios without dividing. For example, a
            // 1920x1080 source in a 720x1280 viewport gives 2457600 against 777600, so the width
            // is fixed at 720 and the height becomes 720*1080/1920 = 405. Mixing int and float
            // promotes these products to float.
            if (sourceWidth * viewportHeight < sourceHeight * viewportWidth) {
                scaledWidth = viewportHeight * sourceWidth / sourceHeight;
                scaledHeight = viewportHeight;
            } else {
                scaledHeight = viewportWidth * sourceHeight / sourceWidth;
                scaledWidth = viewportWidth;
            }
        }
        return new float[]{scaledWidth, scaledHeight};
    }

    /**
     * Counts interleaved samples across all channels. For example, 1_000_000 microseconds at 44100
     * Hz in stereo gives 88200. The product is formed in long and truncated by the int cast.
     */
    public static int calculateSampleCount(long durationMicros, long sampleRate, int channelCount) {
        return (int) (durationMicros * sampleRate * channelCount / MICROS_PER_SECOND);
    }

    /**
     * Divides in this order, so 88200 samples at 44100 Hz in stereo give 88200*1_000_000/44100/2 =
     * 1_000_000; integer division drops any remainder.
     */
    public static long computeDurationMicros(long sampleCount, long sampleRate, int channelCount) {
        return sampleCount * MICROS_PER_SECOND / sampleRate / channelCount;
    }
}
