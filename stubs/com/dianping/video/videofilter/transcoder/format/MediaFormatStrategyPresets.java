// Stand-in for the video SDK transcoder's output format strategies: MediaFormatStrategyPresets.
package com.dianping.video.videofilter.transcoder.format;

public class MediaFormatStrategyPresets {
}
