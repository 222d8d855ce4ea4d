// Stand-in for the video SDK's media data models: MediaCodecAudioInfo.
package com.dianping.video.model;

public class MediaCodecAudioInfo {
}
