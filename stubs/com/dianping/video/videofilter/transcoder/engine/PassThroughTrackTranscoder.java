// Stand-in for the video SDK transcoder engine (MediaCodec/MediaMuxer plumbing): PassThroughTrackTranscoder.
package com.dianping.video.videofilter.transcoder.engine;

public class PassThroughTrackTranscoder {
}
