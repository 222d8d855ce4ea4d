/*
 * Wraps the location SDK's master locator in one process-wide instance that serves three kinds of
 * request: a one-shot asynchronous fix, a synchronous read from the location cache, and a
 * continuous timer-driven loader that pushes each fix to a registered reporter and onto the
 * EventBus. The pieces are built lazily in dependency order: the locator first, then the
 * continuous loader wrapper on top of it, then the continuous loader from that wrapper. Successful
 * fixes from both the one-shot and continuous paths are kept as the last known location, which the
 * synchronous read falls back on when the cache is empty. Continuous locating can be stopped at
 * once or at a given time, and that time is checked each time the continuous loader delivers a
 * result.
 */
package com.sankuai.saas.foundation.location.locator;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.privacy.locate.MtLocationCache;
import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.location.LocationReporter;
import com.sankuai.saas.foundation.location.MatrixWifiService;
import com.sankuai.saas.foundation.location.interceptors.UtmInterceptor;
import com.sankuai.saas.foundation.location.model.BroadcastLocationResult;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.location.utils.Constants;
import com.sankuai.saas.foundation.location.utils.LocationConfigurationImpl;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.framework.BundlePlatform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 定位加载管理器
 * 管理单次定位、连续定位(依赖于Loader)、同步定位(依赖于缓存)、异步定位(依赖于Loader)
 */
class LocatorManager {

    /**
     * Token for the continuous channel; getLocation also reads the cache under this token.
     */
    private static final String LOCATION_CONTINUOUS_TOKEN = "YOUR_LOCATION_CONTINUOUS_TOKEN";
    /**
     * Token for one-shot requests; each getLocationAsync call builds a fresh wrapper with it.
     */
    private static final String LOCATION_ONCE_TOKEN = "YOUR_LOCATION_ONCE_TOKEN";
    /**
     * Created eagerly, so every caller of getInstance shares the same loader, locator and reporter
     * state.
     */
    private static final LocatorManager ourInstance = new LocatorManager();

    /**
     * Set back to null when the loader reports cancellation or when startLocating finds it
     * abandoned, so the next getLoader builds a fresh one.
     */
    private Loader<MtLocation> loader;//连续定位通道
    /**
     * Written only with results whose status code is 0, from both the one-shot and the continuous
     * listeners; getLocation returns it when the cache is empty.
     */
    private MtLocation lastKnownLocation;
    private MasterLocator locator;
    private MtLocationLoaderWrapper continuousLoaderWrapper;
    /**
     * Replaced on every startLocating call and read by the continuous listener on each delivery; a
     * null reporter means fixes are only broadcast.
     */
    private LocationReporter<EMPLocation> reporter;
    /**
     * Scheduled stop time in "yyyy-MM-dd HH:mm:ss"; null or empty means no scheduled stop. It is
     * cleared by startLocating and when the scheduled stop fires.
     */
    private String endTime;
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private LocatorManager() {
    }

    static LocatorManager getInstance() {
        return ourInstance;
    }

    /**
     * Builds the locator on first use; it can still return null, because createLocator returns
     * without building when Constants.sdkSecret is null.
     */
    public MasterLocator getLocator() {
        if (locator == null) {
            createLocator();
        }
        return locator;
    }

    /**
     * One wrapper under the continuous token, reused by both createLoader methods.
     */
    public MtLocationLoaderWrapper getContinuousLoaderWrapper() {
        if (continuousLoaderWrapper == null) {
            continuousLoaderWrapper = MtLocationLoaderWrapper.create(null, LOCATION_CONTINUOUS_TOKEN, getLocator());
        }
        return continuousLoaderWrapper;
    }

    /**
     * 连续定位Loader，不存在时创建
     */
    public Loader<MtLocation> getLoader() {
        if (loader == null) {
            createLoader();
        }
        return loader;
    }

