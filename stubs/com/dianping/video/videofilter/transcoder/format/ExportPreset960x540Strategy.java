// Stand-in for the video SDK transcoder's output format strategies: ExportPreset960x540Strategy.
package com.dianping.video.videofilter.transcoder.format;

public class ExportPreset960x540Strategy extends ExportPresetWxHStrategy {

    public ExportPreset960x540Strategy() {
        super(960, 540);
    }
}
