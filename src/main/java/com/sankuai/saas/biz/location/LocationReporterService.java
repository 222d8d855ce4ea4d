package com.sankuai.saas.biz.location;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.location.model.EMPLocation;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * @title 定位内部对外接口
 */
public interface LocationReporterService {

    /**
     * 停止定位
     */
    void stopLocating2();

    /**
     * 开启定位
     */
    void startLocating2();

    /**
     * 按参数开启定位
     *
     * @param startTime  上传开始时间
     * @param endTime    上传结束时间
     * @param url        地址
     * @param reportUrl  批量上报地址
     * @param timeInfo   时间
     * @param meterInfo  距离
     */
    void startLocatingWithParams(String startTime, String endTime, String url,
                                 String reportUrl, Long timeInfo, Long meterInfo);

    /**
     * 更新定位配置，空参数沿用当前值
     */
    void updateLocatingConfig(String startTime, String endTime, String url, String reportUrl, Long timeInfo, Long meterInfo);

    /**
     * Passes the tag to LocationService.stopLocating(tag). By contrast, stopLocating2 calls the
     * untagged stopLocating() and applies to locating as a whole.
     */
    void stopLocatingByTag(String tag);

    /**
     * 上传定位扩展字段
     *
     * @param extraParams 扩展字段
     */
    void reportExtraParams(@Nullable Map<String, Object> extraParams);

    /**
     * 获取定位列表
     */
    List<EMPLocation> getLocations();

    /**
     * 订阅定位信息
     */
    Observable<EMPLocation> observeLocation();

    /**
     * 上报定位异常事件
     */
    void reportLocationException(int exceptionType, JSONObject extra);
}