    /**
     * 同步获取缓存定位结果，缓存为空时返回最近一次定位结果，
     * 若也没有最近一次定位结果，则触发一次异步定位
     */
    @Nullable
    public MtLocation getLocation() {
        // A non-null cache hit is returned as is; only a null here leads to the fallback path
        // below.
        MtLocation location = MtLocationCache.getInstance().getLocationOrLoad(LOCATION_CONTINUOUS_TOKEN, SaContext.getContext());
        if (location == null) {
            LocatorLogger.reportError("cache",
                    "NULL_LOCATION_FROM_SYNC_CACHE",
                    "同步定位缓存为空", null);
            LocatorLogger.logEvent("NULL_LOCATION_FROM_SYNC_CACHE",
                    "同步定位缓存为空",
                    lastKnownLocation == null ? "null" : ("status: " + lastKnownLocation.getStatusCode() + "lat:" + lastKnownLocation.getLatitude() + "; long:" + lastKnownLocation.getLongitude()));
            // A one-shot fix is started only when there is no last known location either, and it
            // runs fire-and-forget, so this call still returns null. A later call can then see the
            // fix, because the one-shot listener stores its status 0 result in lastKnownLocation.
            if (lastKnownLocation == null) {
                // Maps any error to EMPLocation(-2); the subscriber below has no error handler, so
                // an unhandled error would otherwise be raised as an exception.
                getLocationAsync().onErrorResumeNext(throwable -> {
                    LocatorLogger.reportError("normal",
                            "SINGLE_LOCATE_THROW_ERROR",
                            "单次定位出错", throwable);
                    return Observable.just(new EMPLocation(-2));
                }).subscribe(empLocation -> {
                    // 成功结果已在定位回调中记录
                });
            }
            return lastKnownLocation;
        } else {
            String str = "status: " + location.getStatusCode()
                    + "; lat:" + location.getLatitude()
                    + "; alt: " + location.getAltitude()
                    + "; long:" + location.getLongitude();
            LocatorLogger.reportEvent("cache",
                    "LOCATION_FROM_SYNC_CACHE",
                    "同步定位结果");
            LocatorLogger.logEvent("LOCATION_FROM_SYNC_CACHE", "同步定位结果", str);
            return location;
        }
    }

    /**
     * 异步单次定位，10秒超时
     */
    public Observable<EMPLocation> getLocationAsync() {
        // Only isNeedGps is set for a one-shot request, and the loader uses the normal strategy
        // rather than timer.
        LoadConfigImpl config = new LoadConfigImpl();
        config.set("isNeedGps",
                LocationConfigurationImpl.getInstance().isNeedGPS());
        // A new wrapper and loader are built per call, so concurrent one-shot requests never share
        // a loader with each other or with the continuous channel.
        final Loader<MtLocation> localLoader = MtLocationLoaderWrapper.create(null, LOCATION_ONCE_TOKEN, getLocator())
                .createLocationLoader(SaContext.getContext(), LocationLoaderFactory.LoadStrategy.normal, config);
        //超时兜底结果
        final Observable<EMPLocation> timeoutBackup = Observable.just(new EMPLocation(-3))
                .flatMap((Func1<EMPLocation, Observable<EMPLocation>>) empLocation -> {
                    // The flatMap body runs only when timeout subscribes to this fallback, so the
                    // timeout is logged and the loader stopped at that moment, not when
                    // getLocationAsync is called.
                    LocatorLogger.reportError("normal",
                            "GET_LOCATION_TIMEOUT",
                            "异步获取定位超时", null);
                    localLoader.stopLoading();
                    return Observable.just(empLocation);
                });
        // Nothing is registered or started until subscription. If no value arrives within 10
        // seconds, timeout switches to timeoutBackup on the main-thread scheduler and the
        // subscriber gets EMPLocation(-3).
        return Observable.create(new Action1<Emitter<EMPLocation>>() {
            @Override
            public void call(Emitter<EMPLocation> emitter) {
                localLoader.registerListener(1, new Loader.OnLoadCompleteListener<MtLocation>() {
                    @Override
                    public void onLoadComplete(@NonNull Loader<MtLocation> loader, MtLocation location) {
                        if (location == null) {
                            LocatorLogger.reportError("normal",
                                    "SINGLE_LOCATE_NULL",
                                    "单次定位失败结果为空", null);
                            emitter.onNext(new EMPLocation(-2));
                        } else {
                            // Status 9 emits -1 with a permission-error log, status 0 stores and
                            // emits the fix, and any other status emits -2. For example, status 3
                            // gives EMPLocation(-2) and logs "单次定位失败: 3".
                            if (location.getStatusCode() == 9) {
                                emitter.onNext(new EMPLocation(-1));
                                LocatorLogger.reportError("normal",
                                        "ONCE_LOCATE_PERMISSION_ERROR",
                                        "单次定位权限错误", null);
                            } else if (location.getStatusCode() == 0) {
                                lastKnownLocation = location;
                                emitter.onNext(new EMPLocation(location));
                                LocatorLogger.reportEvent("normal",
                                        "ONCE_LOCATE_SUCCESS", "单次定位成功");
                            } else {
                                emitter.onNext(new EMPLocation(-2));
                                LocatorLogger.reportError("normal",
                                        "SINGLE_LOCATE_ERROR",
                                        "单次定位失败: " + location.getStatusCode(), null);
                            }
                        }
                        // Stopping after the first delivery and completing keeps this a
                        // single-value request.
                        loader.stopLoading();
                        emitter.onCompleted();
                    }
                });
                localLoader.registerOnLoadCanceledListener(loader -> {
                    LocatorLogger.reportError("normal",
                            "SINGLE_LOCATE_CANCELLED",
                            "单次定位被取消", null);
                    emitter.onNext(null);
                    emitter.onCompleted();
                });
                // Started only after both listeners are registered, so no result is delivered
                // before a listener is in place.
                localLoader.startLoading();
            }
        }, Emitter.BackpressureMode.LATEST).timeout(10, TimeUnit.SECONDS, timeoutBackup, AndroidSchedulers.mainThread());
    }

