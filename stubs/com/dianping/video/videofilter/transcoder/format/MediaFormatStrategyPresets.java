// Stand-in for the video SDK transcoder's output format strategies: MediaFormatStrategyPresets.
package com.dianping.video.videofilter.transcoder.format;

public class MediaFormatStrategyPresets {

    private MediaFormatStrategyPresets() {
    }

    /** Longer side 960, shorter side 540 (AVC, its default bitrate). */
    public static MediaFormatStrategy create960x540() {
        return new ExportPreset960x540Strategy();
    }

    /** Longer side 640, shorter side 360. */
    public static MediaFormatStrategy create640x360() {
        return new ExportPreset640x360Strategy();
    }

    /** Keeps the aspect, with the shorter side at most minDimension and the longer at most maxDimension. */
    public static MediaFormatStrategy createXxY(int maxDimension, int minDimension) {
        return new ExportPresetXxYStrategy(maxDimension, minDimension);
    }
}
