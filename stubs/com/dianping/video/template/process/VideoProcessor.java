// Stand-in for the video SDK template engine's video processor: VideoProcessor.
package com.dianping.video.template.process;

public class VideoProcessor {
}
