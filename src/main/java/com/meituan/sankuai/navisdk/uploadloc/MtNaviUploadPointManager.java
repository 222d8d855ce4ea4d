/*
 * Samples navigation locations into a bounded queue, groups them into batches, sends each batch as
 * a serialized GPSBody over a PikeProxy channel, and reports each outcome. The order of calls is
 * handleNaviStart (refresh config, capture session info, open the channel), then
 * handleLocationPointCallback for each fix (sample, then maybe upload), then handleNaviStop (close
 * the channel, report, clear the queues). MtNaviUploadControlData holds the config, the timestamps
 * and the IDLE/UPLOADING status, which allows only one batch in flight. GatherNaviData holds the
 * queues and the session fields. A failed batch stays in the upload queue and is sent again on the
 * next attempt.
 */
package com.meituan.sankuai.navisdk.uploadloc;

import android.util.ArrayMap;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.Euler;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.infrastructure.request.ReportInterceptor;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PikeProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.SntpProxy;
import com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Owns one control-data object and one gather-data object, and passes the control data into every
 * GatherNaviData call so that both share the same timing and status.
 */
@Keep
public class MtNaviUploadPointManager {

    private static final String TAG = "MtNaviUploadPointManager";
    private final MtNaviUploadControlData mUploadControlData = new MtNaviUploadControlData();
    private final GatherNaviData mGatherNaviData = new GatherNaviData();

    /**
     * Holds the per-session point queues and the session fields copied into each upload. All its
     * work runs through handleLocationPointCallback and handleNaviStop.
     */
    @Keep
    public static class GatherNaviData {
        /**
         * Sampled points wait here until an upload moves them into the batch; its size is capped
         * by max_gather_point.
         */
        public ConcurrentLinkedQueue<NaviTrajCollect.Location> mGatherPointQueue = new ConcurrentLinkedQueue<>();
        /**
         * The batch in flight. It is cleared only on success, so after a failure the same points
         * are sent again together with any newly added ones.
         */
        public ConcurrentLinkedQueue<NaviTrajCollect.Location> mUploadPointQueue = new ConcurrentLinkedQueue<>();
        public String naviSessionId;
        public long mNaviStartTime;
        /**
         * Starts equal to mNaviStartTime and is replaced by SNTP time when the sync callback
         * fires, so an upload made before that carries the client time.
         */
        public long mNaviStartServerTime;
        public int mNaviType;
        public NaviRouteMode mRouteMode;