    public void startLocating(LocationReporter<EMPLocation> reporter) {
        // The lock keeps the reporter swap, loader rebuild and start together as one step when
        // calls overlap.
        synchronized (this) {
            this.reporter = reporter;
            // An abandoned loader cannot be restarted, so the field is cleared and getLoader below
            // builds a new one with fresh listeners.
            if (loader != null && loader.isAbandoned()) {
                loader = null;
                LocatorLogger.logEvent("RECREATE_LOADER", "重新创建Loader", null);
            }
            // Clearing endTime cancels any stop scheduled by stopLocating(String).
            endTime = null;
            // The loader is started only if it has not started yet, so repeat calls only log that
            // locating is already running.
            if (!getLoader().isStarted()) {
                getLoader().startLoading();
                LocatorLogger.logEvent("START_LOCATING", "开始定位", null);
            } else {
                LocatorLogger.logEvent("LOCATING_STARTED", "已开始定位", null);
            }
            // This runs on every call, but it only turns the alarm on when the Horn flag is true.
            enableBackgroundAlarm();
        }
    }

    /**
     * Stops but keeps the loader instance, so a later startLocating restarts the same loader
     * unless it has been abandoned or cancelled. The background alarm is switched off
     * unconditionally.
     */
    public void stopLocating() {
        if (loader != null) {
            loader.stopLoading();
        }
        LocatorLogger.logEvent("STOP_LOCATING", "停止定位", null);
        disableBackgroundAlarm();
    }

    /**
     * An empty or null end stops now. Otherwise the stop happens at the first continuous delivery
     * after that time, through stopLocatingIfNeeded.
     */
    public synchronized void stopLocating(String end) {
        endTime = end;
        if (TextUtils.isEmpty(endTime)) {
            stopLocating();
        } else {
            LocatorLogger.logEvent("STOP_LOCATING_AFTER", "停止定位" + endTime, null);
        }
    }

    /**
     * Builds an extra loader on the shared continuous wrapper; it is not stored in loader and gets
     * no listeners here.
     */
    public Loader<MtLocation> createLoader(LocationLoaderFactory.LoadStrategy strategy, LoadConfigImpl config) {
        return getContinuousLoaderWrapper().createLocationLoader(SaContext.getContext(), strategy, config);
    }

    /**
     * Both times go through the same pattern, so the comparison works to the second and after is
     * strict. With endTime 18:00:00, a delivery at 18:00:00 keeps locating and one at 18:00:01
     * stops it. A parse failure is swallowed, so this returns false and endTime stays set, and
     * every later delivery tries to parse it again.
     */
    private synchronized boolean stopLocatingIfNeeded() {
        if (TextUtils.isEmpty(endTime)) {
            return false;
        } else {
            boolean stopLocation = false;
            try {
                final Date before = formatter.parse(endTime);
                String now = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", DateUtils.getCurrentDate());
                final Date nowDate = formatter.parse(now);
                if (nowDate.after(before)) {
                    stopLocation = true;
                    endTime = null;
                    stopLocating();
                    LocatorLogger.logEvent("STOP_MATRIX_SCAN",
                            "停止Wi-Fi扫描", null);
                    // A scheduled stop also ends the Wi-Fi scan; an immediate stopLocating() does
                    // not.
                    BundlePlatform.getService(MatrixWifiService.class).stopScan(SaContext.getContext());
                }
            } catch (Exception ignore) {
            }
            return stopLocation;
        }
    }

    private void disableBackgroundAlarm() {
        BundlePlatform.getService(AppEventService.class).enableBackgroundAlarm(false);
    }

    private void enableBackgroundAlarm() {
        final HornService hornService = BundlePlatform.getService(HornService.class);
        // Background alarm enabling is gated by the Horn key playBackgroundRemind, which defaults
        // to false.
        if (hornService.getBoolean("empower_native_config", "playBackgroundRemind", false)) {
            BundlePlatform.getService(AppEventService.class).enableBackgroundAlarm(true);
        }
    }

