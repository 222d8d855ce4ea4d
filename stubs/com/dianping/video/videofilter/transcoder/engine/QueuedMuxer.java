// Stand-in for the video SDK transcoder engine (MediaCodec/MediaMuxer plumbing): QueuedMuxer.
package com.dianping.video.videofilter.transcoder.engine;

public class QueuedMuxer {
}
