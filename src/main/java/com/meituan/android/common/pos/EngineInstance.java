/*
 * Routes sensor, position and configuration data to one of two native paths. When LocateController
 * reports locating paused and logModeEnabled is true, calls go to the static LocateEngineJni
 * log-mode entry points. Otherwise they go to the NaviEngine given to setNaviEngine, and are
 * dropped when none is set. The paused state is checked on every call, so the route can change
 * between calls. logModeEnabled is set only by initEngine. It loads the native library while
 * locating is paused, first trying the dynamically delivered naviengine and then the bundled
 * naviengine2. The singleton registers itself as LocateEngineJni's mode observer, so native log
 * text returns through onLog.
 */
package com.meituan.android.common.pos;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.sankuai.map.navi.naviengine.LocateEngineJni;
import com.meituan.sankuai.map.navi.naviengine.LocateModeObserver;
import com.meituan.sankuai.map.navi.naviengine.NaviEngine;
import com.meituan.sankuai.map.navi.naviengine.log.Logger;
import com.meituan.sankuai.navisdk.shadow.proxy.DynloaderProxy;
import com.meituan.uploadfile.utils.LogS3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EngineInstance implements LocateModeObserver {

    /**
     * Runs once when the class is initialized, so the observer is registered before any caller can
     * reach getInstance.
     */
    private EngineInstance() {
        LocateEngineJni.setLocateModeObserver(this);
    }

    private static final EngineInstance INSTANCE = new EngineInstance();

    private static final String naviEngineLibName = "naviengine";

    private static final String naviEngine2LibName = "naviengine2";

    /**
     * Static, and replaced only by a non-null argument to setNaviEngine; nothing here clears it.
     */
    private static NaviEngine naviEngine;

    /**
     * True only after initEngine loaded a library while locating was paused. Log-mode routing
     * needs both this flag and the paused state.
     */
    private static boolean logModeEnabled = false;

    /**
     * Built on the first download request and reused afterwards, so it keeps the startTime
     * captured by the call that built it.
     */
    private static DynloaderProxy.DynLoaderDownloadCallBack downloadCallback;

    /**
     * 动态加载算法库.
     *
     * @return 加载成功返回 true
     */
    private boolean loadDynamicSo() {
        // If naviengine is available, it is loaded and that result is returned, with no download.
        // If it is not, a download is requested and false is returned, so loadNaviSo falls back to
        // naviengine2; a later call may find the download available. Any Throwable is logged and
        // also gives false.
        try {
            boolean isAvailable = DynloaderProxy.available(naviEngineLibName, 1);
            if (isAvailable) {
                Logger.report("mt_navi_isDynSOAvailable", 1.0F);
                boolean isLoaded = DynloaderProxy.load(naviEngineLibName);
                if (isLoaded) {
                    Logger.report("mt_navi_isDynSOLoaded", 1.0F);
                    return true;
                } else {
                    Logger.report("mt_navi_isDynSOLoaded", 0.0F);
                    return false;
                }
            } else {
                Logger.report("mt_navi_isDynSOAvailable", 0.0F);
            }
            List<String> downloadAbis = new ArrayList<>();
            downloadAbis.add(naviEngineLibName);
            final long startTime = System.currentTimeMillis();
            if (downloadCallback == null) {
                downloadCallback = new DynloaderProxy.DynLoaderDownloadCallBack() {
                    @Override
                    public void onDynDownloadSuccess() {
                        HashMap<String, String> tags = new HashMap<>();
                        tags.put("res", "1");
                        //加载速度统计:<key, value, tags, evalue="">
                        Logger.report("mt_navi_dynDownloadSOResult", (System.currentTimeMillis() - startTime), tags, "");
                    }

                    @Override
                    public void onDynDownloadFailure() {
                        HashMap<String, String> tags = new HashMap<>();
                        tags.put("res", "0");
                        //加载速度统计
                        Logger.report("mt_navi_dynDownloadSOResult", (System.currentTimeMillis() - startTime), tags, "");
                    }
                };
            }
            DynloaderProxy.toggleDownload(downloadCallback, downloadAbis, true);
        } catch (Throwable e) {
            Logger.e("NaviDynLoader", "tbt_engine  loadNaviSo  Exception == ", e);
        }
        return false;
    }

    /**
     * Always passes false as the network flag; setNetworkStateAndFilePath lets the caller choose
     * it.
     */
    public void setNetworkFilePath(String filePath) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetNetworkStateAndFilePath4LogMode(filePath, false);
        } else if (naviEngine != null) {
            naviEngine.SetNetworkStateAndFilePath(filePath, false);
        }
    }

    /**
     * Acts only in log mode; outside it the call is dropped and never sent to NaviEngine.
     */
    public void setString(int intVal, String strVal) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetString(intVal, strVal);
        }
    }

    /**
     * startMode reaches only NaviEngine; in log mode, or with no engine set, the call has no
     * effect.
     */
    public void startLocation(int startMode) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            // log 模式下不处理
        } else if (naviEngine != null) {
            naviEngine.startLocationEngine(startMode);
        }
    }

    public void stopLocation() {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            // log 模式下不处理
        } else if (naviEngine != null) {
            naviEngine.stopLocationEngine();
        }
    }

    /**
     * Native log text is handed to LocateController only while locating is paused; logModeEnabled
     * is not checked, and text that arrives outside a pause is discarded.
     */
    @Override
    public void onLog(String log) {
        if (LocateController.getInstance().isLocatingPaused()) {
            LocateController.getInstance().handleLog(log);
        }
    }

    /**
     * The log-mode path gets every argument except type, which only NaviEngine receives;
     * setGyroData and setMagnetometerData split their arguments the same way.
     */
    public void setAccelerometerData(float ox, float oy, float oz, float bx, float by, float bz, int deviceId, int source,
                                     long nanoTime, long systemTime, int type) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetAccelerometerData4LogMode(ox, oy, oz, bx, by, bz, deviceId, source, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetAccelerometerData(ox, oy, oz, bx, by, bz, deviceId, source, nanoTime, systemTime, type);
        }
    }

    public void setBarometerData(float value, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetBarometerData4LogMode(value, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetBarometerData(value, nanoTime, systemTime);
        }
    }

    public void setCloudSwitch(String cloudSwitch) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetCloudSwitch4LogMode(cloudSwitch);
        } else if (naviEngine != null) {
            naviEngine.SetCloudSwitch(cloudSwitch);
        }
    }

    public void setEulerAngleData(float x, float y, float z, int sensorType, int accuracy, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetEulerAngleData4LogMode(x, y, z, sensorType, accuracy, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetEulerAngleData(x, y, z, sensorType, accuracy, nanoTime, systemTime);
        }
    }

    public void setGpgsvData(int count, float[] snr, float[] baseSnr, float[] elevectionAngle, int[] azimuthAngle, float[] tagt_SnrRate, int[] tagt_Tow, boolean[] tagt_Valid, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetGPGSVData4LogMode(count, snr, baseSnr, elevectionAngle, azimuthAngle, tagt_SnrRate, tagt_Tow, tagt_Valid, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetGPGSVData(count, snr, baseSnr, elevectionAngle, azimuthAngle, tagt_SnrRate, tagt_Tow, tagt_Valid, nanoTime, systemTime);
        }
    }

    public void setGravityData(float value1, float value2, float value3, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetGravityData4LogMode(value1, value2, value3, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetGravityData(value1, value2, value3, nanoTime, systemTime);
        }
    }

    public void setGyroData(float ox, float oy, float oz, float bx, float by, float bz, int deviceId, int source, long nanoTime,
                            long systemTime, int type) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetGyroData4LogMode(ox, oy, oz, bx, by, bz, deviceId, source, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetGyroData(ox, oy, oz, bx, by, bz, deviceId, source, nanoTime, systemTime, type);
        }
    }

    public void setLightData(float value, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            // log 模式下不处理
        } else if (naviEngine != null) {
            naviEngine.SetLightData(value, nanoTime, systemTime);
        }
    }

    public void setMagnetometerData(float ox, float oy, float oz, float bx, float by, float bz, int deviceId, int source,
                                    long nanoTime, long systemTime, int type) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetMagnetometerData4LogMode(ox, oy, oz, bx, by, bz, deviceId, source, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetMagnetometerData(ox, oy, oz, bx, by, bz, deviceId, source, nanoTime, systemTime, type);
        }
    }

    /**
     * The caller's enabled flag goes to whichever path is chosen.
     */
    public void setNetworkStateAndFilePath(String filePath, boolean enabled) {
        if (LocateController.getInstance().isLocatingPaused()  && logModeEnabled) {
            LocateEngineJni.SetNetworkStateAndFilePath4LogMode(filePath, enabled);
        } else if (naviEngine != null) {
            naviEngine.SetNetworkStateAndFilePath(filePath, enabled);
        }
    }

    public void setNmeaData(String nmea, long locationTimeStamp, long nanoTime) {
        if (LocateController.getInstance().isLocatingPaused()  && logModeEnabled) {
            LocateEngineJni.SetNmeaData4LogMode(nmea, locationTimeStamp, nanoTime);
        } else if (naviEngine != null) {
            naviEngine.SetNmeaData(nmea, locationTimeStamp, nanoTime);
        }
    }

    /**
     * Both paths take the same twenty arguments in the same order.
     */
    public void setPosData(int inLocType, boolean inIsLocationValid, double inLat, double inLon, float inSpeed, float inHeading, double inAlti, int inNumberOfSV, long inUtcTime, float inHAcc,
                           float in2DError, float in2DSpeedError, float inHeadingError, int inExist, long inTowMs, long inLeftTimeDiffNs, int inClockStatues, boolean isMock, boolean fromCache, int accuracyMode) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetPosData4LogMode(inLocType, inIsLocationValid, inLat, inLon, inSpeed, inHeading, inAlti, inNumberOfSV, inUtcTime, inHAcc, in2DError, in2DSpeedError, inHeadingError, inExist,
                    inTowMs, inLeftTimeDiffNs, inClockStatues, isMock, fromCache, accuracyMode);
        } else if (naviEngine != null) {
            naviEngine.SetPosData(inLocType, inIsLocationValid, inLat, inLon, inSpeed, inHeading, inAlti, inNumberOfSV, inUtcTime, inHAcc, in2DError, in2DSpeedError, inHeadingError, inExist,
                    inTowMs, inLeftTimeDiffNs, inClockStatues, isMock, fromCache, accuracyMode);
        }
    }

    public void setProximityData(float value, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            // log 模式下不处理
        } else if (naviEngine != null) {
            naviEngine.SetProximityData(value, nanoTime, systemTime);
        }
    }

    public void setRotationData(float[] values, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetRotationData4LogMode(values, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetRotationData(values, nanoTime, systemTime);
        }
    }

    public void setStepDetectorData(int value, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            // log 模式下不处理
        } else if (naviEngine != null) {
            naviEngine.SetStepDetectorData(value, nanoTime, systemTime);
        }
    }

    public void setThermoData(float value, long nanoTime, long systemTime) {
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetThermoData4LogMode(value, nanoTime, systemTime);
        } else if (naviEngine != null) {
            naviEngine.SetThermoData(value, nanoTime, systemTime);
        }
    }

    /**
     * Does not check logModeEnabled, so while locating is paused this is true even if initEngine
     * failed to load a library.
     */
    public boolean isEngineAvailable() {
        return naviEngine != null || LocateController.getInstance().isLocatingPaused();
    }

    /**
     * Returns false only when the dynamic load fails and System.loadLibrary of naviengine2 throws.
     * Example: naviengine is not available, naviengine2 loads, mt_navi_systemLoadSOResult reports
     * 1 and the result is true.
     */
    public boolean loadNaviSo() {
        if (!loadDynamicSo()) {
            try {
                System.loadLibrary(naviEngine2LibName);
                Logger.report("mt_navi_systemLoadSOResult", 1.0F);
            } catch (Throwable e) {
                // loadLibrary(naviEngine2LibName)加载失败
                Logger.report("mt_navi_systemLoadSOResult", 0.0F);
                return false;
            }
        }
        return true;
    }

    /**
     * Loads only while locating is paused. Otherwise logModeEnabled keeps its earlier value, false
     * on first use, and that value is returned.
     */
    public boolean initEngine(Context context) {
        if (LocateController.getInstance().isLocatingPaused()) {
            logModeEnabled = loadNaviSo();
        }
        return logModeEnabled;
    }

    /**
     * Same routing as setCloudSwitch, but a null or empty message is ignored first; ConfigCenter
     * calls this with its normalized config.
     */
    public void updateCloudSwitch(String switchMsg, Context context) {
        if (TextUtils.isEmpty(switchMsg)) {
            return;
        }
        if (LocateController.getInstance().isLocatingPaused() && logModeEnabled) {
            LocateEngineJni.SetCloudSwitch4LogMode(switchMsg);
        } else if (naviEngine != null) {
            naviEngine.SetCloudSwitch(switchMsg);
        }
    }

    // mode 为 1 表示 log 采集模式
    public void setLocateEngineMode(int mode) {
        // Any mode other than 1, or mode 1 before a log-mode library has loaded, is ignored; the
        // paused state is not checked here.
        if (mode == 1 && logModeEnabled) {
            LocateEngineJni.SetLocateEngineMode(mode);
        }
        
    }

    /**
     * Checks the mode argument, not the paused state. mode itself is not forwarded, and mode 1
     * without logModeEnabled still reaches NaviEngine with area and am.
     */
    public void setPosModePath(int mode, int area, String am) {
        if (mode == 1 && logModeEnabled) {
            LogS3.debug("setModePath do nothing for at log collect mode");
        } else if (naviEngine != null) {
            naviEngine.SetPosModePath(area, am);
        }
    }

    public static EngineInstance getInstance() {
        return INSTANCE;
    }

    /**
     * A null argument is ignored, so once an engine is set this method cannot clear it.
     */
    public void setNaviEngine(NaviEngine naviInstance) {
        if (naviInstance != null) {
            naviEngine = naviInstance;
        }
    }

    public NaviEngine getNaviEngine() {
        return naviEngine;
    }
}
