package com.meituan.sankuai.navisdk.api.inside.interfaces;

import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;

import java.util.List;

/**
 * 安全气泡功能处理
 */
public interface INaviSafetyListener {

    /**
     * 返回当前车速对应的气泡警告消息
     */
    void onWarningInfo(CommonData commonData, List<SafetyWarning> safetyWarnings);

    /**
     * 返回当前路线上采集设备的起点消息
     */
    void onSafetyCollectStart(CommonData commonData, List<CollectStartInfo> collectStartInfos);

    /**
     * 返回当前路线上采集设备的终点消息
     */
    void onSafetyCollectEnd(CommonData commonData, List<CollectEndInfo> collectEndInfos);

    /**
     * 返回当前路线上信号灯
     */
    void onLightCountdownInfo(CommonData commonData, List<SafetyLightCountdown> lightCountdownInfos);

    /**
     * 返回当前路线上安全气泡事件
     */
    void onSafetyEvent(CommonData commonData, List<SafetyEvent> safetyEvents);

}
