/*
 * Collects readings from the accelerometer, magnetometer, gyroscope, rotation-vector, light and
 * proximity sensors through a privacy-wrapped sensor manager and forwards them to the
 * EngineInstance singleton. The listener only caches the latest values, timestamps and counters. A
 * CountDownTimer built in startSensor calls pushSensorData every 40 ms, which derives per-sensor
 * intervals, computes the rotation matrix and Euler angles, and sends light and proximity at most
 * every 500 ms. setThread must be called first: both startSensor and stopSensor post their work to
 * that thread, and listener callbacks are delivered on its handler. sensorStates records a status
 * per sensor key: 0 absent, 1 registered or producing, 2 stopped.
 */
package com.meituan.android.common.pos.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;

import com.meituan.android.common.pos.EngineInstance;
import com.meituan.android.common.pos.utils.LocateNaviThread;
import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.uploadfile.utils.LogS3;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SensorManager {
    private static final String TAG = "SensorManager";

    /**
     * These three values fill the three extra value slots of every set*Data call in
     * pushSensorData, after the x, y and z readings.
     */
    private static final float UNSET_FLOAT_1 = -1.0f;
    private static final float UNSET_FLOAT_2 = -1.0f;
    private static final float UNSET_FLOAT_3 = -1.0f;

    private static final long UNSET_LONG_1 = -1L;
    private static final long UNSET_LONG_2 = -1L;

    private static final int UNSET_INT = -1;
    private static final int ZERO_INT = 0;
    private static final int ONE_INT = 1;
    private static final int TWO_INT = 2;

    /* 常用变量 */
    private static final int ONE_INT_ALT = 1;
    /**
     * The tick timer lasts one day. At 40 ms per tick that is 2,160,000 calls to pushSensorData,
     * after which the timer ends and onFinish does nothing.
     */
    private static final int MILLIS_PER_DAY = 86400000;

    /**
     * These are keys into sensorStates, which callers read through getSensorState.
     */
    private static final String ACC_KEY = "ACC";
    private static final String MAG_KEY = "MAG";
    private static final String GYROSCOPE_KEY = "GYROSCOPE";
    private static final String MATRIX_KEY = "MATRIX";
    private static final String ORIENTATION_VALS_KEY = "ORIENTATION_VALS";
    private static final String LIGHT_KEY = "LIGHT";
    private static final String PROXIMITY_KEY = "PROXIMITY";

    // Manager for registering sensor.
    private final MtSensorManager privacySensorManager;
    /** 加速度计 */
    private Sensor accSensor;
    /** 磁力计 */
    private Sensor magSensor;
    /** 陀螺仪 */
    private Sensor gyroSensor;
    /** 姿态 */
    private Sensor rotationSensor;
    /** 环境光 */
    private Sensor lightSensor;
    /** 接近光 */
    private Sensor proximitySensor;

    /**
     * These hold the latest reading of each sensor, overwritten by the listener and read by each
     * tick. The acc, mag and gyro arrays are cloned from the event, so later events cannot change
     * a reading already cached.
     */
    private float[] accValues;
    private int accAccuracy;
    private float[] magValues;
    private int magAccuracy;
    private float[] spareValues;
    private float[] gyroValues;
    private int gyroAccuracy;
    private float[] rotationVector;

    private CountDownTimer timer;

    private boolean started = false;
    private boolean stopped = false;

    /**
     * The 3x3 rotation matrix and the azimuth/pitch/roll array are reused on every tick and passed
     * straight to the engine.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationValues = new float[3];
    public HashMap<String, Integer> sensorStates = new HashMap<>();
    private final ConcurrentHashMap<String, String> sensorInfo = new ConcurrentHashMap<>();

    /**
     * Each event timestamp is stored in milliseconds, and each tick keeps the previous one so it
     * can compute the interval between readings.
     */
    private long accTimeMs = 0;
    private long prevAccTimeMs = 0;
    private long magTimeMs = 0;
    private long prevMagTimeMs = 0;
    private long gyroTimeMs = 0;
    private long prevGyroTimeMs = 0;

    /**
     * Intervals are in milliseconds, and the raw timestamps stay in the event's nanosecond units.
     * Both are passed to the engine with each push.
     */
    private int accInterval = 0;
    private long accTimestampRaw = 0;
    private int magInterval = 0;
    private long magTimestampRaw = 0;
    private int gyroInterval = 0;
    private long gyroTimestampRaw = 0;

    private long rotationTimeMs = 0;
    private long lightTimeMs = 0;
    private float lightValue = 0.f;
    /**
     * This starts at 0, so the first tick always passes the 500 ms gate and pushes light data at
     * once.
     */
    private long lastLightPushMs = 0;
    private long proximityTimeMs = 0;
    private float proximityValue = 0.f;
    private long lastProximityPushMs = 0;

    /**
     * startSensor and stopSensor dereference this field without a check, so setThread must run
     * before either is called.
     */
    private LocateNaviThread thread = null;

    /**
     * Resolves the default sensor of each type once. Any of them may be null on a device that
     * lacks that sensor, and startSensor later records such sensors as state 0.
     */
    public SensorManager(Context context) {
        privacySensorManager = Privacy.createSensorManager(context, TokenHolder.getNaviBizToken());
        if (privacySensorManager != null) {
            accSensor = privacySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magSensor = privacySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            gyroSensor = privacySensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            rotationSensor = privacySensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            lightSensor = privacySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            proximitySensor = privacySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    /**
     * These per-session counters are summarised and zeroed by dumpAndReset when stopSensor logs.
     * sensorEventCount is zeroed there but is not part of the summary.
     */
    private int sensorEventCount = 0;
    private int accCount = 0;
    private int otherCount = 0;
    private int proximityCount = 0;
    private int lightCount = 0;
    private int callLightCount = 0;

    /**
     * The listener only stores data and does no forwarding. Because it is registered with
     * thread.getHandler(), its callbacks run on that thread, the same thread that creates the tick
     * timer.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A null event is ignored, so none of the counters change.
            if (event == null)
                return;
            sensorEventCount++;
            // 获取sensor类型.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // 获取加速度计数据
                    LogS3.debug("acc_type");
                    accCount++;
                    accValues = event.values.clone();
                    accAccuracy = event.accuracy;
                    // Like mag and gyro, the accelerometer's raw timestamp stays in nanoseconds,
                    // while accTimeMs holds milliseconds.
                    accTimestampRaw = event.timestamp;
                    // Nanoseconds are converted to milliseconds by integer division, for example
                    // 5,000,000,123 ns becomes 5000 ms.
                    accTimeMs = accTimestampRaw / 1000000L;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    // 获取磁力计计数据
                    otherCount++;
                    LogS3.debug("mag_type");
                    magValues = event.values.clone();
                    magAccuracy = event.accuracy;
                    magTimestampRaw = event.timestamp;
                    magTimeMs = magTimestampRaw / 1000000L;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    // 获取陀螺仪计数据
                    otherCount++;
                    LogS3.debug("gyr_type");
                    gyroValues = event.values.clone();
                    gyroAccuracy = event.accuracy;
                    gyroTimestampRaw = event.timestamp;
                    gyroTimeMs = gyroTimestampRaw / 1000000L;
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    // The rotation vector is consumed only by calculateMatrix on the next tick,
                    // and only its first three components are required.
                    rotationVector = event.values;
                    rotationTimeMs = event.timestamp / 1000000L;
                    break;
                case Sensor.TYPE_LIGHT:
                    float[] lightData = event.values;
                    // A reading is accepted only when the array has at least one element.
                    // Otherwise the previous value, timestamp and count are kept.
                    if (lightData != null && lightData.length >= 1) {
                        lightValue = lightData[0];
                        lightTimeMs = event.timestamp / 1000000L;
                        lightCount++;
                        LogS3.debug("TYPE_LIGHT " + lightData[0]);
                    }
                    break;
                case Sensor.TYPE_PROXIMITY:
                    float[] proximityData = event.values;
                    if (proximityData != null && proximityData.length >= 1) {
                        proximityCount++;
                        proximityValue = proximityData[0];
                        proximityTimeMs = event.timestamp / 1000000L;
                        LogS3.debug("TYPE_PROXIMITY " + proximityData[0]);
                    }
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    /**
     * Runs only once a real rotation-vector event has arrived: the sensor exists, its name lacks
     * "seudo", it has at least three components, and rotationTimeMs is non-zero. timeStamp is the
     * accelerometer's raw nanosecond timestamp and dt its interval, so the rotation and Euler data
     * share the accelerometer's time base. On success both the MATRIX and ORIENTATION_VALS states
     * become 1.
     */
    private void calculateMatrix(long timeStamp, int dt) {
        LogS3.debug("calculateMatrix");
        if (rotationSensor != null && !rotationSensor.getName().contains("seudo")
                && rotationVector != null
                && rotationVector.length >= 3 && rotationTimeMs != 0) {
            android.hardware.SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
            android.hardware.SensorManager.getOrientation(rotationMatrix, orientationValues);
            EngineInstance.getInstance().setRotationData(rotationMatrix, System.currentTimeMillis(), timeStamp);
            LogS3.debug("Rotation_type");
            if (orientationValues != null && orientationValues.length >= 3) {
                LogS3.debug("Euler_type");
                EngineInstance.getInstance().setEulerAngleData(orientationValues[0], orientationValues[1], orientationValues[2], orientationValues.length, dt,
                        System.currentTimeMillis(), timeStamp);
            }
            sensorStates.put(MATRIX_KEY, ONE_INT_ALT);
            sensorStates.put(ORIENTATION_VALS_KEY, ONE_INT_ALT);
        }
    }

    /**
     * Builds the summary string before zeroing the counters, so the log shows totals since the
     * last reset.
     */
    private String dumpAndReset() {
        String accInfo = "accCount:" + accCount + " otherCount:" + otherCount + " light:" + lightCount + " mProximity:" + proximityCount + " mCallLightCC:" + callLightCount;
        accCount = 0;
        sensorEventCount = 0;
        otherCount = 0;
        lightCount = 0;
        proximityCount = 0;
        callLightCount = 0;
        return accInfo;
    }

    /**
     * Called on each timer tick. Nothing is pushed, including gyro, light and proximity, and no
     * interval advances, until the accelerometer and the magnetometer have each delivered at least
     * one reading.
     */
    private void pushSensorData() {
        if (accValues == null || magValues == null) {
            return;
        }

        if (accValues.length < ONE_INT_ALT || magValues.length < ONE_INT_ALT) {
            return;
        }

        final long utc = System.currentTimeMillis();

        // Example: with accTimeMs 10040 and prevAccTimeMs 10000 the interval is 40. If no new
        // accelerometer event came since the last tick, the interval is 0 and the same values are
        // sent again.
        accInterval = (int) (accTimeMs - prevAccTimeMs);
        // On the first tick the previous time is 0, and the difference would be the whole
        // timestamp, so the interval is forced to 0.
        if (prevAccTimeMs == 0) {
            accInterval = 0;
        }
        prevAccTimeMs = accTimeMs;

        // A sensor whose name contains "seudo" is skipped here, but its interval bookkeeping above
        // has already advanced.
        if (accSensor != null && !accSensor.getName().contains("seudo") &&
                accValues.length >= 3) {
            // accInterval here is the value computed above for this tick.
            EngineInstance.getInstance().setAccelerometerData(accValues[0], accValues[1], accValues[2],
                    UNSET_FLOAT_1, UNSET_FLOAT_2, UNSET_FLOAT_3,
                    accValues.length, accInterval, utc, accTimestampRaw, mapAccuracy(accAccuracy));
        }
        // This runs whether or not the accelerometer push happened, since calculateMatrix has its
        // own guards.
        calculateMatrix(accTimestampRaw, accInterval);

        // Like the accelerometer, mag and gyro intervals are updated before their data is
        // pushed.
        magInterval = (int) (magTimeMs - prevMagTimeMs);
        if (prevMagTimeMs == 0) {
            magInterval = 0;
        }
        prevMagTimeMs = magTimeMs;

        if (magSensor != null && !magSensor.getName().contains("seudo") &&
                magValues.length >= 3) {
            EngineInstance.getInstance().setMagnetometerData(magValues[0], magValues[1], magValues[2],
                    UNSET_FLOAT_1, UNSET_FLOAT_2, UNSET_FLOAT_3,
                    magValues.length, magInterval, utc, magTimestampRaw, mapAccuracy(magAccuracy));
        }

        // Unlike acc and mag, gyroValues was not checked at the top, so the null check in the
        // condition below is what protects this push.
        gyroInterval = (int) (gyroTimeMs - prevGyroTimeMs);
        if (prevGyroTimeMs == 0) {
            gyroInterval = 0;
        }
        prevGyroTimeMs = gyroTimeMs;

        if (gyroSensor != null && !gyroSensor.getName().contains("seudo") &&
                gyroValues != null && gyroValues.length >= 3) {
            EngineInstance.getInstance().setGyroData(gyroValues[0], gyroValues[1], gyroValues[2],
                    UNSET_FLOAT_1, UNSET_FLOAT_2, UNSET_FLOAT_3, gyroValues.length, gyroInterval,
                    utc, gyroTimestampRaw, mapAccuracy(gyroAccuracy));
        }
        // 每500ms设置一次光照数据
        if (utc - lastLightPushMs >= 500) {
            EngineInstance.getInstance().setLightData(lightValue, utc, lightTimeMs);
            lastLightPushMs = utc;
            callLightCount++;
        } else {
            LogS3.debug(" else ");
        }
        // 每500ms设置一次接近光数据
        if (utc - lastProximityPushMs >= 500) {
            EngineInstance.getInstance().setProximityData(proximityValue, utc, proximityTimeMs);
            lastProximityPushMs = utc;
        } else {
            LogS3.debug(" else ");
        }
    }

    /**
     * Returns 0 both for an unknown key and for a sensor that is absent, so a caller cannot tell
     * the two apart. The null check guards against the public map having been replaced with null.
     */
    public int getSensorState(String sensorKey) {
        if (sensorStates == null) {
            return 0;
        }
        Integer state = sensorStates.get(sensorKey);
        return state == null ? 0 : state;
    }

    /**
     * synchronized covers only the posting. The started check runs inside the posted task on the
     * worker thread, so a second start while running does nothing. Light and proximity are
     * registered at SENSOR_DELAY_NORMAL, and the others at SENSOR_DELAY_GAME.
     */
    public synchronized void startSensor() {
        thread.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    return;
                }

                // Absent sensors are marked 0 first, so every key has a state even when nothing
                // can be registered.
                if (accSensor == null) {
                    sensorStates.put(ACC_KEY, ZERO_INT);
                }
                if (magSensor == null) {
                    sensorStates.put(MAG_KEY, ZERO_INT);
                }
                if (gyroSensor == null) {
                    sensorStates.put(GYROSCOPE_KEY, ZERO_INT);
                }
                if (rotationSensor == null) {
                    sensorStates.put(MATRIX_KEY, ZERO_INT);
                }
                if (lightSensor == null) {
                    sensorStates.put(LIGHT_KEY, ZERO_INT);
                }
                if (proximitySensor == null) {
                    sensorStates.put(PROXIMITY_KEY, ZERO_INT);
                }

                if (accSensor != null) {
                    sensorStates.put(ACC_KEY, ONE_INT_ALT);
                    privacySensorManager.registerListener(sensorListener, accSensor, android.hardware.SensorManager.SENSOR_DELAY_GAME, thread.getHandler());
                }
                if (magSensor != null) {
                    sensorStates.put(MAG_KEY, ONE_INT_ALT);
                    privacySensorManager.registerListener(sensorListener, magSensor, android.hardware.SensorManager.SENSOR_DELAY_GAME, thread.getHandler());
                }
                if (gyroSensor != null) {
                    sensorStates.put(GYROSCOPE_KEY, ONE_INT_ALT);
                    privacySensorManager.registerListener(sensorListener, gyroSensor, android.hardware.SensorManager.SENSOR_DELAY_GAME, thread.getHandler());
                }
                if (rotationSensor != null) {
                    sensorStates.put(MATRIX_KEY, ONE_INT_ALT);
                    privacySensorManager.registerListener(sensorListener, rotationSensor, android.hardware.SensorManager.SENSOR_DELAY_GAME, thread.getHandler());
                }
                if (lightSensor != null) {
                    sensorStates.put(LIGHT_KEY, ONE_INT_ALT);
                    privacySensorManager.registerListener(sensorListener, lightSensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL, thread.getHandler());
                }
                if (proximitySensor != null) {
                    sensorStates.put(PROXIMITY_KEY, ONE_INT_ALT);
                    privacySensorManager.registerListener(sensorListener, proximitySensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL, thread.getHandler());
                }

                LoganProxy.w("Shadow-MtNavi-SensorManager SensorManager::startSensor ", 3);
                // The timer is created inside the posted task on the worker thread, so each tick's
                // call to pushSensorData runs on that thread.
                timer = new CountDownTimer(MILLIS_PER_DAY, 40L) {
                    @Override
                    public void onTick(long l) {
                        pushSensorData();
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();

                // Resetting stopped allows a later stopSensor to act again after a restart.
                started = true;
                stopped = false;
            }
        });
    }

    /**
     * The stop takes effect only if a timer exists, which means a start has run. A stop issued
     * before any start leaves both flags unchanged.
     */
    public synchronized void stopSensor() {
        thread.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }

                if (privacySensorManager != null && sensorStates != null && timer != null) {
                    // dumpAndReset is called while the log message is built, so the counters are
                    // zeroed as a side effect before the timer is cancelled.
                    LoganProxy.w("Shadow-MtNavi-SensorManager SensorManager::stopSensor " + dumpAndReset(), 3);
                    timer.cancel();
                    privacySensorManager.unregisterListener(sensorListener);
                    // All six keys become 2, including those of sensors that were absent.
                    // ORIENTATION_VALS keeps whatever state it had.
                    sensorStates.put(GYROSCOPE_KEY, TWO_INT);
                    sensorStates.put(MAG_KEY, TWO_INT);
                    sensorStates.put(ACC_KEY, TWO_INT);
                    sensorStates.put(MATRIX_KEY, TWO_INT);
                    sensorStates.put(LIGHT_KEY, TWO_INT);
                    sensorStates.put(PROXIMITY_KEY, TWO_INT);

                    stopped = true;
                    started = false;
                }
            }
        });
    }

    /**
     * Maps Android accuracy codes to the engine's scale: UNRELIABLE (0) becomes 1, LOW becomes 2,
     * MEDIUM becomes 3, HIGH (3) becomes 4, and NO_CONTACT (-1) becomes 5. Any other value becomes
     * 0.
     */
    private int mapAccuracy(int tagAccuracy) {
        switch (tagAccuracy) {
            case android.hardware.SensorManager.SENSOR_STATUS_UNRELIABLE:
                return 1;
            case android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                return 2;
            case android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                return 3;
            case android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                return 4;
            case android.hardware.SensorManager.SENSOR_STATUS_NO_CONTACT:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * This thread must be set before startSensor or stopSensor is called.
     */
    public void setThread(LocateNaviThread thread) {
        this.thread = thread;
    }
}
