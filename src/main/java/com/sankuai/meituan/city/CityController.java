/*
 * Stores the current city, the city found by location, an optional area and a recent-city list,
 * each under its own key in one storage channel. City objects are cached in a static map, filled
 * from that storage or from an ICityProvider. Location requests are shared: callers arriving
 * during a run join a callback list, and one loader run serves them all. The city id comes from
 * the location extras or, failing that, from reverse geocoding on a worker thread. It is then
 * stored and delivered, and change listeners are notified on the main thread.
 */
package com.sankuai.meituan.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.base.ICityController;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.GeoCoderImplRetrofit;
import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.sniffer.SnifferProxy;
import com.meituan.android.singleton.LocationLoaderFactorySingleton;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.common.util.LogUtils;
import com.sankuai.meituan.model.Area;
import com.sankuai.meituan.model.dao.City;
import com.sankuai.model.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each instance owns its storage handle, listener lists and location thread, while CITY_CACHE and
 * recentCityLimit are static and so shared by every instance.
 */
public class CityController implements ICityController {

    private static final String CONTROLLER_LOCATE_EXCEPTION = "city_controller_locate_exception";
    private static final String LOCATE_SDK_SUCCESS = "locate_sdk_success";
    private static final String LOCATE_SDK_FAIL = "locate_sdk_fail";

    private static final String CONTROLLER_LOCATE_DATA_EXCEPTION = "city_controller_locate_data_exception";
    private static final String LOCATE_DATA_SUCCESS = "locate_data_success";
    private static final String LOCATE_DATA_FAIL = "locate_data_fail";
    private static final String GEO_SUCCESS = "geo_success";
    private static final String GEO_FAIL = "geo_fail";

    private static final int DEFAULT_RECENT_CITY_LIMIT = 3;
    /**
     * Shared by all instances; setRecentCityLimit maps zero and negatives back to 3, so it stays
     * positive.
     */
    private static int recentCityLimit = DEFAULT_RECENT_CITY_LIMIT;

    /**
     * CITY_ID_KEY holds the chosen current city and LOCATE_CITY_ID_KEY the city found by location;
     * switchCity/changeCity and setCityId change them independently. CITY_KEY holds the current
     * city as JSON.
     */
    private static final String CITY_KEY = "city";
    private static final String CITY_ID_KEY = "city_id";
    private static final String RECENT_CITY_KEY = "city_recent_city";
    private static final String LOCATE_CITY_ID_KEY = "city_locate_city_id";
    private static final String LOCATE_TIME_KEY = "city_locate_time";

    /**
     * An area id that is absent or -1 means no area is selected; see getCurrentArea.
     */
    private static final String AREA_CITY_ID_KEY = "area_city_id";
    private static final String AREA_NAME_KEY = "area_name";
    private static final String AREA_ID_KEY = "area_id";

    private static final String TAG = "CityController";

    private static final String SNIFFER_BIZ_NAME = "biz_city_controller";

    /**
     * Filled by getCityById and refreshed or pruned by clearCity. ConcurrentHashMap rejects null
     * values, which is why only non-null cities are put.
     */
    private static final ConcurrentHashMap<Long, City> CITY_CACHE = new ConcurrentHashMap<>();

    private final CIPStorageCenter storage;
    /**
     * Written on the loader and posting threads and read in log and report text, hence volatile.
     */
    private volatile long locateStartTime = 0;
    private volatile long locateSdkDuration = 0;
    private volatile long locateUiDuration = 0;
    private volatile long geoDuration = 0;
    /**
     * Set when the loader completes; the timeout timer reads it to stop early or to choose between
     * a success and a failure report, resetting it each time.
     */
    private volatile boolean locateSucceeded = false;

    /**
     * Guarded by synchronizing on the list itself. Every notifier iterates a copy, so a listener
     * that adds or removes listeners during its callback leaves the loop intact.
     */
    private final List<OnCityChangedListener> cityChangedListeners = new ArrayList<OnCityChangedListener>();
    /**
     * Callbacks waiting on the running request. Copy-on-write iteration walks a snapshot, so adds
     * and removes during a notify loop do not disturb it.
     */
    private final List<OnRequestLocationFinishCallback> locateCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Used to run listener notifications on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first startLocation and reused; its looper is handed to every loader.
     */
    private HandlerThread locationThread;
    private ICityProvider cityProvider;
    private MetricsSpeedMeterTask speedMeterTask;
    /**
     * True from the start of a loader run until notifyLocateResult or a failed
     * notifyLocationCallbacks. While it is set, startLocation only enqueues callbacks.
     */
    private volatile boolean locating = false;
    /**
     * Coordinates of the current run, kept so a late caller gets onLocationSuccess at once; reset
     * when a new run starts.
     */
    private volatile MtLocation lastLocation = null;
    /**
     * Null until getCityId first reads storage; switchCity and changeCity keep it in step
     * afterwards.
     */
    private volatile Long cachedCityId = null;
    private CountDownTimer locateTimeoutTimer;

