/*
 * Static bridge to the native locate engine. loadNaviSo must succeed before any native method here
 * is called. It first tries the dynamically delivered library through DynloaderProxy; if that
 * library is not available or fails to load, it loads the bundled backup library with
 * System.loadLibrary, and each outcome is reported through Logger. Log text arriving through
 * onLogCallback goes to the single LocateModeObserver set by setLocateModeObserver. Both methods
 * hold the class monitor, so registration and delivery do not interleave. getInstance returns one
 * eagerly created instance; every other member is static.
 */
package com.meituan.sankuai.map.navi.naviengine;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.log.Logger;
import com.meituan.sankuai.navisdk.shadow.proxy.DynloaderProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Keep
public class LocateEngineJni {
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Guarded by the LocateEngineJni.class monitor; while it is null, onLogCallback drops
     * messages.
     */
    private static LocateModeObserver mModeObserver = null;
    /**
     * Names given to System.loadLibrary, which maps them to the platform file name, such as
     * lib<name>.so on Android.
     */
    private static final String BACKUP_NAVI_ENGINE_SO_NAME = "naviengine2";
    private static final String DYN_NAVI_ENGINE_SO_NAME = "naviengine";

    /**
     * Implemented by whichever library loadNaviSo loaded; calling any native method before that
     * throws UnsatisfiedLinkError.
     */
    @Keep
    public static native void SetAccelerometerData4LogMode(float accelerometerX, float accelerometerY, float accelerometerZ, float accelerometerRawX, float accelerometerRawY, float accelerometerRawZ, int accelerometerCount, int accelerometerAccuracy, long accelerometerTimestamp, long accelerometerDataTimestamp);

    @Keep
    public static native void SetBarometerData4LogMode(float pressure, long elapsedTime, long timestamp);

    @Keep
    public static native void SetCloudSwitch4LogMode(String cloudSwitch);

    @Keep
    public static native void SetEulerAngleData4LogMode(float yaw, float pitch, float roll, int status, int accuracy, long elapsedTime, long timestamp);

    @Keep
    public static native void SetGPGSVData4LogMode(int satelliteCount, float[] snrs, float[] elevations, float[] azimuths, int[] prns, float[] carrierFrequencies, int[] constellationTypes, boolean[] usedInFix, long elapsedTime, long timestamp);

    @Keep
    public static native void SetGravityData4LogMode(float x, float y, float z, long elapsedTime, long timestamp);

    @Keep
    public static native void SetGyroData4LogMode(float x, float y, float z, float rawX, float rawY, float rawZ, int accuracy, int count, long elapsedTime, long timestamp);

    @Keep
    public static native void SetLightData(float lux, long elapsedTime, long timestamp);

    @Keep
    public static native void SetLocateEngineMode(int mode);

    @Keep
    public static native void SetMagnetometerData4LogMode(float x, float y, float z, float rawX, float rawY, float rawZ, int accuracy, int count, long elapsedTime, long timestamp);

    @Keep
    public static native void SetNetworkStateAndFilePath4LogMode(String filePath, boolean networkState);

    @Keep
    public static native void SetNmeaData4LogMode(String nmea, long elapsedTime, long timestamp);

    @Keep
    public static native void SetPosData4LogMode(int source, boolean hasAccuracy, double latitude, double longitude, float accuracy, float speed, double altitude, int satelliteCount, long time, float bearing, float speedAccuracy, float bearingAccuracy, float verticalAccuracy, int provider, long elapsedTime, long timestamp, int fixType, boolean isMock, boolean isOffline, int fusionType);

    @Keep
    public static native void SetProximityData(float distance, long elapsedTime, long timestamp);

    @Keep
    public static native void SetRotationData4LogMode(float[] values, long elapsedTime, long timestamp);

    @Keep
    public static native void SetStepDetectorData(int stepCount, long elapsedTime, long timestamp);

    @Keep
    public static native void SetString(int key, String value);

    @Keep
    public static native void SetThermoData4LogMode(float temperature, long elapsedTime, long timestamp);

    /**
     * Created by the first call that finds the dynamic library unavailable, then reused for every
     * later download request.
     */
    private static DynloaderProxy.DynLoaderDownloadCallBack downloadCallBack = null;

