// Stand-in for the video SDK transcoder's output format strategies: ExportPreset640x360Strategy.
package com.dianping.video.videofilter.transcoder.format;

public class ExportPreset640x360Strategy extends ExportPresetWxHStrategy {

    public ExportPreset640x360Strategy() {
        super(640, 360);
    }
}
