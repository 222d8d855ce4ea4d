// Stand-in for the video SDK transcoder engine (MediaCodec/MediaMuxer plumbing): AudioPassThroughTrackTranscoder.
package com.dianping.video.videofilter.transcoder.engine;

public class AudioPassThroughTrackTranscoder {
}
