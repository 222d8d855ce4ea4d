// Stand-in for the video SDK transcoder's output format strategies: ExportPresetXxYStrategy.
package com.dianping.video.videofilter.transcoder.format;

public class ExportPresetXxYStrategy extends ExportPresetWxHStrategy {

    public ExportPresetXxYStrategy(int maxDimension, int minDimension) {
        super(maxDimension, minDimension);
    }
}
