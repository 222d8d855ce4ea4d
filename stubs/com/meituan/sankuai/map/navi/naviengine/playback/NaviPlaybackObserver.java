// Stand-in for the navigation engine's playback observer (naviengine playback): receives engine events for recording.
package com.meituan.sankuai.map.navi.naviengine.playback;

public interface NaviPlaybackObserver {
    void onEventMsg(NaviPlaybackMsg msg);
}
