/*
 * Bridges a Java navigation API to a native engine over JNI. It loads the engine library, creates
 * and tears down the native side, forwards settings, sensor samples and route requests down to it,
 * and relays native callbacks up to the registered observers. Loading tries a dynamically
 * delivered library first and falls back to the bundled one, reporting which path was taken. A
 * static read-write lock and the destroyed flag guard shared state: init, destroy and a few
 * setters take the write lock, while forwarding calls take the read lock and skip the native call
 * through checkState once the engine is destroyed. init must succeed before forwarding calls do
 * anything, and route callbacks are filtered against the last request id recorded by setRouteData
 * or calculateRoute.
 */
package com.meituan.sankuai.map.navi.naviengine;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.sankuai.map.navi.naviengine.dynamic.DynamicBundle;
import com.meituan.sankuai.map.navi.naviengine.dynamic.NaviDynamicObserver;
import com.meituan.sankuai.map.navi.naviengine.log.Logger;
import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;
import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.map.navi.naviengine.model.BikeInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CalcRouteInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CarInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CrossGuideInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CrossImageInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CurMarkerInfo;
import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.map.navi.naviengine.model.GuidanceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.HoverWindowInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocParaRoadsInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviCameraInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLaneInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviNetworkRequest;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPath;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPoint;
import com.meituan.sankuai.map.navi.naviengine.model.NaviRouteOptions;
import com.meituan.sankuai.map.navi.naviengine.model.NaviStatisticsInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviVersionInfos;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.map.navi.naviengine.model.PathMatchInfo;
import com.meituan.sankuai.map.navi.naviengine.model.PathTrafficInfo;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.map.navi.naviengine.model.SoundInfo;
import com.meituan.sankuai.map.navi.naviengine.model.StringStringPair;
import com.meituan.sankuai.map.navi.naviengine.model.SuggestChangePathReason;
import com.meituan.sankuai.map.navi.naviengine.model.TraceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficCongestionInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;
import com.meituan.sankuai.map.navi.naviengine.playback.NaviPlaybackMsg;
import com.meituan.sankuai.map.navi.naviengine.playback.NaviPlaybackObserver;
import com.meituan.sankuai.map.navi.naviengine.util.Utils;
import com.meituan.sankuai.navisdk.shadow.proxy.DynloaderProxy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * Kept by the shrinker together with the annotated fields and methods below, so native code can
 * still reach this class and its members by their names.
 */
@Keep
public class NativeNaviEngine implements NaviEngine {
    /**
     * Library bundled with the app, loaded with System.loadLibrary whenever the dynamically
     * delivered library cannot be used.
     */
    private static final String BACKUP_NAVI_ENGINE_SO_NAME = "naviengine2";

    /**
     * Name passed to DynloaderProxy to check, load or download the dynamically delivered library.
     */
    private static final String DYN_NAVI_ENGINE_SO_NAME = "naviengine";

    /**
     * Created lazily by getInstance; after that, every call returns this same object.
     */
    private static NaviEngine sInstance;

    /**
     * Static, so one lock is shared by every instance; writeLock and readLock below are its two
     * views.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private static final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    private static final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

    private Context context;

    @Keep
    private long nativePtr = 0;

    /**
     * Maps the id returned by nativeAddLocationObserver to its observer; onFusionLocation uses the
     * id the native side passes back to pick the recipient.
     */
    @Keep
    private HashMap<Long, LocationObserver> mLocObMap = new HashMap<>();

    /**
     * Receives onPvaLocation updates; it is set without any lock and is not cleared by destroy.
     */
    private PvaLocationObserver mPvaLocationObserver = null;

    /**
     * Main callback target; init sets it and destroy clears it, and most native callbacks drop
     * their event while it is null.
     */
    private NaviObserver naviObserver = null;
    private NaviLocationObserver locationObserver = null;
    /**
     * The playback and dynamic observers are set through their own setters under the write lock,
     * and destroy leaves both in place.
     */
    private NaviPlaybackObserver playbackObserver = null;
    private NaviDynamicObserver dynamicObserver = null;

    /**
     * Starts true so the first successful init runs nativeInitialize, and so checkState skips
     * every forwarding call made before that.
     */
    private boolean destroyed = true;
    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs this
     * object, so runnables from queueEvent run on that thread; constructing it on a thread without
     * a looper throws.
     */
    private final Handler handler = new Handler();
    /**
     * Assigned in init before the library is loaded, because loadFromRemote and getDynamicBundle
     * read its flags.
     */
    private NaviConfig naviConfig = null;
    /**
     * Id of the latest normal route request. It stays -1 until setRouteData or the five-argument
     * calculateRoute gets a real id back, and route results of type 0 that carry any other id are
     * dropped.
     */
    private final AtomicInteger normalReqId = new AtomicInteger(-1);

    /**
     * get the singleton
     *
     * @return NativeNaviEngine singleton
     */
    public static NaviEngine getInstance() {
        // Fast path that skips locking once the instance exists.
        if (sInstance != null) {
            return sInstance;
        }
        // The second check inside the lock ensures that two threads racing past the first check
        // still create only one instance.
        synchronized (NativeNaviEngine.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new NativeNaviEngine();
        }
        return sInstance;
    }


    /**
     * Loads the engine library through DynLoader; starts a download when it is not available yet.
     * @param context
     * @return
     */
    private LoadSoResult loadFromRemote(Context context) {
        // The reason codes tell loadNaviSo why the bundled library was used: 1 when the config
        // marks a dynamic bundle, 2 when library hotfix is disabled, 3 when loading returns false,
        // 4 when loading throws, 5 when a download was started instead, 6 when starting the
        // download threw, and 7 when the availability check threw.
        if (naviConfig.getIsDynamicBundle()) {
            return new LoadSoResult(false, 1);
        }
        if (!naviConfig.isSoHotfixEnable()) {
            return new LoadSoResult(false, 2);
        }

        try {
            // The library is loaded only when DynloaderProxy reports it as available; the second
            // argument is passed through unchanged.
            if (DynloaderProxy.available(DYN_NAVI_ENGINE_SO_NAME, 1)) {
                try {
                    if (DynloaderProxy.load(DYN_NAVI_ENGINE_SO_NAME)) {
                        return new LoadSoResult(true);
                    } else {
                        return new LoadSoResult(false, 3);
                    }
                } catch (Throwable ex2) {
                    return new LoadSoResult(false, 4, ex2.getMessage());
                }
            } else {
                // When the library is not yet available, a download is requested and the call
                // still reports failure with reason 5. This launch therefore falls back to the
                // bundled library, and only a later init can pick up the downloaded one.
                try {
                    List<String> cmtBlacklist = new ArrayList<String>();
                    cmtBlacklist.add(DYN_NAVI_ENGINE_SO_NAME);

                    final long startTime = System.currentTimeMillis();
                    // The callback is built only while the field is null, so its startTime is the
                    // one captured at that first build. Later calls reuse it until destroy clears
                    // the field, and the durations reported on success or failure are measured
                    // from that moment.
                    if (downloadCallBack == null) {
                        downloadCallBack = new DynloaderProxy.DynLoaderDownloadCallBack() {
                            @Override
                            public void onDynDownloadSuccess() {
                                HashMap<String, String> tags = new HashMap<>();
                                tags.put("success", "1");
                                Logger.report(DOWNLOAD_ENGINE_SO_RESULT, System.currentTimeMillis() - startTime, tags, "");
                            }


                            @Override
                            public void onDynDownloadFailure() {
                                HashMap<String, String> tags = new HashMap<>();
                                tags.put("success", "0");
                                Logger.report(DOWNLOAD_ENGINE_SO_RESULT, System.currentTimeMillis() - startTime, tags, "");
                            }

                        };
                    }


                    // toggleDownload receives the shared callback, a one-entry list holding the
                    // dynamic library name, and true. The download count metric is reported each
                    // time a download is requested this way.
                    DynloaderProxy.toggleDownload(downloadCallBack, cmtBlacklist, true);
                    Logger.report(DOWNLOAD_ENGINE_SO_COUNT, 1.0f);
                    return new LoadSoResult(false, 5);
                } catch (Throwable ex3) {
                    return new LoadSoResult(false, 6, ex3.getMessage());
                }
            }

        } catch (Throwable ex) {
            return new LoadSoResult(false, 7, ex.getMessage());
        }


    }