        /**
         * Starts an upload only when navigation is active, the navi-type check passes, uploading
         * is enabled, points are waiting, no batch is in flight and more than
         * upload_point_interval_sec has passed since the last attempt. With an interval of 10, a
         * gap of 10001 ms qualifies and a gap of exactly 10000 ms does not.
         */
        private void checkAndUpload(@NonNull final MtNaviUploadControlData controlData) {
            if (Navigator.getInstance().getCommonData().isNavigating() && checkNaviType(controlData, this) &&
                    controlData.upload_point_enable) {
                if (!mGatherPointQueue.isEmpty() && controlData.mUploadStatus == MtNaviUploadControlData.IDLE &&
                        System.currentTimeMillis() - controlData.mLatestUploadPointTime > controlData.upload_point_interval_sec * 1000L) {
                    // Stamped before sending and whatever the result, so the interval counts from
                    // the start of each attempt.
                    controlData.mLatestUploadPointTime = System.currentTimeMillis();
                    // Fills the batch up to max_batch_report. If 50 points are left over from a
                    // failed attempt and the limit is 50, nothing is moved and the same batch is
                    // resent.
                    while (mUploadPointQueue.size() < controlData.max_batch_report && !mGatherPointQueue.isEmpty()) {
                        mUploadPointQueue.add(mGatherPointQueue.poll());
                    }
                    LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager checkAndUpload() called with: UploadStatus = MtNaviUploadControlData.UPLOADING mUploadPointQueue:" + mUploadPointQueue.size(), 3);

                    // Set before the send so that a later location callback cannot start a second
                    // batch while this one is pending.
                    controlData.mUploadStatus = MtNaviUploadControlData.UPLOADING;
                    // Builds one GPSBody with a single GPSData entry. uploadPoints reads entry 0,
                    // so that entry must exist.
                    final NaviTrajCollect.GPSBody gpsBody =
                            NaviTrajCollect.GPSBody.newBuilder()
                                    .setSource(130)
                                    .setSendTime(System.currentTimeMillis())
                                    .addGpsData(NaviTrajCollect.GPSData.newBuilder()
                                            .setCoordValue(NaviTrajCollect.Coord.gcj02.getNumber())
                                            .setUuid(controlData.mUUID)
                                            .setNaviSession(naviSessionId)
                                            .setNaviMode(convertUploadNaviMode())
                                            .setClientNaviStartTs(mNaviStartTime)
                                            .setServerNaviStartTs(mNaviStartServerTime)
                                            .addAllLocation(mUploadPointQueue)
                                            .build())
                                    .build();
                    // Start time for the time_consume values that reportUpload computes in both
                    // callbacks.
                    controlData.mLastUploadStartTime = System.currentTimeMillis();
                    controlData.uploadPoints(gpsBody, new PikeProxy.CommonCallback() {
                        @Override
                        public void onFailed(int i, String s) {
                            // Stored on the control data because reportUpload reads the error from
                            // there and not from the callback arguments.
                            controlData.mLastUploadErrCode = i;
                            controlData.mLastUploadErrMsg = s;
                            reportUpload("mt_navi_upload_point_fail", controlData);
                            // Going back to IDLE lets the next qualifying location callback retry.
                            // The batch is kept as it was.
                            controlData.mUploadStatus = MtNaviUploadControlData.IDLE;
                            LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager uploadPoints onFailed() called with: s = [" + s + "] UploadStatus = IDLE", 3);
                        }

                        @Override
                        public void onSuccess(String s) {
                            reportUpload("mt_navi_upload_point_success", controlData);
                            // Serializing the body is only for logging. It is wrapped so that an
                            // error here cannot prevent the queue clear and the status reset
                            // below.
                            try {
                                if (NaviLog.isLogEnabled()) {
                                    LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager uploadPoints body: " +
                                            GsonUtil.toJson(gpsBody), 3);
                                }
                            } catch (Throwable e) {
                                LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager onSuccess() called with: s = [" + s + "]" + e.getMessage(), 3);
                            }
                            // The success report above runs before this clear, so its
                            // upload_point_length is the size of the batch that was sent.
                            mUploadPointQueue.clear();
                            controlData.mUploadStatus = MtNaviUploadControlData.IDLE;
                            LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager uploadPoints onSuccess() called with: s = [" + s + "] UploadStatus = IDLE", 3);
                        }
                    });
                } else {
                    if (NaviLog.isLogEnabled()) {
                        LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager checkAndUpload() called with: " +
                                        "!mGatherPointQueue.size = [" + mGatherPointQueue.size() + "] " +
                                        "!mGatherPointQueue.isEmpty = [" + !mGatherPointQueue.isEmpty() + "] " +
                                        "UploadStatus [" + (controlData.mUploadStatus == MtNaviUploadControlData.IDLE) + "] " +
                                        "uploadTimeDiff ["
                                        + (System.currentTimeMillis() - controlData.mLatestUploadPointTime > controlData.upload_point_interval_sec * 1000L)
                                        + "]"
                                , 3);
                    }
                }

            } else {
                LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager checkAndUpload() called with: " +
                                "isNavigating() = [" + Navigator.getInstance().getCommonData().isNavigating() + "] "
                                + "NaviType == NaviType.GPS = [" + (mNaviType == 1) + "] "
                                + "upload_point_enable = [" + controlData.upload_point_enable + "]"
                        , 3);
            }
        }

        /**
         * Maps the route mode to the upload code: Driving gives 1, Walking 2, Riding 3. Any other
         * value, null included, falls back to 1.
         */
        private int convertUploadNaviMode() {
            int mode = 1;
            if (mRouteMode == NaviRouteMode.Driving) {
                mode = 1;
            } else if (mRouteMode == NaviRouteMode.Walking) {
                mode = 2;
            } else if (mRouteMode == NaviRouteMode.Riding) {
                mode = 3;
            }
            return mode;
        }

        /**
         * Captures the session id, the start times, the navi type and the route mode at navigation
         * start. checkNaviType and initPike read mNaviType, so this must run before initPike.
         */
        private void gatherNaviConfigInfo() {
            naviSessionId = Navigator.getInstance().getNaviSessionId();
            mNaviStartTime = System.currentTimeMillis();
            mNaviStartServerTime = mNaviStartTime;
            // Asynchronous. The callback overwrites mNaviStartServerTime whether or not isTrusted
            // is true, and the log shows the client time minus the server time.
            SntpProxy.synTime(new SntpProxy.SntpCalllBack() {
                @Override
                public void trustedTimeCallBack(boolean isTrusted) {
                    mNaviStartServerTime = SntpProxy.currentTimeMillis();
                    LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager trustedTimeCallBack() called with: isTrusted = [" + isTrusted + "] timeDiff = " + (mNaviStartTime - mNaviStartServerTime), 3);
                }
            });
            mNaviType = Navigator.getInstance().getCommonData().getNaviType();
            mRouteMode = Navigator.getInstance().getCommonData().getCalcRouteOptions().routeMode;
        }

        /**
         * Accepts a point when uploading is enabled, the navi-type check passes and the gap since
         * the last accepted point plus 100 ms exceeds the interval. With an interval of 1 s, a
         * point 901 ms after the previous one is kept. Because mLatestGatherPointTime starts at
         * -1, the first point is always in range.
         */
        private void gatherPoint(@NonNull MtNaviUploadControlData uploadControlData, LocationInfo locationInfo) {
            if (uploadControlData.upload_point_enable && checkNaviType(uploadControlData, this) &&
                    (System.currentTimeMillis() - uploadControlData.mLatestGatherPointTime + 100) >
                            uploadControlData.gather_point_interval_sec * 1000L) {
                uploadControlData.mLatestGatherPointTime = System.currentTimeMillis();

                // Coordinates are stored as integer degrees times 1e6, so a latitude of 39.9
                // becomes 39900000. The cast truncates the remainder.
                NaviTrajCollect.Location.Builder locationBuilder = NaviTrajCollect.Location.newBuilder()
                        .setLatitude((int) (locationInfo.getNaviLatLng().getLatitude() * 1e6))
                        .setLongitude((int) (locationInfo.getNaviLatLng().getLongitude() * 1e6))
                        .setGpsTime(locationInfo.getTime());
                // A bearing of zero or less is left unset rather than sent as 0. Speed below is
                // handled the same way.
                if (locationInfo.getBearing() > 0) {
                    locationBuilder.setDirection((int) locationInfo.getBearing());
                }
                if (locationInfo.getSpeed() > 0) {
                    // Multiplied by 3600 and then truncated, so a speed of 2.5 is sent as 9000.
                    locationBuilder.setSpeed((int) (locationInfo.getSpeed() * 3600));
                }
                // A loc type of 0 maps to provider 1 and any other loc type maps to 3.
                locationBuilder.setProvider(locationInfo.getLocTypeInfo().getLocType() == 0 ? 1 : 3);
                locationBuilder.setAltitude((int) (locationInfo.getAltitude() * 1000)); // m -> mm
                locationBuilder.setAccuracy((int) (locationInfo.getAccuracy() * 1000)); // m -> mm
                locationBuilder.setDeviceBearing((int) locationInfo.getDeviceBearing());
                locationBuilder.setUserActivityState(locationInfo.getUserActivityState());
                locationBuilder.setSensorStabilityState(locationInfo.getUserSensorStabilityState());

                Euler euler = locationInfo.getEuler();
                if (euler != null) {//加上欧拉角
                    locationBuilder.setEulerYaw((int) euler.getYaw());
                    locationBuilder.setEulerRoll((int) euler.getRoll());
                    locationBuilder.setEulerPitch((int) euler.getPitch());
                } else {
                    LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager gatherPoint() euler data is invalid or incomplete", 3);
                }

                NaviTrajCollect.Location logLocation = locationBuilder.build();

                // Drop-oldest buffer: once max_gather_point is reached, the oldest point is
                // removed before the new one is added, so the newest points survive while uploads
                // are stalled.
                if (mGatherPointQueue.size() < uploadControlData.max_gather_point) {
                    mGatherPointQueue.offer(logLocation);
                } else {
                    mGatherPointQueue.poll();
                    mGatherPointQueue.offer(logLocation);
                }
            } else {
                if (NaviLog.isLogEnabled()) {
                    LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager gatherPoint() skip called with: " +
                            " locationInfo = [" + getLogStr(locationInfo) + "]" +
                            " uploadControlData = [" + GsonUtil.toJson(uploadControlData) + "]", 3);
                }
            }
        }

        private String getLogStr(LocationInfo locationInfo) {
            return "Lon: " + locationInfo.getNaviLatLng().getLongitude() +
                    ", Lat: " + locationInfo.getNaviLatLng().getLatitude() +
                    ", Time: " + locationInfo.getTime() +
                    ", Dir: " + locationInfo.getBearing() +
                    ", Speed: " + locationInfo.getSpeed() +
                    ", MatchRoad: " + locationInfo.isMatchRoad() +
                    ", MatchRoute: " + locationInfo.isMatchRoute();
        }

        /**
         * Sends nothing unless uploading is enabled and the navi-type check passes. Both queue
         * lengths are read at call time and added to every report.
         */
        private void reportUpload(String key, @NonNull MtNaviUploadControlData data) {
            if (data == null || !data.upload_point_enable || !checkNaviType(data, this)) {
                return;
            }
            ArrayMap<String, String> bizInfoTag = NaviRaptor.getInstance().buildReportParams();
            bizInfoTag.put("upload_point_length", mUploadPointQueue.size() + "");
            bizInfoTag.put("gather_point_length", mGatherPointQueue.size() + "");
            // Finish goes to NaviRaptor only. Success and fail also go to ReportInterceptor with
            // elapsed time and payload size. Any other key is only logged.
            switch (key) {
                case "mt_navi_upload_point_finish":
                    NaviRaptor.getInstance().reportWithParams(key, bizInfoTag, null);
                    break;
                case "mt_navi_upload_point_success":
                    bizInfoTag.put("upload_point_time_consume", (System.currentTimeMillis() - data.mLastUploadStartTime) + "");
                    bizInfoTag.put("upload_data_size",data.mLastUploadDataSize + "");
                    ReportInterceptor
                            .report("mt_navi_upload_point", 20000,
                                System.currentTimeMillis() - data.mLastUploadStartTime,
                                    data.mLastUploadDataSize,0, bizInfoTag.toString()
                            );
                    break;
                case "mt_navi_upload_point_fail":
                    bizInfoTag.put("upload_point_err_code", data.mLastUploadErrCode + "");
                    bizInfoTag.put("upload_point_err_msg", data.mLastUploadErrMsg);
                    bizInfoTag.put("upload_point_time_consume", (System.currentTimeMillis() - data.mLastUploadStartTime) + "");
                    bizInfoTag.put("upload_data_size",data.mLastUploadDataSize + "");
                    // The result code is the error code offset by 20000, so error 5 is reported as
                    // 20005, while success always uses 20000.
                    ReportInterceptor
                            .report("mt_navi_upload_point", data.mLastUploadErrCode + 20000,
                                    System.currentTimeMillis() - data.mLastUploadStartTime,
                                    data.mLastUploadDataSize,0, bizInfoTag.toString()
                            );
                    break;
            }
            LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager reportUpload() called with: key = [" + key + "], bizInfoTag = [" + bizInfoTag + "]", 3);
        }

        /**
         * Sampling runs before the upload check, so a point accepted on this callback can already
         * go into the batch built on the same callback.
         */
        public void handleLocationPointCallback(@NonNull MtNaviUploadControlData uploadControlData, LocationInfo locationInfo) {
            gatherPoint(uploadControlData, locationInfo);
            checkAndUpload(uploadControlData);
        }

        /**
         * Reports the finish with the queue lengths as they stand, then discards any unsent
         * points. Points from a batch still in flight are dropped too.
         */
        public void handleNaviStop(@NonNull MtNaviUploadControlData uploadControlData) {
            reportUpload("mt_navi_upload_point_finish", uploadControlData);
            mGatherPointQueue.clear();
            mUploadPointQueue.clear();
        }
    }

    /**
     * Per-manager upload configuration and runtime state. updateHornConfig fills in the config,
     * and the other fields are changed by the upload path and its callbacks.
     */
    @Keep
    public static class MtNaviUploadControlData {
        public static final int IDLE = 0;
        public static final int UPLOADING = IDLE + 1;
        public static final String MT_NAVI_LOCATION_LOG_UPLOAD = "mt_navi_location_log_upload";

        @Retention(RetentionPolicy.SOURCE)
        public @interface UploadStatus {
        }

        /**
         * These defaults apply only until the first handleNaviStart, when updateHornConfig
         * replaces each of them with the cloud business config.
         */
        public boolean upload_point_enable = false;
        public int gather_point_interval_sec = 1;
        public int upload_point_interval_sec = 10;
        private int upload_point_timeout_sec = 10;
        public int max_gather_point = 1000;
        public int max_batch_report = 50;

        private String mUUID;
        private long mLatestGatherPointTime = -1;
        /**
         * Set when the object is created and not reset at navigation start, so the first upload
         * waits out the interval measured from that moment or from the last attempt.
         */
        private long mLatestUploadPointTime = System.currentTimeMillis();
        private long mLastUploadStartTime;
        /**
         * Serialized byte length of the last batch, 0 when no channel exists, and -1 when the send
         * threw.
         */
        private int mLastUploadDataSize;
        /**
         * Volatile so that status changes made in the upload callbacks are visible to the location
         * path that checks for IDLE.
         */
        private volatile int mUploadStatus = IDLE;
        public int mLastUploadErrCode;
        public String mLastUploadErrMsg;
        private PikeProxy pikeProxy = null;
        private boolean force_enable_on_simulate_navi = false;

        /**
         * Opens the channel only when uploading is enabled and the navi-type check passes.
         * Otherwise pikeProxy keeps its previous value and uploadPoints sends nothing while that
         * value is null.
         */
        private void initPike(GatherNaviData gatherNaviData) {
            //init pike
            if (upload_point_enable && checkNaviType(this, gatherNaviData)) {
                LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager PikeGlobal.checkInit() called", 3);
                pikeProxy = new PikeProxy();
                pikeProxy.setDebug(SettingStorage.getBooleanSetting("upload_loc_for_mt", false));
                pikeProxy.start(MT_NAVI_LOCATION_LOG_UPLOAD, mUUID);
            }
        }

        /**
         * Takes the values from the cloud business config. The local upload_loc_for_mt setting can
         * only turn uploading on, and the simulate flag can only ever be set true here, so once
         * set it stays true for the life of this object.
         */
        private void updateHornConfig() {
            final HornManager.BusinessConfig bc = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
            upload_point_enable = bc.upload_point_enable;
            if (SettingStorage.getBooleanSetting("upload_loc_for_mt", false)) {
                upload_point_enable = true;
            }
            if (SettingStorage.getBooleanSetting("upload_loc_force_enable_on_simulate_navi", false)) {
                force_enable_on_simulate_navi = true;
            }
            gather_point_interval_sec = bc.gather_point_interval_sec;
            upload_point_interval_sec = bc.upload_point_interval_sec;
            upload_point_timeout_sec = bc.upload_point_timeout_sec;
            max_gather_point = bc.max_gather_point;
            max_batch_report = bc.max_batch_report;
            mUUID = DeviceInfoUtil.getUuid(AppProxy.getContext());
        }

        /**
         * Sends the serialized body with the timeout converted from seconds to milliseconds. The
         * callback reports the outcome.
         */
        public void uploadPoints(NaviTrajCollect.GPSBody body, PikeProxy.CommonCallback callback) {
            try {
                LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager uploadPoints() called with: uploadPointQueue = [" + body.getGpsDataList().get(0).getLocationList().size() + "]", 3);
                if (pikeProxy != null) {
                    byte[] byteArray = body.toByteArray();
                    mLastUploadDataSize = byteArray.length;
                    pikeProxy.sendMessage(byteArray, upload_point_timeout_sec * 1000, callback);
                } else {
                    // Without a channel, nothing is sent and only the size is recorded.
                    mLastUploadDataSize = 0;
                }
            } catch (Throwable e) {
                // Any exception, including one from reading GPSData entry 0, resets the status to
                // IDLE so later attempts are not blocked. The batch stays queued.
                mLastUploadDataSize = -1;
                mUploadStatus = IDLE;
                LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager uploadPoints() called with error" + e.getMessage(), 3);
            }
        }

        public void handleNaviStop() {
            if (pikeProxy != null) {
                pikeProxy.stop();
            }
        }
    }

    /**
     * The force-on-simulate flag bypasses the type check. Otherwise only navi type 1 passes.
     */
    private static boolean checkNaviType(MtNaviUploadControlData uploadControlData, GatherNaviData gatherNaviData) {
        if (uploadControlData.force_enable_on_simulate_navi) {
            return true;
        }
        return gatherNaviData.mNaviType == 1;
    }

    /**
     * Catches every Throwable so that a failure in sampling or uploading never reaches the
     * location caller.
     */
    public void handleLocationPointCallback(LocationInfo locationInfo) {
        try {
            mGatherNaviData.handleLocationPointCallback(mUploadControlData, locationInfo);
        } catch (Throwable e) {
            LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager handleLocationPointCallback() called with: locationInfo = [" + locationInfo + "]" + e.getMessage(), 3);
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the config must be loaded and the session info gathered before initPike
     * reads upload_point_enable, mUUID and mNaviType.
     */
    public void handleNaviStart() {
        try {
            LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager handleNaviStart() called", 3);
            mUploadControlData.updateHornConfig();
            mGatherNaviData.gatherNaviConfigInfo();
            mUploadControlData.initPike(mGatherNaviData);
        } catch (Throwable e) {
            LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager handleNaviStart() called " + e.getMessage(), 3);
            e.printStackTrace();
        }
    }

    /**
     * Stops the channel first, then reports the finish and clears the queues. Failures are logged,
     * not rethrown.
     */
    public void handleNaviStop() {
        try {
            LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager handleNaviStop() called", 3);
            mUploadControlData.handleNaviStop();
            mGatherNaviData.handleNaviStop(mUploadControlData);
        } catch (Throwable e) {
            LoganProxy.w("Shadow-MtNavi-MtNaviUploadPointManager handleNaviStop() called " + e.getMessage(), 3);
            e.printStackTrace();
        }
    }
}
