// Stand-in for the video SDK template engine's MediaCodec video encoder: VideoEncoder.
package com.dianping.video.template.encoder;

public class VideoEncoder {
}
