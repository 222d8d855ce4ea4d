// Stand-in for the video SDK transcoder's output format strategies: ExportPresetWxHStrategy.
package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Scales the video down (never up) so its longer side is at most maxDimension and its shorter
 * side at most minDimension, keeping the aspect and even sizes; AVC at about 4 bits per pixel per
 * second at 30 fps. Audio is passed through (null output format), or encoded as AAC at the input's
 * rate and channels when it is not to be kept.
 */
public class ExportPresetWxHStrategy implements MediaFormatStrategy {

    public final int maxDimension;
    public final int minDimension;
    private boolean keepOriginAudio = true;

    public ExportPresetWxHStrategy(int maxDimension, int minDimension) {
        this.maxDimension = maxDimension;
        this.minDimension = minDimension;
    }

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int longer = Math.max(width, height);
        int shorter = Math.min(width, height);
        double scale = Math.min(1.0, Math.min((double) maxDimension / longer, (double) minDimension / shorter));
        int outWidth = ((int) Math.round(width * scale)) & ~1;
        int outHeight = ((int) Math.round(height * scale)) & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, outWidth * outHeight * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        if (keepOriginAudio) {
            return null;
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        return format;
    }

    @Override
    public void setKeepOriginAudio(boolean keepOriginAudio) {
        this.keepOriginAudio = keepOriginAudio;
    }
}