    /**
     * Metric keys passed to Logger.report, covering download requests and their outcome, and
     * library load success or failure.
     */
    private static final String DOWNLOAD_ENGINE_SO_COUNT = "mt_navi_download_engine_so_count";
    private static final String DOWNLOAD_ENGINE_SO_RESULT = "mt_navi_download_engine_so_result";

    private static final String LOAD_ENGINE_SO_SUCCESS = "mt_navi_load_engine_so_success";
    private static final String LOAD_ENGINE_SO_FAIL = "mt_navi_load_engine_so_fail";

    /**
     * Shared download callback; loadFromRemote creates it lazily and destroy resets it to null.
     */
    private DynloaderProxy.DynLoaderDownloadCallBack downloadCallBack;

    /**
     * Returns whether some engine library is now loaded. The dynamic library is reported with
     * source 2; otherwise the bundled library is reported with source 1, together with the reason
     * code and message from the dynamic attempt.
     */
    private boolean loadNaviSo(Context context) {
        LoadSoResult loadSoResult = loadFromRemote(context);
        if (loadSoResult.isSuccess()) {
            HashMap<String, String> tags = new HashMap<>();
            tags.put("source", "2");
            Logger.report(LOAD_ENGINE_SO_SUCCESS, 1.0f, tags, "");
            return true;
        }
        // Reached for every failure reason, including 5, where a download was only just started.
        try {
            System.loadLibrary(BACKUP_NAVI_ENGINE_SO_NAME);

            HashMap<String, String> tags = new HashMap<>();
            tags.put("source", "1");
            tags.put("reason", loadSoResult.getReason() + "");
            tags.put("exception", loadSoResult.getException());
            Logger.report(LOAD_ENGINE_SO_SUCCESS, 1.0f, tags, "");
            return true;
        } catch (Throwable ex) {
            Logger.e("loadNaviSo", "Fail to load " + BACKUP_NAVI_ENGINE_SO_NAME + ", reason: " + loadSoResult.getReason() + ", local: " + ex.getMessage() + ", remote: " + loadSoResult.getException());

            HashMap<String, String> tags = new HashMap<>();
            tags.put("reason", loadSoResult.getReason() + "");
            tags.put("exception", ex.getMessage());
            Logger.report(LOAD_ENGINE_SO_FAIL, 1.0f, tags, loadSoResult.getException());
            return false;
        }
    }

    /**
     * Stores the context, the config and both observers even when loading fails or the engine is
     * already running. It then creates the native side only when the library loaded and the engine
     * is currently destroyed, so a second init while running keeps the existing native engine and
     * does not pass it the new config. The return value says whether the library loaded, not
     * whether native initialization ran.
     */
    @Override
    public boolean init(Context context, NaviConfig config, NaviObserver naviObserver, NaviLocationObserver locationObserver) {
        writeLock.lock();
        this.context = context;
        // Must precede loadNaviSo, which reads the config's dynamic-bundle and hotfix flags.
        naviConfig = config;
        boolean result = loadNaviSo(context);
        this.naviObserver = naviObserver;
        this.locationObserver = locationObserver;
        if (result && destroyed) {
            // Passes this object so native code has a receiver for the callback methods below.
            nativeInitialize(this, config);
            destroyed = false;
        }
        writeLock.unlock();
        return result;
    }

    /**
     * Does nothing when the engine is already destroyed. Otherwise it tears down the native side
     * and clears the two observers set by init and the download callback; the playback, dynamic
     * and PVA observers and the location observer map are kept.
     */
    @Override
    public void destroy() {
        writeLock.lock();
        if (!destroyed) {
            nativeDestroy();
            destroyed = true;
            naviObserver = null;
            locationObserver = null;
            downloadCallBack = null;
        }
        writeLock.unlock();
    }

    /**
     * Because destroy does nothing once the engine is destroyed, an earlier explicit destroy means
     * the native side is still torn down only once.
     */
    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    /**
     * Reports the same flag as isNativeDestroy; taking the read lock makes the read wait while
     * init or destroy hold the write lock.
     */
    public boolean isDestroy() {
        readLock.lock();
        boolean destroy = destroyed;
        readLock.unlock();
        return destroy;
    }

    /**
     * The new config goes only to the native engine; the naviConfig field read by library loading
     * and getDynamicBundle still holds the config from init.
     */
    @Override
    public void setNaviConfig(NaviConfig conf) {
        readLock.lock();
        if (!checkState("setNaviConfig")) {
            nativeSetNaviConfig(conf);
        }
        readLock.unlock();
    }

    /**
     * Returns null when destroyed; otherwise the config object comes back from the native engine.
     */
    @Override
    public NaviConfig getNaviConfig() {
        readLock.lock();
        NaviConfig result = null;
        if (!checkState("getNaviConfig")) {
            result = nativeGetNaviConfig();
            result.setSoHotfixEnable(result.isSoHotfixEnable());
            result.setEnableDynLocalEnv(result.isEnableDynLocalEnv());
        }
        readLock.unlock();
        return result;
    }

    /**
     * Takes the write lock, unlike most setters, so no other forwarding call or lock-holding
     * callback runs while the mode changes.
     */
    @Override
    public void setEngineMode(int mode) {
        writeLock.lock();
        if (!checkState("setEngineMode")) {
            nativeSetEngineMode(mode);
        }
        writeLock.unlock();
    }

    /**
     * -1 signals that the engine was destroyed or never initialized.
     */
    @Override
    public int getEngineMode() {
        readLock.lock();
        int result = -1;
        if (!checkState("getEngineMode")) {
            result = nativeGetEngineMode();
        }
        readLock.unlock();
        return result;
    }

    @Override
    public int getNaviType() {
        readLock.lock();
        int result = -1;
        if (!checkState("getNaviType")) {
            result = nativeGetNaviType();
        }
        readLock.unlock();
        return result;
    }

    @Override
    public void setYawEnable(boolean enable) {
        readLock.lock();
        if (!checkState("setYawEnable")) {
            nativeSetYawEnable(enable);
        }
        readLock.unlock();
    }

    @Override
    public void setDynamicObserver(NaviDynamicObserver observer) {
        writeLock.lock();
        dynamicObserver = observer;
        writeLock.unlock();
    }

    @Override
    public void setPlaybackObserver(NaviPlaybackObserver observer) {
        writeLock.lock();
        playbackObserver = observer;
        writeLock.unlock();
    }

    /**
     * Has no destroyed check: only rawHornSwitch decides whether native is called, and baseURL and
     * hornResourceInfo are ignored when the switch is false.
     */
    @Override
    public void setHornConfig(String baseURL, boolean rawHornSwitch, String hornResourceInfo) {
        readLock.lock();
        if (rawHornSwitch) {
            nativeSetHornConfig(baseURL, hornResourceInfo);
        }
        readLock.unlock();
    }

    /**
     * JSONObject built from the map is serialized, so the native side receives a single JSON
     * string rather than the map.
     */
    @Override
    public void setAppInfo(Map<String, Object> appInfo) {
        readLock.lock();
        if (!checkState("setAppInfo")) {
            JSONObject jsonObject = new JSONObject(appInfo);
            nativeSetAppInfo(jsonObject.toString());
        }
        readLock.unlock();
    }

    /**
     * StringStringPair.Convert turns the map into a pair array before it crosses to native.
     */
    @Override
    public void setExtraRequestInfo(Map<String, String> extraInfo) {
        readLock.lock();
        if (!checkState("setExtraRequestInfo")) {
            nativeSetExtraRequestInfo(StringStringPair.Convert(extraInfo));
        }
        readLock.unlock();
    }

    @Override
    public long[] getLaneInOutLinkId() {
        readLock.lock();
        long[] result = null;
        if (!checkState("getLaneInOutLinkId")) {
            result = nativeGetLaneInOutLinkId();
        }
        readLock.unlock();
        return result;
    }