    /**
     * Returns true only when the dynamic library is available and loads. In every other case,
     * including when a download was just started, it returns false so that loadNaviSo falls back.
     */
    private static boolean loadFromRemote(Context context) {
        try {
            if (DynloaderProxy.available(DYN_NAVI_ENGINE_SO_NAME, 1)) {
                Logger.report("mt_navi_isDynSOAvailable", 1.0F);
                if (loadSo(DYN_NAVI_ENGINE_SO_NAME)) {
                    Logger.report("mt_navi_isDynSOLoaded", 1.0F);
                    return true;
                } else {
                    Logger.report("mt_navi_isDynSOLoaded", 0.0F);
                    return false;
                }
            } else {
                Logger.report("mt_navi_isDynSOAvailable", 0.0F);
                final List<String> dynFileNames = new ArrayList<>();
                dynFileNames.add(DYN_NAVI_ENGINE_SO_NAME);
                final long startTime = System.currentTimeMillis();
                if(downloadCallBack == null) {
                    downloadCallBack = new DynloaderProxy.DynLoaderDownloadCallBack() {

                        @Override
                        public void onDynDownloadFailure() {
                            final HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("res", "0");
                            // Reports the milliseconds elapsed since startTime, tagged res 0 here
                            // for failure and res 1 in onDynDownloadSuccess.
                            Logger.report("mt_navi_dynDownloadSOResult",System.currentTimeMillis() - startTime,
                                    hashMap,"");
                        }

                        @Override
                        public void onDynDownloadSuccess() {
                            final HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("res", "1");
                            Logger.report("mt_navi_dynDownloadSOResult",System.currentTimeMillis() - startTime,
                                    hashMap,"");
                        }
                    };
                }
                // The download is only requested here; this method still returns false below, so
                // the backup library is loaded in this run and this method does not load the
                // downloaded one.
                DynloaderProxy.toggleDownload(downloadCallBack, dynFileNames, true);
            }
        } catch (Throwable th) {
            // Any Throwable from the proxy calls or from the load is logged, and control falls
            // through to return false.
            Logger.e("NaviDynLoader", "tbt_engine  loadNaviSo  Exception == ", th);
        }
        return false;
    }

    /**
     * naviengine.so遵循的加载策略为
     * 1、尝试加载动态下载的naviengine动态so，不可用时触发动态下载
     * 2、动态加载失败，直接加载系统的naviengine2兜底so
     */
    @Keep
    public static boolean loadNaviSo(Context context) {
        // The systemLoad metric is reported only when the remote path failed. The method returns
        // false only when both libraries fail to load.
        boolean systemLoad = false;
        if (!loadFromRemote(context)) {
            if (!loadSo(BACKUP_NAVI_ENGINE_SO_NAME)) {
                systemLoad = false;
                Logger.report("mt_navi_systemLoadSOResult", systemLoad ? 1.0F : 0.0F);
                return systemLoad;
            } else {
                systemLoad = true;
            }
            Logger.report("mt_navi_systemLoadSOResult", systemLoad ? 1.0F : 0.0F);
        }
        // Reached either when the dynamic library loaded or when the backup library loaded.
        return true;
    }

    private static boolean loadSo(String soName) {
        try {
            // loadLibrary throws UnsatisfiedLinkError when the library can't be found; catching
            // Throwable turns that into a false result.
            System.loadLibrary(soName);
            return true;
        } catch (Throwable th) {
            Logger.e("NaviSoLoader", "loadSo Exception == ", th);
            return false;
        }
    }

    @Keep
    public static LocateEngineJni getInstance() {
        // _instance is assigned during class initialization, so callers outside that
        // initialization get a non-null instance.
        return _instance;
    }

    @Keep
    public static void onLogCallback(String logContent) {
        // The observer is read and called under the same monitor that setLocateModeObserver uses,
        // so it cannot be swapped mid-delivery.
        synchronized (LocateEngineJni.class) {
            LocateModeObserver locateModeObserver = mModeObserver;
            if (locateModeObserver != null) {
                locateModeObserver.onLog(logContent);
            }
        }
    }

    @Keep
    public static void setLocateModeObserver(LocateModeObserver observer) {
        synchronized (LocateEngineJni.class) {
            // Passing null unregisters the observer, and later log callbacks are then dropped.
            mModeObserver = observer;
        }
    }

    private static LocateEngineJni _instance = new LocateEngineJni();
}
