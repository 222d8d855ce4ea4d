// Stand-in for the video SDK's media data models: VideoConfigInfo.
package com.dianping.video.model;

public class VideoConfigInfo {
}