    /**
     * Returns an empty string when destroyed.
     */
    @Override
    public String getVersion() {
        readLock.lock();
        String result = "";
        if (!checkState("getVersion")) {
            result = nativeGetVersion();
        }
        readLock.unlock();
        return result;
    }

    @Override
    public boolean isMultiPathsNaviMode() {
        readLock.lock();
        boolean result = false;
        if (!checkState("isMultiPathsNaviMode")) {
            result = nativeIsMultiPathsNaviMode();
        }
        readLock.unlock();
        return result;
    }

    @Override
    public void setMultiPathsNaviMode(boolean isMultiPathsNaviMode) {
        readLock.lock();
        if (!checkState("setMultiPathsNaviMode")) {
            nativeSetMultiPathsNaviMode(isMultiPathsNaviMode);
        }
        readLock.unlock();
    }

    @Override
    public int getWaypointRemovedStrategy() {
        readLock.lock();
        int result = -1;
        if (!checkState("setWaypointRemovedStrategy")) {
            result = nativeGetWaypointRemovedStrategy();
        }
        readLock.unlock();
        return result;
    }

    @Override
    public boolean setWaypointRemovedStrategy(int removedStrategy) {
        readLock.lock();
        boolean result = false;
        if (!checkState("setWaypointRemovedStrategy")) {
            result = nativeSetWaypointRemovedStrategy(removedStrategy);
        }
        readLock.unlock();
        return result;
    }

    @Override
    public void onLowMemory() {
        readLock.lock();
        if (!checkState("onLowMemory")) {
            nativeOnLowMemory();
        }
        readLock.unlock();
    }

    @Override
    public boolean isHasNaviError() {
        readLock.lock();
        boolean result = false;
        if (!checkState("isHasNaviError")) {
            result = nativeIsHasNaviError();
        }
        readLock.unlock();
        return result;
    }

