// Stand-in for the navigation engine's playback event message (naviengine playback): plain value holder.
package com.meituan.sankuai.map.navi.naviengine.playback;

public class NaviPlaybackMsg {
    public int type;
    public long timestamp;
    public double lat;
    public double lon;
    public String msg;

    @Override
    public String toString() {
        return "NaviPlaybackMsg{type=" + type + ", timestamp=" + timestamp + ", lat=" + lat + ", lon=" + lon + ", msg=" + msg + "}";
    }
}