    public CityController(Context context) {
        storage = CIPStorageCenter.instance(context, "mtplatform_base", 2);
    }

    /**
     * Linear scan for the first City whose non-null id equals cityId, skipping null entries.
     * Returns null when the provider is missing, the list is empty or nothing matches. The final
     * log fires in every miss, so the first two cases log twice.
     */
    private City findCityFromProvider(long cityId) {
        City city = null;
        if (this.cityProvider != null) {
            List<City> cityList = this.cityProvider.getCities();
            if (!CollectionUtils.isEmpty(cityList)) {
                for (City city0 : cityList) {
                    if (city0 != null && city0.getId() != null && city0.getId().longValue() == cityId) {
                        city = city0;
                        break;
                    }
                }
            } else {
                LogUtils.log("PFAC_address-center_city", "findCityFromProvider-cityList is null-id 是 :" + cityId, true);
            }
        } else {
            LogUtils.log("PFAC_address-center_city", "findCityFromProvider-cityProvider is null-id 是 :" + cityId, true);
        }
        if (city == null) {
            LogUtils.log("PFAC_address-center_city", "findCityFromProvider-city is null-id 是 :" + cityId, true);
        }
        return city;
    }

    /**
     * Runs on the caller's thread and only when the id really changed; for example, switching from
     * 10 to 10 calls nobody.
     */
    private void notifyCityChanged(final long cityId, final long lastCityId) {
        synchronized (cityChangedListeners) {
            if (cityId != lastCityId && !CollectionUtils.isEmpty(cityChangedListeners)) {
                List<OnCityChangedListener> temps = new ArrayList<>();
                temps.addAll(cityChangedListeners);
                for (OnCityChangedListener listener : temps) {
                    listener.onCityChanged(cityId);
                }
            }
        }
    }

    /**
     * 切换城市但是不通知地址中心
     */
    private void notifyCityChangedExceptAddressCenter(final long cityId, final long lastCityId) {
        // Same id check as notifyCityChanged, but address-center listeners are left out.
        synchronized (cityChangedListeners) {
            if (cityId != lastCityId && !CollectionUtils.isEmpty(cityChangedListeners)) {
                List<OnCityChangedListener> temps = new ArrayList<>();
                temps.addAll(cityChangedListeners);
                for (OnCityChangedListener listener : temps) {
                    // 地址中心使用的监听不回调
                    if (!(listener instanceof ICityController.OnCityChangedAddressCenterUseListener)) {
                        listener.onCityChanged(cityId);
                    }
                }
            }
        }
    }

    /**
     * Ends a request. Address-result callbacks get the raw result. Locate-city callbacks get
     * onCityLocated, or onLocateFailed when the result is null or has city id -1. Other callbacks
     * get nothing more, having already had onLocationSuccess. Clearing the list and resetting
     * locating lets the next startLocation begin a fresh run.
     */
    private void notifyLocateResult(final AddressResult addressResult) {
        for (ICityController.OnRequestLocationFinishCallback locateCallback : locateCallbacks) {
            if (locateCallback instanceof ICityController.OnRequestAddressResultFinishCallback) {
                ((ICityController.OnRequestAddressResultFinishCallback) locateCallback).onAddressResult(addressResult);
            } else if (locateCallback instanceof ICityController.OnRequestLocateCityFinishCallback) {
                if (addressResult == null || addressResult.getCityId() == -1) {
                    ((ICityController.OnRequestLocateCityFinishCallback) locateCallback).onLocateFailed();
                } else {
                    ((ICityController.OnRequestLocateCityFinishCallback) locateCallback).onCityLocated(addressResult.getCityId());
                }
            }
        }
        locateCallbacks.clear();
        locating = false;
    }

    /**
     * A null location ends the request with onLocationFailed for all callbacks. A real one is only
     * announced and kept in lastLocation; callbacks stay queued for the city result.
     */
    private void notifyLocationCallbacks(final MtLocation location) {
        if (location == null) {
            for (OnRequestLocationFinishCallback locateCallback : locateCallbacks) {
                locateCallback.onLocationFailed();
            }
            locateCallbacks.clear();
            locating = false;
        } else {
            for (OnRequestLocationFinishCallback locateCallback : locateCallbacks) {
                locateCallback.onLocationSuccess(location);
            }
            lastLocation = location;
        }
    }

