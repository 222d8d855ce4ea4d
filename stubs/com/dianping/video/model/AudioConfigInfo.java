// Stand-in for the video SDK's media data models: AudioConfigInfo.
package com.dianping.video.model;

public class AudioConfigInfo {
}
