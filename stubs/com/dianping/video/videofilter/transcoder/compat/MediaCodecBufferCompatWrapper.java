// Stand-in for the video SDK transcoder's MediaCodec buffer access: MediaCodecBufferCompatWrapper.
package com.dianping.video.videofilter.transcoder.compat;

public class MediaCodecBufferCompatWrapper {
}