    private void createLoader() {
        // If a loader already exists, it is kept and no second listener set is registered.
        if (loader != null) {
            return;
        }
        LoadConfigImpl config = new LoadConfigImpl();
        // gpsMinTime and deliverInterval both take getGpsInterval, so fixes are delivered at the
        // GPS sampling interval.
        config.set("gpsMinTime",
                LocationConfigurationImpl.getInstance().getGpsInterval());
        config.set("gpsMinDistance",
                LocationConfigurationImpl.getInstance().getMinDistance());
        config.set("deliverInterval",
                LocationConfigurationImpl.getInstance().getGpsInterval());
        config.set("isNeedGps",
                LocationConfigurationImpl.getInstance().isNeedGPS());
        final Loader<MtLocation> locationLoader = getContinuousLoaderWrapper().createLocationLoader(SaContext.getContext(),
                LocationLoaderFactory.LoadStrategy.timer, config);
        LocatorLogger.logEvent("CREATE_LOADER", "创建定位Loader", config.toString());
        // The scheduled stop is checked first, and if it fires, this delivery only reports code
        // 10. Otherwise null reports code 4 and broadcasts; status 0 stores, broadcasts and
        // reports the fix; status 9 reports code 4, broadcasts and still passes the location to
        // the reporter; any other status reports code 4 and logs, without a broadcast.
        locationLoader.registerListener(0, (loader, location) -> {
            if (stopLocatingIfNeeded()) {
                reportContinuanceLocateException(10, null);
            } else {
                if (location == null) {
                    reportContinuanceLocateException(4, "位置定位失败: null");
                    LocatorLogger.reportError("timer",
                            "LOCATION_NULL",
                            "位置定位失败: null", null);
                    EventBus.getDefault().post(new BroadcastLocationResult(location));
                } else {
                    if (location.getStatusCode() == 0) {
                        lastKnownLocation = location;
                        EventBus.getDefault().post(new BroadcastLocationResult(location));
                        LocatorLogger.reportEvent("timer",
                                "LOCATE_SUCCESS",
                                "连续定位成功");
                        if (reporter == null) {
                            return;
                        }
                        reporter.reportLocation(new EMPLocation(location));
                    } else if (location.getStatusCode() == 9) {
                        reportContinuanceLocateException(4, "连续定位权限错误");
                        LocatorLogger.reportError("timer",
                                "LOCATE_PERMISSION_ERROR",
                                "连续定位权限错误", null);
                        EventBus.getDefault().post(new BroadcastLocationResult(location));
                        if (reporter == null) {
                            return;
                        }
                        reporter.reportLocation(new EMPLocation(location));
                    } else {
                        reportContinuanceLocateException(4, "位置定位失败: " + location.getStatusCode());
                        LocatorLogger.reportError("timer",
                                "OTHER_LOCATE_ERROR",
                                "位置定位失败: " + location.getStatusCode(), null);
                    }
                }
            }
        });
        // Clearing the field on cancellation makes the next getLoader build and register a fresh
        // loader.
        locationLoader.registerOnLoadCanceledListener(new Loader.OnLoadCanceledListener<MtLocation>() {
            @Override
            public void onLoadCanceled(@NonNull Loader<MtLocation> loader) {
                LocatorLogger.logEvent("LOADER_CANCELED", "Loader被取消", null);
                LocatorManager.this.loader = null;
            }
        });
        // Assigned only after both listeners are registered, so getLoader never returns a loader
        // without them.
        loader = locationLoader;
    }

    private void reportContinuanceLocateException(int errCode, String errMsg) {
        // The field is read once, so the null check and the call use the same reporter even if
        // startLocating swaps it meanwhile.
        final LocationReporter<EMPLocation> currentReporter = reporter;
        if (currentReporter == null) {
            return;
        }
        currentReporter.reportLocationException(errCode, new JSONObject());
    }

    private void createLocator() {
        // Logs whether an existing locator was reused before the early return below.
        LocatorLogger.logEvent("CREATE_LOCATOR", "创建定位Locator", "reuse:" + (locator != null));
        if (locator != null) {
            return;
        }
        if (Constants.sdkSecret == null) {
            return;
        }
        // 持续定位初始化UUID
        initLocationId();
        locator = new MasterLocatorFactoryImpl().createMasterLocator(SaContext.getContext(),
                (RawCall.Factory) BundlePlatform.getService(NetworkService.class).getCallFactory(), new UtmInterceptor(), Constants.sdkSecret, 0, 1);
    }

    /**
     * Failures are only logged, so the locator is still created without these ids.
     */
    private void initLocationId() {
        try {
            LocationUtils.setUuid(SaContext.getUuidAndReportIfEmpty());
            LocationUtils.setUserid(String.valueOf(BundlePlatform.getService(AccountService.class).getUserId()));
        } catch (Exception e) {
            LocatorLogger.logEvent("CREATE_LOCATOR",
                    "创建定位Locator-初始化定位相关id", e.getMessage());
        }
    }
}
