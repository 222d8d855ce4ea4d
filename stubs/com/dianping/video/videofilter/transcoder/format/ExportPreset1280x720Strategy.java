// Stand-in for the video SDK transcoder's output format strategies: ExportPreset1280x720Strategy.
package com.dianping.video.videofilter.transcoder.format;

public class ExportPreset1280x720Strategy extends ExportPresetWxHStrategy {

    public ExportPreset1280x720Strategy() {
        super(1280, 720);
    }
}
