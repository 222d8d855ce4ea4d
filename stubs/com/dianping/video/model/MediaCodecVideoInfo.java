// Stand-in for the video SDK's media data models: MediaCodecVideoInfo.
package com.dianping.video.model;

public class MediaCodecVideoInfo {
}