    /**
     * A null or empty cacheDir returns at once, before the lock is taken or the state is checked.
     */
    @Override
    public void SetNetworkStateAndFilePath(String cacheDir, boolean networkHealthy) {
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }
        readLock.lock();
        if (!checkState("SetNetworkStateAndFilePath")) {
            nativeSetNetworkStateAndFilePath(cacheDir, networkHealthy);
        }
        readLock.unlock();
    }

    @Override
    public void setSDKTtsFree(boolean free) {
        readLock.lock();
        if (!checkState("setSDKTtsFree")) {
            nativeSetSDKTtsFree(free);
        }
        readLock.unlock();
    }

    @Override
    public void setCarInfo(CarInfo carInfo) {
        readLock.lock();
        if (!checkState("setCarInfo")) {
            nativeSetCarInfo(carInfo);
        }
        readLock.unlock();
    }

    @Override
    public void setBikeInfo(BikeInfo bikeInfo) {
        readLock.lock();
        if (!checkState("setBikeInfo")) {
            nativeSetBikeInfo(bikeInfo);
        }
        readLock.unlock();
    }

    /**
     * Forwards one position fix. All twenty values go straight to nativeSetPosData in the same
     * order, so any change to one signature must be mirrored in the other.
     */
    @Override
    public void SetPosData(int locType, boolean sim, double lat, double lng, float accuracy, float altitude, double speed, int gpsNum, long time, float heading, float pitch, float yaw, float rtk, int genTimeOfDay, long bootStartTime, long locTime, int genNum, boolean car, boolean fromPhoneLoc, int flat) {
        readLock.lock();
        if (!checkState("SetPosData")) {
            nativeSetPosData(locType, sim, lat, lng, accuracy, altitude, speed, gpsNum, time, heading, pitch, yaw, rtk, genTimeOfDay, bootStartTime, locTime, genNum, car, fromPhoneLoc, flat);
        }
        readLock.unlock();
    }

    /**
     * Null or empty NMEA text is dropped before locking.
     */
    @Override
    public void SetNmeaData(String data, long msgTime, long timestamp) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        readLock.lock();
        if (!checkState("SetNmeaData")) {
            nativeSetNmeaData(data, msgTime, timestamp);
        }
        readLock.unlock();
    }

    /**
     * The parallel arrays go to native as they are; this method checks neither their lengths nor
     * null.
     */
    @Override
    public void SetGPGSVData(int satInUsedId, float[] elevation, float[] azimuth, float[] noise, int[] gpsNum, float[] pdop, int[] hdop, boolean[] isUsed, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetGPGSVData")) {
            nativeSetGPGSVData(satInUsedId, elevation, azimuth, noise, gpsNum, pdop, hdop, isUsed, msgTime, timestamp);
        }
        readLock.unlock();
    }

    @Override
    public void SetEulerAngleData(float pitch, float roll, float yawAngle, int status, int type, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetEulerAngleData")) {
            nativeSetEulerAngleData(pitch, roll, yawAngle, status, type, msgTime, timestamp);
        }
        readLock.unlock();
    }

    /**
     * The sensor setters from here on share one pattern: each sample, with its msgTime and
     * timestamp, is passed straight through under the read lock and dropped once the engine is
     * destroyed.
     */
    @Override
    public void SetAccelerometerData(float x, float y, float z, float xBias, float yBias, float zBias, int status, int accuracy, long msgTime, long timestamp, int timeAccuracy) {
        readLock.lock();
        if (!checkState("SetAccelerometerData")) {
            nativeSetAccelerometerData(x, y, z, xBias, yBias, zBias, status, accuracy, msgTime, timestamp, timeAccuracy);
        }
        readLock.unlock();
    }

    @Override
    public void SetGyroData(float pitch, float roll, float azimuth, float xBias, float yBias, float zBias, int status, int accuracy, long msgTime, long timestamp, int timeAccuracy) {
        readLock.lock();
        if (!checkState("SetGyroData")) {
            nativeSetGyroData(pitch, roll, azimuth, xBias, yBias, zBias, status, accuracy, msgTime, timestamp, timeAccuracy);
        }
        readLock.unlock();
    }

    @Override
    public void SetMagnetometerData(float pitch, float roll, float yaw, float xBias, float yBias, float zBias, int status, int accuracy, long msgTime, long timestamp, int timeAccuracy) {
        readLock.lock();
        if (!checkState("SetMagnetometerData")) {
            nativeSetMagnetometerData(pitch, roll, yaw, xBias, yBias, zBias, status, accuracy, msgTime, timestamp, timeAccuracy);
        }
        readLock.unlock();
    }

    @Override
    public void SetGravityData(float pitch, float yaw, float accuracy, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetGravityData")) {
            nativeSetGravityData(pitch, yaw, accuracy, msgTime, timestamp);
        }
        readLock.unlock();
    }

    @Override
    public void SetRotationData(float[] data, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetRotationData")) {
            nativeSetRotationData(data, msgTime, timestamp);
        }
        readLock.unlock();
    }

    @Override
    public void SetStepDetectorData(int step, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetStepDetectorData")) {
            nativeSetStepDetectorData(step, msgTime, timestamp);
        }
        readLock.unlock();
    }

    @Override
    public void SetBarometerData(float data, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetBarometerData")) {
            nativeSetBarometerData(data, msgTime, timestamp);
        }
        readLock.unlock();
    }

    @Override
    public void SetProximityData(float data, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetProximityData")) {
            nativeSetProximityData(data, msgTime, timestamp);
        }
        readLock.unlock();
    }

    @Override
    public void SetThermoData(float data, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetThermoData")) {
            nativeSetThermoData(data, msgTime, timestamp);
        }
        readLock.unlock();
    }

    @Override
    public void SetLightData(float data, long msgTime, long timestamp) {
        readLock.lock();
        if (!checkState("SetLightData")) {
            nativeSetLightData(data, msgTime, timestamp);
        }
        readLock.unlock();
    }

    /**
     * Returns the request id from native, or -1 when the engine is destroyed or native rejects the
     * request. A real id becomes the latest normal request id used to filter route callbacks, and
     * it is recorded while the read lock is still held, so destroy cannot start in between.
     */
    @Override
    public int setRouteData(PathInfo pathInfo, NetworkResult networkResult) {
        Logger.i("TBT_S3", "[Path](10)：Java setRouteData, engineMode:" + pathInfo.getEngineMode());

        int reqId = -1;
        readLock.lock();
        if (!checkState("setRouteData")) {
            reqId = nativeSetRouteData(pathInfo, networkResult);
        }
        // Example: a previous request got id 3 and this call returns 4, so normalReqId becomes 4
        // and a later type-0 result carrying 3 is discarded. A return of -1 leaves 3 in place.
        if (reqId != -1) {
            normalReqId.set(reqId);
        }
        readLock.unlock();

        Logger.i("TBT_S3", "[Path](10)：Java setRouteData, reqId:" + reqId);

        return reqId;
    }

    /**
     * Handles the request id the same way as setRouteData: the id is returned to the caller and,
     * when it is not -1, recorded in normalReqId.
     */
    @Override
    public int calculateRoute(int engineMode, NaviPoint[] destPoints, NaviPoint oriPoint, NaviPoint[] viaPoints, NaviRouteOptions option) {
        Logger.i("TBT_S3", "[Path](1)：Java CalculateRoute, engineMode:" + engineMode);

        int reqId = -1;
        readLock.lock();
        if (!checkState("calculateRoute")) {
            reqId = nativeCalculateRoute(engineMode, destPoints, oriPoint, viaPoints, option);
        }
        if (reqId != -1) {
            normalReqId.set(reqId);
        }
        readLock.unlock();

        Logger.i("TBT_S3", "[Path](1)：Java CalculateRoute, reqId:" + reqId);

        return reqId;
    }

    /**
     * Does not update normalReqId, so the type-0 filter in the route callbacks keeps comparing
     * against the last id from setRouteData or the five-argument calculateRoute.
     */
    @Override
    public int calculateRouteByClone(NaviPoint from, NaviPoint to, NaviPoint[] viaList, NaviRouteOptions option) {
        int reqId = -1;
        readLock.lock();
        if (!checkState("calculateRouteByClone")) {
            reqId = nativeCalculateRouteByClone(from, to, viaList, option);
        }
        readLock.unlock();
        return reqId;
    }

    @Override
    public void selectRouteID(String routeID) {
        readLock.lock();
        if (!checkState("selectRouteID")) {
            nativeSelectRouteID(routeID);
        }
        readLock.unlock();
    }

    /**
     * Returns an empty string when destroyed.
     */
    @Override
    public String getSelectedRouteID() {
        readLock.lock();
        String routeID = "";
        if (!checkState("getSelectedRouteID")) {
            routeID = nativeGetSelectedRouteID();
        }
        readLock.unlock();
        return routeID;
    }

    @Override
    public void selectPathID(long pathID) {
        readLock.lock();
        if (!checkState("selectPathID")) {
            nativeSelectPathID(pathID);
        }
        readLock.unlock();
    }

    /**
     * Returns -1 when destroyed.
     */
    @Override
    public long getSelectedPathID() {
        readLock.lock();
        long pathID = -1;
        if (!checkState("getSelectedPathID")) {
            pathID = nativeGetSelectedPathID();
        }
        readLock.unlock();
        return pathID;
    }

    /**
     * Returns null when destroyed.
     */
    @Override
    public NaviPath[] getNaviPath() {
        readLock.lock();
        NaviPath[] naviPaths = null;
        if (!checkState("getNaviPath")) {
            naviPaths = nativeGetNaviPath();
        }
        readLock.unlock();
        return naviPaths;
    }

    @Override
    public void startNavi(int naviStatus) {
        readLock.lock();
        if (!checkState("startNavi")) {
            nativeStartNavi(naviStatus);
        }
        readLock.unlock();
    }

    /**
     * The label passed to checkState differs from the method name, so the destroyed warning names
     * startLocEngine.
     */
    @Override
    public void startLocationEngine(int gpsFlag) {
        readLock.lock();
        if (!checkState("startLocEngine")) {
            nativeStartLocationEngine(gpsFlag);
        }
        readLock.unlock();
    }

    @Override
    public void stopLocationEngine() {
        readLock.lock();
        if (!checkState("stopLocEngine")) {
            nativeStopLocationEngine();
        }
        readLock.unlock();
    }

    @Override
    public void pauseNavi() {
        readLock.lock();
        if (!checkState("pauseNavi")) {
            nativePauseNavi();
        }
        readLock.unlock();
    }

    @Override
    public void resumeNavi() {
        readLock.lock();
        if (!checkState("resumeNavi")) {
            nativeResumeNavi();
        }
        readLock.unlock();
    }

    @Override
    public void stopNavi() {
        readLock.lock();
        if (!checkState("stopNavi")) {
            nativeStopNavi();
        }
        readLock.unlock();
    }

    @Override
    public void stopWhenNotNavi() {
        readLock.lock();
        if (!checkState("stopWhenNotNavi")) {
            nativeStopWhenNotNavi();
        }
        readLock.unlock();
    }

    /**
     * Registers each observer once: an observer already in the map by equals is ignored, and a
     * negative id from native means it is not stored and will receive no fusion locations. This
     * path has no checkState, so native is called even after destroy.
     */
    @Override
    public void addLocationObserver(LocationObserver ob) {
        readLock.lock();
        if (!mLocObMap.containsValue(ob)) {
            long obId = nativeAddLocationObserver(ob.getObserverType());
            if (obId >= 0) {
                mLocObMap.put(obId, ob);
            }
        }
        readLock.unlock();
    }

    @Keep
    private native long nativeAddLocationObserver(int type);

    /**
     * Finds the entry that holds this same instance, unregisters its id on the native side, then
     * removes it from the map.
     */
    @Override
    public void removeLocationObserver(LocationObserver ob) {
        readLock.lock();
        if (mLocObMap.containsValue(ob)) {
            for (long key : mLocObMap.keySet()) {
                if (mLocObMap.get(key) == ob) {
                    nativeRemoveLocationObserver(key);
                    mLocObMap.remove(key);
                    // Leaving the loop right after the removal matters, because continuing to
                    // iterate the key set of a HashMap changed by remove would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
        readLock.unlock();
    }

    /**
     * A plain field write without the lock; onPvaLocation also reads the field without the lock.
     */
    @Override
    public void setPvaLocationObserver(PvaLocationObserver observer) {
        mPvaLocationObserver = observer;
    }

    @Keep
    private native void nativeRemoveLocationObserver(long observerId);

    @Override
    public void setBroadcastMode(int broadcastMode) {
        readLock.lock();
        if (!checkState("setBroadcastMode")) {
            nativeSetBroadcastMode(broadcastMode);
        }
        readLock.unlock();
    }

    @Override
    public int getBroadcastMode() {
        readLock.lock();
        int result = -1;
        if (!checkState("getBroadcastMode")) {
            result = nativeGetBroadcastMode();
        }
        readLock.unlock();
        return result;
    }

    /**
     * Hands a network response back to native for the request identified by reqId and engineType.
     * After destroy the call is skipped, so a response that arrives late is dropped.
     */
    @Override
    public void setNetworkCallback(int reqId, int engineType, byte[] outRespByteArray, TraceInfo outRespBriefInfo) {
        readLock.lock();
        if (!checkState("setNetworkCallback")) {
            nativeSetNetworkCallback(reqId, engineType, outRespByteArray, outRespBriefInfo);
        }
        readLock.unlock();
    }

    /**
     * Returns false when destroyed; otherwise it returns native's result for the given request and
     * response pair.
     */
    @Override
    public boolean setNetworkCallbackForPlayback(byte[] request, int reqId, byte[] outRespByteArray, TraceInfo outRespBriefInfo) {
        readLock.lock();
        boolean result = false;
        if (!checkState("setNetworkCallbackForPlayback")) {
            result = nativeSetNetworkCallbackForPlayback(request, reqId, outRespByteArray, outRespBriefInfo);
        }
        readLock.unlock();
        return result;
    }

    @Override
    public String getNaviSessionId() {
        readLock.lock();
        String result = "";
        if (!checkState("getNaviSessionId")) {
            result = nativeGetNaviSessionId();
        }
        readLock.unlock();
        return result;
    }

    /**
     * A null or empty directory returns before locking.
     */
    @Override
    public void SetPosModePath(int playbackType, String sdRadioDir) {
        if (TextUtils.isEmpty(sdRadioDir)) {
            return;
        }
        readLock.lock();
        if (!checkState("SetPosModePath")) {
            nativeSetPosModePath(playbackType, sdRadioDir);
        }
        readLock.unlock();
    }

    @Override
    public void playCustomTTS(SoundInfo soundInfo) {
        readLock.lock();
        if (!checkState("playCustomTTS")) {
            nativePlayCustomTTS(soundInfo);
        }
        readLock.unlock();
    }

    @Override
    public String getNaviEngineVersion() {
        readLock.lock();
        String result = "";
        if (!checkState("getNaviEngineVersion")) {
            result = nativeGetNaviEngineVersion();
        }
        readLock.unlock();
        return result;
    }

    /**
     * Uses the getNaviEngineVersion label for its destroyed warning and returns null when
     * destroyed.
     */
    @Override
    public NaviVersionInfos getNaviVersionInfos() {
        readLock.lock();
        NaviVersionInfos result = null;
        if (!checkState("getNaviEngineVersion")) {
            result = nativeGetNaviVersionInfos();
        }
        readLock.unlock();
        return result;
    }

    /**
     * Defaults to 1 rather than -1 when destroyed.
     */
    @Override
    public int getDayNightMode() {
        readLock.lock();
        int result = 1;
        if (!checkState("getDayNightMode")) {
            result = nativeGetDayNightMode();
        }
        readLock.unlock();
        return result;
    }

    /**
     * Always returns null; the native side is not consulted.
     */
    @Override
    public NaviInfo getNaviInfo() {
        return null;
    }

    @Override
    public boolean playNaviManual() {
        boolean result = false;
        readLock.lock();
        if (!checkState("playNaviManual")) {
            result = nativePlayNaviManual();
        }
        readLock.unlock();
        return result;
    }

    @Override
    public String getEngineId() {
        readLock.lock();
        String result = "";
        if (!checkState("getEngineId")) {
            result = nativeGetEngineId();
        }
        readLock.unlock();
        return result;
    }

    /**
     * Null or empty switch JSON is ignored before locking.
     */
    @Override
    public void SetCloudSwitch(String switchJson) {
        if (TextUtils.isEmpty(switchJson)) {
            return;
        }
        readLock.lock();
        if (!checkState("SetCloudSwitch")) {
            nativeSetCloudSwitch(switchJson);
        }
        readLock.unlock();
    }

    /**
     * Returns native's request id, or -1 when destroyed; like calculateRouteByClone, it leaves
     * normalReqId unchanged.
     */
    @Override
    public int reCalcRouteWithPrefer(int prefer) {
        readLock.lock();
        int reqId = -1;
        if (!checkState("reCalcRouteWithPrefer")) {
            reqId = nativeReCalcRouteWithPrefer(prefer);
        }
        readLock.unlock();
        return reqId;
    }

    @Override
    public int reCalcRouteWithRouteId(String routeId) {
        readLock.lock();
        int reqId = -1;
        if (!checkState("reCalcRouteWithRouteId")) {
            reqId = nativeReCalcRouteWithRouteId(routeId);
        }
        readLock.unlock();
        return reqId;
    }

    @Override
    public void startNaviSafetyService() {
        readLock.lock();
        if (!checkState("startNaviSafetyService")) {
            nativeStartNaviSafetyService();
        }
        readLock.unlock();
    }

    @Override
    public void stopNaviSafetyService() {
        readLock.lock();
        if (!checkState("stopNaviSafetyService")) {
            nativeStopNaviSafetyService();
        }
        readLock.unlock();
    }

    @Override
    public void testJniCrash() {
        readLock.lock();
        if (!checkState("testJniCrash")) {
            nativeTestJniCrash();
        }
        readLock.unlock();
    }


    @Override
    public void updateDynamicBundle(DynamicBundle dynamicBundle) {
        readLock.lock();
        if (!checkState("updateDynamicBundle")) {
            nativeUpdateDynamicBundle(dynamicBundle);
        }
        readLock.unlock();
    }

    /**
     * Returns the Java-side flag, which reads destroyed both before the first init and after
     * destroy.
     */
    @Override
    public boolean isNativeDestroy() {
        readLock.lock();
        boolean ans = destroyed;
        readLock.unlock();
        return ans;
    }

    @Override
    public void setRoadNetRequestEnable(boolean enable) {
        readLock.lock();
        if (!checkState("setRoadNetRequestEnable")) {
            nativeSetRoadNetRequestEnable(enable);
        }
        readLock.unlock();
    }

    @Override
    public int getNaviServerVersion() {
        readLock.lock();
        int result = -1;
        if (!checkState("getNaviServerVersion")) {
            result = nativeGetNaviServerVersion();
        }
        readLock.unlock();
        return result;
    }

    @Override
    public int getDataServerVersion() {
        readLock.lock();
        int result = -1;
        if (!checkState("getDataServerVersion")) {
            result = nativeGetDataServerVersion();
        }
        readLock.unlock();
        return result;
    }

    @Override
    public void updateEtaTraffic() {
        readLock.lock();
        if (!checkState("updateEtaTraffic")) {
            nativeUpdateEtaTraffic();
        }
        readLock.unlock();
    }

    @Override
    public void refreshTbtInfo() {
        readLock.lock();
        if (!checkState("refreshTbtInfo")) {
            nativeRefreshTbtInfo();
        }
        readLock.unlock();
    }

    @Override
    public PathTrafficInfo getTrafficInfo(long pathId) {
        readLock.lock();
        PathTrafficInfo result = null;
        if (!checkState("getTrafficInfo")) {
            result = nativeGetTrafficInfo(pathId);
        }
        readLock.unlock();
        return result;
    }

    /**
     * Defaults to 0 when destroyed, unlike the -1 returned by most int getters.
     */
    @Override
    public int getPathStrategy() {
        readLock.lock();
        int result = 0;
        if (!checkState("getPathStrategy")) {
            result = nativeGetPathStrategy();
        }
        readLock.unlock();
        return result;
    }

    /**
     * Returns a request id, or -1 when destroyed; normalReqId is not updated.
     */
    @Override
    public int refreshRoute() {
        readLock.lock();
        int reqId = -1;
        if (!checkState("refreshRoute")) {
            reqId = nativeRefreshRoute();
        }
        readLock.unlock();
        return reqId;
    }


    @Override
    public String[] getStartNaviRouteIds() {
        readLock.lock();
        String[] result = null;
        if (!checkState("getStartNaviRouteIds")) {
            result = nativeGetStartNaviRouteIds();
        }
        readLock.unlock();
        return result;
    }


    @Override
    public void switchParallelRoad(int index) {
        readLock.lock();
        if (!checkState("switchParallelRoad")) {
            nativeSwitchParallelRoad(index);
        }
        readLock.unlock();
    }

    @Override
    public void changeNaviPathToMainPath(String routeId) {
        readLock.lock();
        if (!checkState("changeNaviPathToMainPath")){
            nativeChangeNaviPathToMainPath(routeId);
        }
        readLock.unlock();
    }

    /**
     * Unlike the five-argument overload, this one neither logs nor records the id in normalReqId,
     * and it shares the calculateRoute label for the destroyed warning.
     */
    @Override
    public int calculateRoute(NaviPoint from, NaviPoint[] to, int strategy) {
        readLock.lock();
        int reqId = -1;
        if (!checkState("calculateRoute")) {
            reqId = nativeCalculateRouteWithoutFrom(from, to, strategy);
        }
        readLock.unlock();
        return reqId;
    }

    /**
     * Each native method resolves against the library loaded in init. Calling one before any
     * library is loaded makes the JVM throw UnsatisfiedLinkError, which the destroyed check in
     * most wrappers prevents.
     */
    @Keep
    private native int nativeGetBroadcastMode();

    @Keep
    private native void nativeSetBroadcastMode(int broadcastMode);

    @Keep
    private native void nativeSetYawEnable(boolean yawEnable);

    @Keep
    private native void nativeSetEngineMode(int engineMode);

    @Keep
    private native int nativeGetEngineMode();

    @Keep
    private native int nativeGetNaviType();

    @Keep
    private native void nativeSetNaviConfig(NaviConfig conf);

    @Keep
    private native NaviConfig nativeGetNaviConfig();

    @Keep
    private native void nativeSetHornConfig(String baseURL, String gzippedHornResourceInfo);

    @Keep
    private native void nativeSetAppInfo(String appInfo);

    @Keep
    private native void nativeSetExtraRequestInfo(StringStringPair[] extraInfo);

    @Keep
    private native void nativeSetEulerAngleData(float pitch, float roll, float yawAngle, int status, int type, long msgTime, long timestamp);

    @Keep
    private native void nativeSetAccelerometerData(float x, float y, float z, float xBias, float yBias, float zBias, int status, int accuracy, long msgTime, long timestamp, int timeAccuracy);

    @Keep
    private native void nativeSetGyroData(float pitch, float roll, float azimuth, float xBias, float yBias, float zBias, int status, int accuracy, long msgTime, long timestamp, int timeAccuracy);

    @Keep
    private native void nativeSetMagnetometerData(float pitch, float roll, float yaw, float xBias, float yBias, float zBias, int status, int accuracy, long msgTime, long timestamp, int timeAccuracy);

    @Keep
    private native void nativeSetGravityData(float pitch, float yaw, float accuracy, long msgTime, long timestamp);

    @Keep
    private native void nativeSetRotationData(float[] data, long msgTime, long timestamp);

    @Keep
    private native void nativeSetStepDetectorData(int step, long msgTime, long timestamp);

    @Keep
    private native void nativeSetBarometerData(float data, long msgTime, long timestamp);

    @Keep
    private native void nativeSetProximityData(float data, long msgTime, long timestamp);

    @Keep
    private native void nativeSetThermoData(float data, long msgTime, long timestamp);

    @Keep
    private native void nativeSetPosData(int locType, boolean sim, double lat, double lng, float accuracy, float altitude, double speed, int gpsNum, long time, float heading, float pitch, float yaw, float rtk, int genTimeOfDay, long bootStartTime, long locTime, int genNum, boolean car, boolean fromPhoneLoc, int flat);

    @Keep
    private native void nativeSetNmeaData(String data, long msgTime, long timestamp);

    @Keep
    private native void nativeSetGPGSVData(int satInUsedId, float[] elevation, float[] azimuth, float[] noise, int[] gpsNum, float[] pdop, int[] hdop, boolean[] isUsed, long msgTime, long timestamp);

    @Keep
    private native void nativeSetLightData(float data, long msgTime, long timestamp);

    @Keep
    private native void nativeSetSDKTtsFree(boolean sdkTtsFree);

    @Keep
    private native void nativeSetCarInfo(CarInfo info);

    @Keep
    private native void nativeSetBikeInfo(BikeInfo info);

    @Keep
    private native int nativeCalculateRoute(int pathType, NaviPoint[] destPoints, NaviPoint oriPoint, NaviPoint[] viaPoints, NaviRouteOptions option);

    @Keep
    private native int nativeCalculateRouteByClone(NaviPoint from, NaviPoint to, NaviPoint[] viaList, NaviRouteOptions option);

    @Keep
    private native void nativeSelectRouteID(String routeID);

    @Keep
    private native String nativeGetSelectedRouteID();

    @Keep
    private native void nativeSelectPathID(long pathID);

    @Keep
    private native long nativeGetSelectedPathID();

    @Keep
    private native void nativePauseNavi();

    @Keep
    private native void nativeResumeNavi();

    @Keep
    private native void nativePlayCustomTTS(SoundInfo soundInfo);

    @Keep
    private native boolean nativePlayNaviManual();

    @Keep
    private native boolean nativeSetWaypointRemovedStrategy(int strategy);

    @Keep
    private native int nativeGetWaypointRemovedStrategy();

    @Keep
    private native void nativeOnLowMemory();

    @Keep
    private native boolean nativeIsHasNaviError();

    @Keep
    private native String nativeGetNaviEngineVersion();

    @Keep
    private native NaviVersionInfos nativeGetNaviVersionInfos();

    /**
     * Receives this object as the target for the callback methods that native code invokes.
     */
    @Keep
    private native void nativeInitialize(NativeNaviEngine engine, NaviConfig conf);

    @Keep
    private native void nativeDestroy();

    @Keep
    private native String nativeGetVersion();

    @Keep
    private native void nativeSetNetworkStateAndFilePath(String cacheDir, boolean networkHealthy);

    @Keep
    private native void nativeSetPosModePath(int playbackType, String sdRadioDir);


    @Keep
    private native void nativeSetNetworkCallback(int reqId, int engineType, byte[] outRespByteArray, TraceInfo traceInfo);

    @Keep
    private native boolean nativeSetNetworkCallbackForPlayback(byte[] request, int reqId, byte[] outRespByteArray, TraceInfo outRespBriefInfo);

    @Keep
    private native int nativeGetDayNightMode();

    @Keep
    private native void nativeSetCloudSwitch(String jsonStr);

    @Keep
    private native void nativeStartNaviSafetyService();

    @Keep
    private native void nativeStopNaviSafetyService();

    @Keep
    private native boolean nativeIsMultiPathsNaviMode();

    @Keep
    private native void nativeSetMultiPathsNaviMode(boolean isMultiPathsNaviMode);

    @Keep
    private native int nativeSetRouteData(PathInfo pathInfo, NetworkResult networkResult);

    @Keep
    private native NaviPath[] nativeGetNaviPath();

    @Keep
    private native NaviInfo nativeGetNaviInfo();

    @Keep
    private native void nativeStartNavi(int naviStatus);

    @Keep
    private native void nativeStartLocationEngine(int gpsFlag);

    @Keep
    private native void nativeStopLocationEngine();

    @Keep
    private native void nativeStopNavi();

    @Keep
    private native void nativeStopWhenNotNavi();

    @Keep
    private native String nativeGetEngineId();

    @Keep
    private native String nativeGetNaviSessionId();

    @Keep
    private native long[] nativeGetLaneInOutLinkId();

    @Keep
    private native int nativeReCalcRouteWithPrefer(int prefer);

    @Keep
    private native int nativeReCalcRouteWithRouteId(String routeId);

    @Keep
    private native void nativeTestJniCrash();

    @Keep
    private native void nativeSetRoadNetRequestEnable(boolean enable);

    @Keep
    private native int nativeGetNaviServerVersion();

    @Keep
    private native int nativeGetDataServerVersion();

    @Keep
    private native int nativeRefreshRoute();

    @Keep
    private native void nativeUpdateEtaTraffic();

    @Keep
    private native void nativeRefreshTbtInfo();

    @Keep
    private native PathTrafficInfo nativeGetTrafficInfo(long l);

    @Keep
    private native void nativeUpdateDynamicBundle(DynamicBundle dynamicBundle);

    @Keep
    private native String[] nativeGetStartNaviRouteIds();

    @Keep
    private native int nativeGetPathStrategy();

    @Keep
    private native void nativeSwitchParallelRoad(int pathIndex);

    @Keep
    private native void nativeChangeNaviPathToMainPath(String routeId);

    @Keep
    private native int nativeCalculateRouteWithoutFrom(NaviPoint to, NaviPoint[] prefer, int option);


    //native call
    @Keep
    void onRoadSpeedLimit(int limit) {
        // Like most callbacks below, it reads naviObserver without taking the lock and drops the
        // event when no observer is set, for example after destroy.
        if (naviObserver != null) {
            naviObserver.onRoadSpeedLimit(limit);
        }
    }

    @Keep
    private void onShowCrossImage(final CrossImageInfo crossImageInfo, final CrossGuideInfo crossGuideInfo) {
        if (naviObserver != null) {
            naviObserver.onCrossImageGuide(crossImageInfo, crossGuideInfo);
        }
    }

    /**
     * Takes the read lock, so this delivery waits while init, destroy or setEngineMode hold the
     * write lock.
     */
    @Keep
    private void onShowLane(NaviLaneInfo naviLaneInfo) {
        readLock.lock();
        if (naviObserver != null) {
            naviObserver.onLaneInfoUpdate(naviLaneInfo);
        }
        readLock.unlock();
    }

    /**
     * The reserved value is forwarded unchanged to onDriveStateChanged.
     */
    @Keep
    private void onHideLane(final int reserved) {
        if (naviObserver != null) {
            naviObserver.onDriveStateChanged(reserved);
        }
    }

    /**
     * Delivers positioning engine log text to the location observer only while the engine is not
     * destroyed, and holds the read lock while doing so.
     */
    @Keep
    private void onNaviPosEngineLog(String logInfo) {
        readLock.lock();
        if (!checkState("onNaviPosEngineLog")) {
            if (locationObserver != null) {
                locationObserver.onMessage(logInfo);
            }
        }
        readLock.unlock();
    }

    /**
     * Also holds the read lock for the whole observer call.
     */
    @Keep
    private void onUpdateCrossImageProgressInfo(final int showRestReachEnlargeIntLength, final CrossGuideInfo crossGuideInfo) {
        readLock.lock();
        if (naviObserver != null) {
            naviObserver.onCrossGuideUpdate(showRestReachEnlargeIntLength, crossGuideInfo);
        }
        readLock.unlock();
    }

    @Keep
    private void onMarkerInfo(CurMarkerInfo curMarkerInfo) {
        if (naviObserver != null) {
            naviObserver.onMarkerInfo(curMarkerInfo);
        }
    }

    @Keep
    private void onHideCrossImage(final int reserved) {
        if (naviObserver != null) {
            naviObserver.onCrossHide(reserved);
        }
    }

    /**
     * Forwards without the request id filter that onCalculateRouteSuccess and
     * onCalculateRouteFailure apply, then logs the request id.
     */
    @Keep
    private void onCalculateRoute(CalcRouteInfo info) {
        if (naviObserver != null) {
            naviObserver.onRouteCalculated(info);
        }

        Logger.i("TBT_S3", "[Path](1)：Java onCalculateRoute, reqId:" + info.getReqId());
    }

    /**
     * A null info is logged and dropped. For route type 0, only a result whose id equals
     * normalReqId is passed on, so a slower answer to an older request is discarded; other route
     * types always reach the observer. Example: with normalReqId at 5, a failure for id 4 with
     * route type 0 returns early, while one for id 4 with route type 1 is forwarded.
     */
    @Keep
    private void onCalculateRouteFailure(final int errorCode, final int errType, CalcRouteInfo info) {

        if (info == null) {
            Logger.i("TBT_S3", "[Path](1)：null calculate route info");
            return;
        }

        Logger.i("TBT_S3", "[Path](1)：Java onCalculateRouteFailure, reqId:" + info.getReqId());

        if (info.getRouteType() == 0 && info.getReqId() != normalReqId.get()) {
            Logger.i("TBT_S3", "[Path](1)：Java onCalculateRouteFailure discard, reqId:" + info.getReqId());
            return;
        }
        if (naviObserver != null) {
            naviObserver.onCalcRouteResult(errorCode, errType, info);
        }

        Logger.i("TBT_S3", "[Path](1)：Java onCalculateRouteFailure end, reqId:" + info.getReqId());
    }

    /**
     * Applies the same null and stale-request filtering as onCalculateRouteFailure, then hands the
     * paths and their info to onPathsUpdated.
     */
    @Keep
    private void onCalculateRouteSuccess(final NaviPath[] paths, CalcRouteInfo info) {

        if (info == null) {
            Logger.i("TBT_S3", "[Path](1)：null calculate route info");
            return;
        }

        Logger.i("TBT_S3", "[Path](1)：Java onCalculateRouteSuccess, reqId:" + info.getReqId());

        if (info.getRouteType() == 0 && info.getReqId() != normalReqId.get()) {
            Logger.i("TBT_S3", "[Path](1)：Java onCalculateRouteSuccess discard, reqId:" + info.getReqId());
            return;
        }
        if (naviObserver != null) {
            naviObserver.onPathsUpdated(paths, info);
        }

        Logger.i("TBT_S3", "[Path](1)：Java onCalculateRouteSuccess end, reqId:" + info.getReqId());
    }

    @Keep
    private void onNaviInfo(final NaviInfo naviInfo) {
        if (naviObserver != null) {
            naviObserver.onNaviInfoUpdate(naviInfo);
        }
    }

    /**
     * The navi type, log type and text are reported to the observer through onNaviError.
     */
    @Keep
    private void onNaviLog(final int naviType, final int logType, final String logInfo) {
        if (naviObserver != null) {
            naviObserver.onNaviError(naviType, logType, logInfo);
        }
    }

    @Keep
    private void onNaviStatus(final int status) {
        if (naviObserver != null) {
            naviObserver.onProgressUpdate(status);
        }
    }

    @Keep
    private void onLocation(final LocationInfo locationInfo, PathMatchInfo[] info) {
        if (naviObserver != null) {
            naviObserver.onLocationMatched(locationInfo, info);
        }
    }

    /**
     * Looks up the recipient by the id native assigned in addLocationObserver; an unknown or
     * already removed id is ignored.
     */
    @Keep
    private void onFusionLocation(LocationInfo locationInfo, long observerId) {
        LocationObserver observer = mLocObMap.get(observerId);
        if (observer != null) {
            observer.onLocationChanged(locationInfo);
        }
    }

    /**
     * Checks the destroyed flag but takes no lock; the update is dropped after destroy or when no
     * PVA observer is set.
     */
    @Keep
    private void onPvaLocation(LocationInfo locationInfo) {
        if (!checkState("onPvaLocation")) {
            if (mPvaLocationObserver != null) {
                mPvaLocationObserver.onLocationUpdate((locationInfo));
            }
        }
    }

    @Keep
    private void onAutoMapZoom(final AutoMapZoom autoMapZoom) {
        if (naviObserver != null) {
            naviObserver.onAutoMapZoom(autoMapZoom);
        }
    }

    @Keep
    private void onGuidance(final GuidanceInfo guidanceInfo) {
        if (naviObserver != null) {
            naviObserver.onGuidanceUpdate(guidanceInfo);
        }
    }

    @Keep
    private void onParallelRoadUpdate(final LocParaRoadsInfo locParaRoadsInfo) {
        if (naviObserver != null) {
            naviObserver.onParallelStateUpdate(locParaRoadsInfo);
        }
    }

    @Keep
    private void onHoverWindowInfo(HoverWindowInfo hoverWindowInfo) {
        if (naviObserver != null) {
            naviObserver.onHoverWindowInfo(hoverWindowInfo);
        }
    }

    @Keep
    private void onTrafficLightCountdownInfo(final TrafficLightCountdownInfo[] trafficLightCountdownInfos) {
        if (naviObserver != null) {
            naviObserver.onTrafficLightCountdown(trafficLightCountdownInfos);
        }
    }

    @Keep
    private void onCameraInfo(final NaviCameraInfo camInfo) {
        if (naviObserver != null) {
            naviObserver.onCameraInfo(camInfo);
        }
    }

    @Keep
    private void onArrive() {
        if (naviObserver != null) {
            naviObserver.onArrive();
        }
    }

    /**
     * The waypoint index is forwarded to onStatusChanged.
     */
    @Keep
    private void onArriveWayPoint(final int wayPointIndex) {
        if (naviObserver != null) {
            naviObserver.onStatusChanged(wayPointIndex);
        }
    }

    @Keep
    private void onDriveReport(final NaviStatisticsInfo naviStatisticsInfo) {
        if (naviObserver != null) {
            naviObserver.onDriveReport(naviStatisticsInfo);
        }
    }

    @Keep
    private void onRecommendPath(final BackupRouteDiffTagInfo backupRouteDiffTagInfo) {
        if (naviObserver != null) {
            naviObserver.onBackupRouteDiffTag(backupRouteDiffTagInfo);
        }
    }

    @Keep
    private void onSuggestChangePath(final int eventType, final int backupRouteDiffTagSize, final SuggestChangePathReason changePathReason) {
        if (naviObserver != null) {
            naviObserver.onSuggestChangePath(eventType, backupRouteDiffTagSize, changePathReason);
        }
    }

    @Keep
    private void onBackupRouteDiffInfo(final String backupRouteID, final BackupRouteDiffTagInfo[] info) {
        if (naviObserver != null) {
            naviObserver.onBackupRouteDiffTags(backupRouteID, info);
        }
    }

    /**
     * Before delivery, the request gets a one-entry extraParams map holding its route type under
     * "RouteType", and kvParams built by Utils.toKvParams from requestParams, replacing any
     * earlier values. Nothing is filled in when no observer is set.
     */
    @Keep
    private void onNetworkRequest(NaviNetworkRequest request) {
        if (naviObserver != null) {
            request.extraParams = new HashMap<>(1);
            request.extraParams.put("RouteType", request.routeType);
            HashMap<String, Object> kv = Utils.toKvParams(request.requestParams);
            request.kvParams = kv;
            naviObserver.onNetworkRequest(request);
        }
    }

    /**
     * Prepares the request the same way as onNetworkRequest, then reports it through
     * onNetworkRequestFinished.
     */
    @Keep
    private void onNetworkRequestCancel(NaviNetworkRequest request) {
        if (naviObserver != null) {
            request.extraParams = new HashMap<>(1);
            request.extraParams.put("RouteType", request.routeType);
            HashMap<String, Object> kv = Utils.toKvParams(request.requestParams);
            request.kvParams = kv;
            naviObserver.onNetworkRequestFinished(request);
        }
    }

    /**
     * Forwards the new route id, the switch flag and the event type to onSoundPlayed.
     */
    @Keep
    private void onUpdateCurrentRoute(String newRouteId, boolean needSwitch, int eventType) {
        if (naviObserver != null) {
            naviObserver.onSoundPlayed(newRouteId, needSwitch, eventType);
        }
    }

    @Keep
    private void onUpdateTrafficCongestionInfo(TrafficCongestionInfo trafficCongestionInfo) {
        if (naviObserver != null) {
            naviObserver.onTrafficCongestion(trafficCongestionInfo);
        }
    }

    /**
     * A null trace is logged and dropped before the observer is consulted.
     */
    @Keep
    private void onTrafficStatusUpdate(TraceInfo traceInfo) {
        if (traceInfo == null) {
            Logger.i("TBT_S3", "[Path](1)：null trace info");
            return;
        }
        if (naviObserver != null) {
            naviObserver.onTraceUpdate(traceInfo);
        }
    }

    @Keep
    private void onUpdateGpsSignalStrength(int level) {
        if (naviObserver != null) {
            naviObserver.onUpdateGpsSignalStrength(level);
        }
    }

    @Keep
    private void onYaw() {
        if (naviObserver != null) {
            naviObserver.onReroute();
        }
    }

    /**
     * The raw byte payload is forwarded unparsed to onDataReceived.
     */
    @Keep
    private void onSafetyTraceReport(byte[] proto) {
        if (naviObserver != null) {
            naviObserver.onDataReceived(proto);
        }
    }

    @Keep
    private void onSafetyLightCountdownInfo(CommonData commonData, SafetyLightCountdown[] safetyLightCountdownInfos) {
        if (naviObserver != null) {
            naviObserver.onSafetyLightCountdown(commonData, safetyLightCountdownInfos);
        }
    }

    @Keep
    private void onSafetyWarningInfo(CommonData commonData, SafetyWarning[] safetyWarningInfos) {
        if (naviObserver != null) {
            naviObserver.onSafetyWarning(commonData, safetyWarningInfos);
        }
    }

    @Keep
    private void onSafetyCollectStart(CommonData commonData, CollectStartInfo[] collectInfos) {
        if (naviObserver != null) {
            naviObserver.onCollectStart(commonData, collectInfos);
        }
    }

    @Keep
    private void onSafetyCollectEnd(CommonData commonData, CollectEndInfo[] collectInfos) {
        if (naviObserver != null) {
            naviObserver.onCollectEnd(commonData, collectInfos);
        }
    }

    @Keep
    private void onSafetyEventInfo(CommonData commonData, SafetyEvent[] safetyEvents) {
        if (naviObserver != null) {
            naviObserver.onSafetyEvents(commonData, safetyEvents);
        }
    }

    /**
     * Goes to the playback observer, which destroy leaves in place, so playback messages are still
     * delivered after destroy.
     */
    @Keep
    private void onPlaybackMsg(NaviPlaybackMsg naviPlaybackMsg) {
        if (playbackObserver != null) {
            playbackObserver.onEventMsg(naviPlaybackMsg);
        }
    }

    @Keep
    private void onRoadNameBubble(RoadNameBubble[] names) {
        if (naviObserver != null) {
            naviObserver.onRoadNameBubble(names);
        }
    }

    /**
     * Entering the restricted area is reported through onNaviStarted, and leaving it through
     * onNaviStopped in the next method.
     */
    @Keep
    private void onEnterRestrictedArea() {
        if (naviObserver != null) {
            naviObserver.onNaviStarted();
        }

    }

    @Keep
    private void onLeaveRestrictedArea() {
        if (naviObserver != null) {
            naviObserver.onNaviStopped();
        }

    }

    /**
     * The mode value is forwarded unchanged to onSwitchStateChanged.
     */
    @Keep
    private void onDayNightMode(int daynightMode) {
        if (naviObserver != null) {
            naviObserver.onSwitchStateChanged(daynightMode);
        }
    }

    /**
     * Posts the runnable to the handler, so it runs later on the thread whose looper the handler
     * was bound to when this object was created, rather than inside this call.
     */
    @Keep
    private void queueEvent(NaviRunnable runnable) {
        handler.post(runnable);
    }

    /**
     * With the local-environment flag set, reads index.js from a folder named after the module in
     * the external "navi_dynamic" directory and returns it as a bundle with version "debug";
     * otherwise it asks the dynamic observer. Returns null on any read error or when no observer
     * is set.
     */
    @Keep
    private DynamicBundle getDynamicBundle(String module) {
        if (naviConfig.isEnableDynLocalEnv()) {
            try {
                StringBuilder text = new StringBuilder();
                String path = CIPStorageCenter.requestExternalFilePath(context, "mt_navi", "navi_dynamic").getAbsolutePath()
                        + "/" + module + "/" + "index.js";
                BufferedReader reader = new BufferedReader(new FileReader(path));
                String line;
                // Each line gets the platform line separator appended, including the last one, so
                // on Android a two-line file holding a and b yields "a\nb\n".
                String newLine = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                    text.append(newLine);
                }
                reader.close();

                DynamicBundle bundle = new DynamicBundle();
                bundle.setName(module);
                bundle.setVersion("debug");
                bundle.setScript(text.toString());
                return bundle;
            } catch (Exception e) {
                Logger.e("dynamic", e.getMessage());
                return null;
            }
        } else {
            if (dynamicObserver != null) {
                return dynamicObserver.loadDynamicBundle(module);
            }
            return null;
        }
    }

    @Keep
    private void onUpdateEntranceAndExitInfo(EntranceAndExitInfo entranceInfo, EntranceAndExitInfo exitInfo) {
        if (naviObserver != null) {
            naviObserver.onUpdateEntranceAndExitInfo(entranceInfo, exitInfo);
        }
    }

    /**
     * Returns true when destroyed, so callers make their native call only on false. The warning is
     * logged only when destroyed and a label is given, so an empty label makes the check silent.
     */
    private boolean checkState(String method) {
        if (destroyed && !TextUtils.isEmpty(method)) {
            Logger.e("NaviEngine", String.format("You're calling `%s` after the `NativeNaviEngine` was destroyed, were you invoking it after `destroy()`?", method));
        }
        return destroyed;
    }

}
