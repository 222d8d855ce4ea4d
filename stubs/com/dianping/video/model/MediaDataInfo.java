// Stand-in for the video SDK's media data models: MediaDataInfo.
package com.dianping.video.model;

public class MediaDataInfo {
}
