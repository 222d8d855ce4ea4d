// Stand-in for the video SDK's media transcoder: MediaTranscoder.
package com.dianping.video.videofilter.transcoder;

public class MediaTranscoder {
}
