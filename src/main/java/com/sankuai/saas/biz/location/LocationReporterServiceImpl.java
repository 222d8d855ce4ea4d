/*
 * Drives LocationService with two shared reporters: LocationReporterImpl for single fixes and
 * BatchLocationReporterImpl for batches. Starting with params, or updating config, writes the same
 * time window to both reporters plus each one's own URL before touching LocationService, so
 * reports after the call use the new values. Each instance subscribes to the default EventBus on
 * construction and stops locating on logout. Exception and extra-field calls go straight to the
 * reporters.
 */
package com.sankuai.saas.biz.location;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.location.LocationService;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.service.ABundleService;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;

/**
 * @title 定位内部接口
 */
public class LocationReporterServiceImpl extends ABundleService implements LocationReporterService {


    public LocationReporterServiceImpl() {
        // Registration lets onReceiveLogoutMsg receive posted LogoutMessage events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void stopLocating2() {
        BundlePlatform.getService(LocationService.class).stopLocating();
    }

    @Override
    public void startLocating2() {
        // Starts without new params, so the reporters keep whatever window and URLs they already
        // hold. If LocationReporterImpl has an empty url, it stops locating on its first fix.
        BundlePlatform.getService(LocationService.class).startLocating(LocationReporterImpl.getInstance(), BatchLocationReporterImpl.getInstance());
    }

    @Override
    public void startLocatingWithParams(@NonNull String startTime, @NonNull String endTime, @NonNull String url,
                                        @NonNull String reportUrl, @NonNull Long timeInfo, @NonNull Long meterInfo) {

        // The reporters get their config before startLocating, so the first fixes already see the
        // new window and URLs.
        LocationReporterImpl.getInstance().setStartTime(startTime).setEndTime(endTime).setUrl(url);
        BatchLocationReporterImpl.getInstance().setStartTime(startTime).setEndTime(endTime).setReportUrl(reportUrl);

        BundlePlatform.getService(LocationService.class)
                .startLocating(timeInfo, meterInfo, LocationReporterImpl.getInstance(), BatchLocationReporterImpl.getInstance());
    }

    @Override
    public void updateLocatingConfig(String startTime, String endTime, String url, String reportUrl, Long timeInfo, Long meterInfo) {
        // Blank strings fall back to current values; the window is read from LocationReporterImpl
        // alone and written to both reporters. Example: updateLocatingConfig("", "22:00:00", null,
        // null, t, m) keeps the current start time, url and reportUrl, and only changes the end
        // time.
        if (TextUtils.isEmpty(startTime)) {
            startTime = LocationReporterImpl.getInstance().getStartTime();
        }
        if (TextUtils.isEmpty(endTime)) {
            endTime = LocationReporterImpl.getInstance().getEndTime();
        }
        if (TextUtils.isEmpty(url)) {
            url = LocationReporterImpl.getInstance().getUrl();
        }
        if (TextUtils.isEmpty(reportUrl)) {
            reportUrl = BatchLocationReporterImpl.getInstance().getReportUrl();
        }
        LocationReporterImpl.getInstance().setStartTime(startTime).setEndTime(endTime).setUrl(url);
        BatchLocationReporterImpl.getInstance().setStartTime(startTime).setEndTime(endTime).setReportUrl(reportUrl);
        // timeInfo and meterInfo get no fallback and are passed to setConfig as given.
        BundlePlatform.getService(LocationService.class).setConfig(timeInfo, meterInfo);
    }

    @Override
    public void reportExtraParams(@Nullable Map<String, Object> extraParams) {
        // Passes null as the location, so only the extra fields are handed to the batch reporter.
        BatchLocationReporterImpl.getInstance().reportLocationWithExtraParams(null, extraParams);
    }

    @Override
    public List<EMPLocation> getLocations() {
        return BatchLocationReporterImpl.getInstance().getLocations();
    }

    @Override
    public Observable<EMPLocation> observeLocation() {
        return BundlePlatform.getService(LocationService.class).getLocation();
    }

    @Override
    public void stopLocatingByTag(String tag) {
        BundlePlatform.getService(LocationService.class).stopLocating(tag);
    }

    @Subscribe
    public void onReceiveLogoutMsg(LogoutMessage message) {
        // Logout stops locating entirely through stopLocating2.
        stopLocating2();
    }

    @Override
    public void reportLocationException(int exceptionType, JSONObject extra) {
        LocationReporterImpl.getInstance().reportLocationException(exceptionType, extra);
    }
}
