// Stand-in for the video SDK's media data models: MediaDataInfo.
package com.dianping.video.model;

/** One picked media file for a simple template: its path, source flag and the range used (ms). */
public class MediaDataInfo {

    public String path;
    public boolean sourceFlag;
    public int startTime;
    public int endTime;
}
