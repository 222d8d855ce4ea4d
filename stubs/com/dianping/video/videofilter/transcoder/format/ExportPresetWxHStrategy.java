// Stand-in for the video SDK transcoder's output format strategies: ExportPresetWxHStrategy.
package com.dianping.video.videofilter.transcoder.format;

public class ExportPresetWxHStrategy {
}
