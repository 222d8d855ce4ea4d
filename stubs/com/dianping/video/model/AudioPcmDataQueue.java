// Stand-in for the video SDK's media data models: AudioPcmDataQueue.
package com.dianping.video.model;

public class AudioPcmDataQueue {
}