    /**
     * An empty string or a parse error, which is printed and swallowed, yields a new empty list
     * rather than null.
     */
    public List<City> getRecentCities() {
        final String json = storage.getString(RECENT_CITY_KEY, "");

        List<City> cities = null;
        try {
            cities = (List<City>) Turbo.fromJson(TypeHelper.newParameterizedType(List.class, City.class), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities == null ? new ArrayList<City>() : cities;
    }

    /**
     * A null or empty sourceId fails at once. Unless the call is forced, a stored located city id
     * other than -1 is returned without locating. Each call builds a new adapter, so
     * startLocation's duplicate check never merges two calls.
     */
    public void requestLocateCity(Context context, String sourceId, boolean forceRequestLocation, final ICityController.OnRequestLocateCityFinishCallback callback) {
        if (TextUtils.isEmpty(sourceId)) {
            callback.onLocateFailed();
            return;
        }
        long locateCityId;
        if (!forceRequestLocation && (locateCityId = getLocateCityId()) != -1) {
            callback.onCityLocated(locateCityId);
        } else {
            // The adapter is a plain location callback, so notifyLocateResult gives it nothing. A
            // location without the cityid_mt extra yields onCityLocated(-1), not a failure.
            startLocation(context, sourceId, null, new ICityController.OnRequestLocationFinishCallback() {
                @Override
                public void onLocationSuccess(MtLocation location) {
                    Bundle bundle = location.getExtras();
                    long cityId = bundle != null ?
                            bundle.getLong("cityid_mt", -1) : -1;
                    callback.onCityLocated(cityId);
                }

                @Override
                public void onLocationFailed() {
                    callback.onLocateFailed();
                }
            });
        }
    }

    /**
     * Returns null for -1. The lookup order is CITY_CACHE, then the CITY_KEY JSON (only when id is
     * the current city), then the provider. For the current city, the provider's result is also
     * written back to CITY_KEY. Misses are not cached, so they are looked up again next time.
     */
    @Override
    public City getCityById(long id) {
        if (id == -1) {
            return null;
        }
        City city = null;
        // containsKey and get are separate reads; clearCity may remove the entry in between, and a
        // null result is logged.
        if (CITY_CACHE.containsKey(id)) {
            City question = CITY_CACHE.get(id);
            if (question == null) {
                LogUtils.log("PFAC_address-center_city", "getCity-city is null-id 是 :" + id, true);
            }
            return question;
        }
        // Only the current city has a stored JSON copy.
        if (getCityId() == id) {
            final String json = storage.getString(CITY_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    city = (City) Turbo.fromJson(City.class, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (city != null) {
                CITY_CACHE.put(id, city);
                return city;
            }
        }
        city = findCityFromProvider(id);
        if (getCityId() == id) {
            try {
                storage.setString(CITY_KEY, Turbo.toJson(city));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (city != null) {
            CITY_CACHE.put(id, city);
        }
        return city;
    }

    // 移除尚未回调的定位回调
    @Override
    public void requestLocation(OnRequestLocationFinishCallback locateCallback) {
        // Drops this callback from the pending list so the running request will not call it; the
        // request itself continues.
        if (!CollectionUtils.isEmpty(locateCallbacks)) {
            locateCallbacks.remove(locateCallback);
        }
    }

    /**
     * Writes or, for null, removes the three area keys, then posts onAreaChanged to the listeners.
     * A new area is announced when none was set or its id differs; clearing is announced only if
     * an area existed.
     */
    @Override
    public void setArea(final Area area) {

        final Area currentArea = getCurrentArea();

        if (area != null) {
            storage.setLong(AREA_ID_KEY, area.id);
            storage.setString(AREA_NAME_KEY, area.name);
            storage.setLong(AREA_CITY_ID_KEY, area.cityId);
            LogUtils.log("PFAC_address-center_city", "setArea-setarea.id:" + area.id + "，area.name:" + area.name + "，area.cityId:" + area.cityId, true);

            // The check runs later, on the main thread, but compares against currentArea as
            // captured before the write.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (cityChangedListeners) {
                        if (currentArea == null || area.id != currentArea.id) {
                            if (!CollectionUtils.isEmpty(cityChangedListeners)) {
                                List<OnCityChangedListener> temps = new ArrayList<>();

                                temps.addAll(cityChangedListeners);

                                for (OnCityChangedListener listener : temps) {
                                    listener.onAreaChanged(area);
                                }
                            }
                        }
                    }
                }
            });

        } else {
            storage.remove(AREA_ID_KEY);
            storage.remove(AREA_NAME_KEY);
            storage.remove(AREA_CITY_ID_KEY);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (cityChangedListeners) {
                        if (currentArea != null) {
                            if (!CollectionUtils.isEmpty(cityChangedListeners)) {

                                List<OnCityChangedListener> temps = new ArrayList<>();

                                temps.addAll(cityChangedListeners);

                                for (OnCityChangedListener listener : temps) {
                                    listener.onAreaChanged(null);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the same list as getRecentCities, cut to DEFAULT_RECENT_CITY_LIMIT regardless of
     * setRecentCityLimit; for example, five stored cities return a subList view of the first
     * three.
     */
    @Override
    public List<City> getCityList() {
        final String json = storage.getString(RECENT_CITY_KEY, "");

        List<City> cities = null;
        try {
            cities = (List<City>) Turbo.fromJson(TypeHelper.newParameterizedType(List.class, City.class), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cities == null) {
            cities = new ArrayList<>();
        }
        return cities.size() > DEFAULT_RECENT_CITY_LIMIT ? cities.subList(0, DEFAULT_RECENT_CITY_LIMIT) : cities;
    }

    /**
     * Affects only later setCurrentCity calls; an already stored list is not trimmed.
     */
    public void setRecentCityLimit(int limit) {
        if (limit <= 0) {
            recentCityLimit = DEFAULT_RECENT_CITY_LIMIT;
        } else {
            recentCityLimit = limit;
        }
    }

    /**
     * Starts or joins the single shared run. A null context or callback returns without any
     * callback. If a run is active, the callback is only enqueued. Otherwise the method arms the
     * timeout, registers the completion listener and starts a cached-strategy loader on the
     * location thread.
     */
    @Override
    public void startLocation(Context context, String sourceId, LoadConfig config, OnRequestLocationFinishCallback callback) {
        LogUtils.log("PFAC_address-center_city", "requestLocateCityId-开始定位请求", true);
        if (context == null || callback == null) {
            LogUtils.log("PFAC_address-center_city", "requestLocateCityId-context或callback为null, 流程结束", true);
            return;
        }
        if(locationThread==null){
            locationThread = new HandlerThread("locationlooper");
            locationThread.start();
        }
        final Loader<MtLocation> loader = LocationLoaderFactorySingleton
                .createLocationLoaderWrapperWithoutLifecycle(sourceId)
                .createLocationLoader(context, LocationLoaderFactory.LoadStrategy.useCache, config, locationThread.getLooper());
        // Fails only this caller: the callback is not enqueued and locating is left unchanged.
        if (loader == null) {
            LogUtils.log("PFAC_address-center_city", "requestLocateCityId-loader为null, 回调失败, 流程结束", true);
            callback.onLocationFailed();
            return;
        }
        // contains() stops the same instance from being queued twice.
        if (!locateCallbacks.contains(callback)) {
            // 正在定位且已拿到经纬度时，先回调经纬度；lastLocation为null表示还在定位中
            if (locating && lastLocation != null) {
                callback.onLocationSuccess(lastLocation);
            }
            locateCallbacks.add(callback);
        }
        if (locating) {
            LogUtils.log("PFAC_address-center_city", "requestLocateCityId-正在定位中, 不可重复请求", true);
            return;
        }
        // Cleared so a caller who joins before this run's coordinates arrive is not served an
        // earlier run's location.
        lastLocation = null;
        locating = true;
        // 默认是6秒，可由config的locationTimeout指定
        String locateTimeout = config != null ? config.get("locationTimeout") : null;
        // The timeout is in ms and ticks every second. A config locationTimeout must be an integer
        // string, since Long.valueOf throws otherwise; for example, "3000" gives 3 s, and an
        // absent value gives 6000.
        locateTimeoutTimer = new CountDownTimer(!TextUtils.isEmpty(locateTimeout) ? Long.valueOf(locateTimeout) : 6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If the loader has completed, this tick cancels the timer, so onFinish and its
                // failure report never run.
                if (locateSucceeded) {
                    locateSucceeded = false;
                    if (locateTimeoutTimer != null) {
                        locateTimeoutTimer.cancel();
                        locateTimeoutTimer = null;
                    }
                }
            }

            @Override
            public void onFinish() {
                // Reached only if no tick saw completion. The timer reports the outcome but never
                // ends the request or calls callbacks.
                if (locateSucceeded) {
                    locateSucceeded = false;
                    SnifferProxy.getInstance().reportSuccess(SNIFFER_BIZ_NAME, CONTROLLER_LOCATE_EXCEPTION, LOCATE_SDK_SUCCESS);
                } else {
                    SnifferProxy.getInstance().reportFailure(SNIFFER_BIZ_NAME, CONTROLLER_LOCATE_EXCEPTION, LOCATE_SDK_FAIL);
                }
                if (locateTimeoutTimer != null) {
                    locateTimeoutTimer.cancel();
                    locateTimeoutTimer = null;
                }
            }
        };
        // Handles this run's single result: logs the SDK time and coordinates, flags
        // locateSucceeded for the timer, then posts the work through LocationPostHandler.
        loader.registerListener(loader.getId(), new Loader.OnLoadCompleteListener<MtLocation>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onLoadComplete(@NonNull Loader<MtLocation> loader, @Nullable final MtLocation location) {
                speedMeterTask.recordStep("CityControllerLocate:Locate_SDK_Success").report();
                locateSdkDuration = System.currentTimeMillis() - locateStartTime;
                StringBuilder logInfo = new StringBuilder();
                logInfo.append("PFAC_address-center_city:定位SDK正常返回，耗时：" + locateSdkDuration);
                // Null or zero coordinates count as no data.
                if (!isValidLocation(location)) {
                    logInfo.append(", 数据为null");
                } else {
                    String from = "";
                    double gpsLat = 0.0;
                    double gpsLng = 0.0;
                    Bundle extras = location.getExtras();
                    if (extras != null) {
                        from = location.getExtras().getString("from");
                        gpsLat = location.getExtras().getDouble("gpslat");
                        gpsLng = location.getExtras().getDouble("gpslng");
                    }
                    logInfo.append(", " + location.getLatitude() + ":" + location.getLongitude() +
                            ",provider:" + location.getProvider() + ",accuracy:" + location.getAccuracy() +
                            ",from:" + from + ",time:" + location.getTime() + ",gpslatlng:" + gpsLat + "," + gpsLng);
                }
                LogUtils.log("PFAC_address-center_city", "requestLocateCityId-logInfo:" + logInfo.toString(), true);
                locateSucceeded = true;
                SnifferProxy.getInstance().reportSuccess(SNIFFER_BIZ_NAME, CONTROLLER_LOCATE_EXCEPTION, LOCATE_SDK_SUCCESS);
                // No usable coordinates: every pending callback fails, the run ends, and no city
                // is stored.
                if (!isValidLocation(location)) {
                    final long changeFailThreadStart = System.currentTimeMillis();
                    LocationPostHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLocationCallbacks(null);
                            SnifferProxy.getInstance().reportFailureWithLog(SNIFFER_BIZ_NAME, CONTROLLER_LOCATE_DATA_EXCEPTION, LOCATE_DATA_FAIL, "定位SDK返回数据为空，定位耗时为：" + locateSdkDuration + "ms,切换到定位失败线程耗时为：" + (System.currentTimeMillis() - changeFailThreadStart));
                        }
                    });
                } else {
                    final long changeUiThreadStart = System.currentTimeMillis();
                    speedMeterTask.recordStep("CityControllerLocate:Change_UI_Thread_Start");
                    LocationPostHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            speedMeterTask.recordStep("CityControllerLocate:Change_UI_Thread_Success").report();
                            locateUiDuration = System.currentTimeMillis() - changeUiThreadStart;
                            LogUtils.log("PFAC_address-center_city", "requestLocateCityId-定位数据正常，切换到定位成功线程耗时：" + locateUiDuration, true);
                            notifyLocationCallbacks(location);
                            SnifferProxy.getInstance().reportSuccess(SNIFFER_BIZ_NAME, CONTROLLER_LOCATE_DATA_EXCEPTION, LOCATE_DATA_SUCCESS);

                            // -1 marks that the cityid_mt extra is absent, whether the key or the
                            // whole Bundle is missing.
                            Bundle extras = location.getExtras();
                            long cityId = extras != null ?
                                    extras.getLong("cityid_mt", -1) : -1;
                            //如果有城市id，则不需要逆地址解析
                            if (cityId != -1) {
                                setCityId(cityId);
                                saveLocateTime(System.currentTimeMillis());
                                AddressResult addressResult = new AddressResult();
                                addressResult.setCityId((int) cityId);
                                addressResult.setCity(extras.getString("city"));
                                addressResult.setDistrict(extras.getString("district"));
                                addressResult.setDetail(extras.getString("detail"));
                                notifyLocateResult(addressResult);
                                SnifferProxy.getInstance().reportSuccess(SNIFFER_BIZ_NAME, CONTROLLER_LOCATE_DATA_EXCEPTION, GEO_SUCCESS);
                                return;
                            }

                            // 如果没有cityId,需要做一次逆地址解析,是网络操作,不能放在主线程
                            Jarvis.newThread("city_location", new Runnable() {
                                @Override
                                public void run() {
                                    speedMeterTask.recordStep("CityControllerLocate:Geo_Thread_Start");
                                    final long geoThreadStart = System.currentTimeMillis();
                                    AddressResult addressResult = null;
                                    // Any geocoder exception leaves the result null, which city
                                    // callbacks receive as onLocateFailed.
                                    try {
                                        GeoCoderImplRetrofit geoCoderImplAppApi = new GeoCoderImplRetrofit();
                                        addressResult = geoCoderImplAppApi.getAddress(location);
                                    } catch (Exception e) {
                                        // 解析失败时按无结果处理
                                    }
                                    final AddressResult finalAddressResult = addressResult;
                                    LocationPostHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            speedMeterTask.recordStep("CityControllerLocate:Geo_Thread_Success").report();
                                            geoDuration = System.currentTimeMillis() - geoThreadStart;
                                            LogUtils.log("PFAC_address-center_city", "requestLocateCityId-定位数据没有城市信息，切换到逆地址解析结束线程耗时：" + geoDuration, true);
                                            // A result with city id -1 is passed on but not
                                            // stored, so the previously located city is kept.
                                            if (finalAddressResult != null && finalAddressResult.getCityId() != -1) {
                                                setCityId(finalAddressResult.getCityId());
                                                saveLocateTime(System.currentTimeMillis());
                                            }
                                            notifyLocateResult(finalAddressResult);
                                            // Any non-null result counts as success, even one with
                                            // city id -1.
                                            if (finalAddressResult != null) {
                                                SnifferProxy.getInstance().reportSuccess(SNIFFER_BIZ_NAME, CONTROLLER_LOCATE_DATA_EXCEPTION, GEO_SUCCESS);
                                            } else {
                                                SnifferProxy.getInstance().reportFailureWithLog(SNIFFER_BIZ_NAME, CONTROLLER_LOCATE_DATA_EXCEPTION, GEO_FAIL, "定位数据没有城市信息，切换到逆地址解析结束线程耗时：" + geoDuration);
                                            }
                                            SnifferProxy.getInstance().reportSuccess(TAG, "city", "run");
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            }
        });
        if (null != locateTimeoutTimer) {
            locateTimeoutTimer.start();
        }
        locateStartTime = System.currentTimeMillis();
        // Must exist before startLoading, because the completion listener and posted runnables
        // call recordStep on it unchecked; it is reused across runs.
        if (speedMeterTask == null) {
            speedMeterTask = MetricsSpeedMeterTask.create("CityControllerLocateTask");
        }
        speedMeterTask.recordStep("CityControllerLocate:StartLoading");
        loader.startLoading();
    }

    /**
     * An exact zero in either coordinate counts as invalid; for example, latitude 0.0 with
     * longitude 116.4 is rejected.
     */
    private boolean isValidLocation(MtLocation location) {
        return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
    }

    /**
     * Epoch milliseconds, read back by getLastCityId.
     */
    private void saveLocateTime(long locateTime) {
        storage.setLong(LOCATE_TIME_KEY, locateTime);
    }

    /**
     * Stores the located city id, not the current one, and posts onCityIdChanged when it differs
     * from the previous value; for example, locating city 10 twice notifies only once.
     */
    @Override
    public void setCityId(final long id) {
        final long lastLocateCityId = getLocateCityId();
        storage.setLong(LOCATE_CITY_ID_KEY, id);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (cityChangedListeners) {
                    if (id != lastLocateCityId) {
                        if (!CollectionUtils.isEmpty(cityChangedListeners)) {

                            List<OnCityChangedListener> temps = new ArrayList<>();

                            temps.addAll(cityChangedListeners);

                            for (OnCityChangedListener listener : temps) {
                                listener.onCityIdChanged(id);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes cityId current, notifies all listeners including address-center ones, then clears the
     * area. The old id is captured before CITY_ID_KEY is overwritten.
     */
    @Override
    public void switchCity(final long cityId, final Context context) {
        final long lastCityId = getCityId();

        storage.setLong(CITY_ID_KEY, cityId);

        // cachedCityId may still hold the old id here, so getCityById's current-city branches
        // compare against the previous city. For example, switching 1→10 resolves 10 from the
        // cache or the provider, and its JSON is written just below.
        final City city = getCityById(cityId);
        cachedCityId = cityId;
        LogUtils.log("PFAC_address-center_city", "setCityId-id:" + cityId, true);
        if (city != null) {
            try {
                storage.setString(CITY_KEY, Turbo.toJson(city));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Listeners always run on the main thread: called directly there, posted otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyCityChanged(cityId, lastCityId);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCityChanged(cityId, lastCityId);
                }
            });
        }

        // The area belonged to the previous city, so it is dropped; onAreaChanged(null) fires only
        // if one was set.
        setArea(null);
    }

    /**
     * Same storage and comparison as setArea, but address-center listeners are never called.
     */
    @Override
    public void setSelectedArea(final Area area) {
        final Area currentArea = getCurrentArea();
        if (area != null) {
            storage.setLong(AREA_ID_KEY, area.id);
            storage.setString(AREA_NAME_KEY, area.name);
            storage.setLong(AREA_CITY_ID_KEY, area.cityId);
            LogUtils.log("PFAC_address-center_city", "setAreaAddressCenter-setarea.id:" + area.id + "，area.name:" + area.name + "，area.cityId:" + area.cityId, true);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (cityChangedListeners) {
                        if (currentArea == null || area.id != currentArea.id) {
                            if (!CollectionUtils.isEmpty(cityChangedListeners)) {
                                List<OnCityChangedListener> temps = new ArrayList<>();

                                temps.addAll(cityChangedListeners);

                                for (OnCityChangedListener listener : temps) {
                                    // 地址中心使用的监听不回调
                                    if (!(listener instanceof ICityController.OnCityChangedAddressCenterUseListener)) {
                                        listener.onAreaChanged(area);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else {
            storage.remove(AREA_ID_KEY);
            storage.remove(AREA_NAME_KEY);
            storage.remove(AREA_CITY_ID_KEY);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (cityChangedListeners) {
                        if (currentArea != null) {
                            if (!CollectionUtils.isEmpty(cityChangedListeners)) {
                                List<OnCityChangedListener> temps = new ArrayList<>();

                                temps.addAll(cityChangedListeners);

                                for (OnCityChangedListener listener : temps) {
                                    // 地址中心使用的监听不回调
                                    if (!(listener instanceof ICityController.OnCityChangedAddressCenterUseListener)) {
                                        listener.onAreaChanged(null);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Matches the provider's cities against address.getCityId(). A null address, a missing
     * provider or no match gives null, with no logging or caching.
     */
    @Override
    public City findCityByAddress(AddressResult address) {
        City city = null;

        if (address != null && cityProvider != null) {
            List<City> cityList = cityProvider.getCities();

            if (!CollectionUtils.isEmpty(cityList)) {
                for (City city0 : cityList) {
                    if (city0 != null && city0.getId() != null && city0.getId().longValue() == address.getCityId()) {
                        city = city0;
                        break;
                    }
                }
            }
        }
        return city;
    }

    /**
     * Moves city to the front of the recent list, capped at recentCityLimit. A same-id entry is
     * removed first; if the list is still full, index limit-1 is dropped. With limit 3, [A,B,C]
     * plus D gives [D,A,B], and [A,B,C] plus B gives [B,A,C]. Ids of 0 or below are ignored.
     */
    @Override
    public void setCurrentCity(City city) {
        if (city != null && city.getId() > 0) {
            List<City> recentCities = getRecentCities();
            for (City c : recentCities) {
                // Breaking immediately avoids continuing a for-each over the list just modified.
                if (c.getId().equals(city.getId())) {
                    recentCities.remove(c);
                    break;
                }
            }
            if (recentCities.size() >= recentCityLimit) {
                recentCities.remove(recentCityLimit - 1);
            }
            recentCities.add(0, city);
            try {
                storage.setString(RECENT_CITY_KEY, Turbo.toJson(recentCities));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing or -1 id returns null; otherwise a missing name and city id default to "" and -1.
     */
    @Override
    public Area getCurrentArea() {
        final Area currentArea = new Area();
        currentArea.id = storage.getLong(AREA_ID_KEY, -1);
        if (currentArea.id == -1) {
            return null;
        }
        currentArea.name = storage.getString(AREA_NAME_KEY, "");
        currentArea.cityId = storage.getLong(AREA_CITY_ID_KEY, -1);
        return currentArea;
    }

    /**
     * Reads CITY_ID_KEY directly, bypassing cachedCityId.
     */
    public long getStoredCityId() {
        return storage.getLong(CITY_ID_KEY, -1);
    }

    /**
     * Same sequence as switchCity, but address-center listeners are skipped for both the city
     * change and the area clearing.
     */
    @Override
    public void changeCity(final long cityId, final Context context) {
        final long lastCityId = getCityId();

        storage.setLong(CITY_ID_KEY, cityId);

        final City city = getCityById(cityId);
        cachedCityId = cityId;
        LogUtils.log("PFAC_address-center_city", "setCityIdAddressCenter-id:" + cityId, true);
        if (city != null) {
            try {
                storage.setString(CITY_KEY, Turbo.toJson(city));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyCityChangedExceptAddressCenter(cityId, lastCityId);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCityChangedExceptAddressCenter(cityId, lastCityId);
                }
            });
        }

        setSelectedArea(null);
    }

    /**
     * Locates only when no located city id is stored.
     */
    public void requestLocateCityCached(Context context, String sourceId, OnRequestLocateCityFinishCallback callback) {
        requestLocateCity(context, sourceId, false, callback);
    }

    /**
     * True when a current city is set and equals the located city; it does not report a running
     * request.
     */
    @Override
    public boolean isLocating() {
        return getCityId() != -1 && getCityId() == getLocateCityId();
    }

    public void setCityProvider(final ICityProvider cityProvider) {
        this.cityProvider = cityProvider;
    }

    /**
     * Shares getCityById's cache and fallback order; null when no city is set.
     */
    @Override
    public City getCurrentCity() {
        return getCityById(getCityId());
    }

    /**
     * Storage is read only on first use; after that the value comes from cachedCityId. -1 means no
     * city.
     */
    @Override
    public long getCityId() {
        if (cachedCityId == null) {
            cachedCityId = storage.getLong(CITY_ID_KEY, -1);
        }
        return cachedCityId;
    }

    @Override
    public String getCityName() {
        final City city = getCurrentCity();
        return city == null ? "" : city.getName();
    }

    /**
     * If reading as a long throws, for instance when the value was saved as an int, it retries as
     * int; -1 if both fail or nothing is stored.
     */
    @Override
    public long getLocateCityId() {
        try {
            return storage.getLong(LOCATE_CITY_ID_KEY, -1);
        } catch (Throwable throwable) {
            //ignore
        }
        try {
            return storage.getInteger(LOCATE_CITY_ID_KEY, -1);
        } catch (Throwable throwable) {
            //ignore
        }
        return -1;
    }

    /**
     * Returns the locate time saved by saveLocateTime, or -1 if none.
     */
    @Override
    public long getLastCityId() {
        return storage.getLong(LOCATE_TIME_KEY, -1);
    }

    /**
     * True once any current city id is stored, whatever its source.
     */
    @Override
    public boolean isCityLocated() {
        return getCityId() != -1;
    }

    // 移除城市变化监听
    @Override
    public boolean registerCityChangedListener(final OnCityChangedListener listener) {
        // Removes listener and reports whether it was registered; the shared lock keeps this apart
        // from notification loops.
        synchronized (cityChangedListeners) {
            return cityChangedListeners.remove(listener);
        }
    }

    /**
     * Uses the current city's display name; empty when unknown.
     */
    @Override
    public String getLocatedCityName() {
        final City city = getCurrentCity();
        return city == null ? "" : city.getDisplayName();
    }

    /**
     * A repeat registration of the same instance is ignored.
     */
    @Override
    public void addCityChangedListener(final OnCityChangedListener listener) {
        synchronized (cityChangedListeners) {
            if (!cityChangedListeners.contains(listener)) {
                cityChangedListeners.add(listener);
            }
        }
    }

    @Override
    @Deprecated
    public void locateCity(final Context cxt, final ICityController.OnRequestLocationFinishCallback locateCallback) {
        locateCityWithConfig(cxt, null, locateCallback);
    }

    /**
     * Passes an empty sourceId, which startLocation, unlike requestLocateCity, accepts.
     */
    @Override
    @Deprecated
    public void locateCityWithConfig(Context cxt, LoadConfig config, final ICityController.OnRequestLocationFinishCallback locateCallback) {
        startLocation(cxt, "", config, locateCallback);
    }

    /**
     * Runs on a Jarvis executor thread, so it returns before the work finishes. The stored
     * current-city JSON is rewritten from the provider. Each cached City is then replaced by the
     * provider's copy, or removed if the provider no longer has it.
     */
    @Override
    public void clearCity() {
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long cityId = getCityId();
                    City city = findCityFromProvider(cityId);
                    storage.setString(CITY_KEY, Turbo.toJson(city));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // ConcurrentHashMap iterators are weakly consistent, so put on existing keys and
                // iterator.remove are allowed mid-iteration, even with other threads reading.
                Iterator<Map.Entry<Long, City>> iterator = CITY_CACHE.entrySet().iterator();
                while (iterator.hasNext()) {
                    Long cityId = iterator.next().getKey();
                    City city = findCityFromProvider(cityId);
                    if (city != null) {
                        CITY_CACHE.put(cityId, city);
                    } else {
                        iterator.remove();
                    }
                }
            }
        });
    }
}
