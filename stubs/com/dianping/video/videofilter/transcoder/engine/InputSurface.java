// Stand-in for the video SDK transcoder engine (MediaCodec/MediaMuxer plumbing): InputSurface.
package com.dianping.video.videofilter.transcoder.engine;

public class InputSurface {
}
