/*
 * Declares the calls a trajectory-playback driver makes to feed recorded navigation data back into
 * the navigation engine: route mode, route calculation and path data, route selection, locations,
 * traffic, traffic-light and RLink payloads, overview display and stopping. In the shown
 * implementation, setTaskPlayback supplies the task that setNaviMode publishes and calculateRoute
 * reads, so it is called before them, and stopNavigation ends the replay.
 */
package com.meituan.sankuai.navisdk.playback.consumer;

import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.playback.data.NaviPathPlayback;
import com.meituan.sankuai.navisdk.playback.data.OverviewPlayback;
import com.meituan.sankuai.navisdk.playback.data.PlayNaviManualPlayback;
import com.meituan.sankuai.navisdk.playback.data.RLinkPlayback;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficLightPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficPlayback;

/**
 * 导航数据消费接口
 */
public interface IPlaybackConsumer {

    /**
     * 设置导航模式
     *
     * @param naviMode 导航模式
     */
    void setNaviMode(int naviMode);

    /**
     * 添加红绿灯数据
     *
     * @param data 红绿灯数据
     */
    void setTrafficLightData(TrafficLightPlayback data);

    /**
     * 回放算路
     */
    void calculateRoute(NaviRouteOptions options, NaviPathPlayback data);

    /**
     * 设置主路线ID，用于多路径改变选中路线
     *
     * @param selectedId 路线ID
     */

    void selectMainPathId(String selectedId);

    /**
     * 切换路线
     */
    void setRouteSelectedId2(int value, NaviPathPlayback naviPathPlayback);


    /**
     * 设置位置信息
     *
     * @param location 位置信息
     */
    void setLocation(LocationPlayback location);


    /**
     * 设置RLink数据
     */
    void setRLinkData(RLinkPlayback data);

    /**
     * 手动播放导航
     */
    void playNaviManual2(boolean playing, PlayNaviManualPlayback data);


    /**
     * 设置全览监听
     */
    void setOverviewListener(PlaybackConsumer.OnOverviewListener listener);


    /**
     * Turns multi-path guidance on or off for the replayed session.
     */
    void setMultiPathsNaviMode2(boolean 多路径引导模式);

    /**
     * Replays recorded path data against the given route options without issuing a new route
     * request.
     */
    void setPathData(NaviRouteOptions naviRouteOptions, NaviPathPlayback naviPathPlayback);

    /**
     * Shows or hides the overview; the playback record carries the animation and recovery times.
     */
    void setOverview(boolean overview, OverviewPlayback overviewPlayback);

    /**
     * 当前的导航任务
     */
    void setTaskPlayback(TaskPlayback taskInfo);

    /**
     * 设置路况数据
     *
     * @param trafficData 路况数据
     */
    void setTrafficData(TrafficPlayback trafficData);

    /**
     * Returns the engine's result for the recorded path and network result; the shown
     * implementation returns 0 when networkResult is null.
     */
    int setRouteData(PathInfo pathInfoPlayback, NetworkResult networkResult);

    void stopNavigation();

    void reset();

    /**
     * Switches to the parallel road using the given main-link index.
     */
    void switchParallelRoad(int currentMainLinkIndex);
}
