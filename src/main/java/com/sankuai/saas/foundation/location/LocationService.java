/*
 * Contract for the location bundle: a one-shot fix, either async or synchronous, and configuration
 * of minimum distance and interval. It also covers paired start/stop of continuous locating that
 * feeds two reporters, a loader factory, and the locate auth key.
 */
package com.sankuai.saas.foundation.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.sankuai.saas.foundation.location.model.EMPLocation;

import rx.Observable;

public interface LocationService {

    /**
     * 采集定位数据
     */
    Observable<EMPLocation> getLocation();

    /**
     * 同步获取定位数据
     */
    @NonNull
    EMPLocation getLocationDirect();

    /**
     * 动态配置距离、时间间隔
     */
    void setConfig(@Nullable Long distanceMeters, @Nullable Long timeMils);

    /**
     * 启动上报定位：按最小距离与定位间隔进行更新上报
     */
    void startLocating(@Nullable Long distanceMeters, @Nullable Long timeMils, LocationReporter<EMPLocation> reporter, LocationReporter<EMPLocation> systemlocationReporter);

    /**
     * stop 停止定位监听
     *
     * @param endtime 结束时间
     */
    void stopLocating(String endtime);

    /**
     * 启动定位
     */
    void startLocating(LocationReporter<EMPLocation> reporter, LocationReporter<EMPLocation> systemlocationReporter);

    /**
     * 停止定位
     */
    void stopLocating();

    /**
     * Creates a loader of MtLocation results for the given strategy and load configuration; the
     * implementation passes both through to the locator manager.
     */
    Loader<MtLocation> createLoader(LocationLoaderFactory.LoadStrategy loadStrategy, LoadConfigImpl loadConfig);

    /**
     * The implementation returns a fixed key constant.
     */
    String getLocateAuthKey();
}
