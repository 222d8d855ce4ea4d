/*
 * Turns device rotation events into a compass heading and forwards it, along with accuracy
 * changes, to one CompassListener. The constructor builds a SensorCenter from the context and app
 * key and asks it for the TYPE_ROTATION_VECTOR sensor. start hands this object, that sensor and a
 * 100 ms interval to the same center, and stop hands this object to it again. Each sensor event
 * passes through computeHeading and dispatchHeading to the listener.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.sankuai.meituan.mapfoundation.sensor.SensorCenter;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

public class CompassManager implements SensorEventListener {

    private final SensorCenter sensorCenter;
    private Sensor sensor;
    private CompassListener listener;
    private int accuracy;

    public CompassManager(Context context, String appKey, CompassListener compassListener){
        listener = compassListener;
        sensorCenter = new SensorCenter(context, appKey);
        sensor = sensorCenter.a(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * Converts the rotation vector to a 3x3 rotation matrix, then to azimuth, pitch and roll in
     * radians. The azimuth lies in [-π, π] and is converted to degrees. Negative values are
     * shifted so the result lies in [0, 360); for example, -90 becomes 270.
     */
    private float computeHeading(SensorEvent event) {
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientation);
        float heading = (float) Math.toDegrees(orientation[0]);
        return heading < 0 ? 360 + heading : heading;
    }

    /**
     * 100,000 microseconds, which is 100 ms between samples.
     */
    private static final int SAMPLE_INTERVAL_US = 100 * 1000;

    public void start(){
        try{
            sensorCenter.d(this, sensor, SAMPLE_INTERVAL_US);
        }catch (Exception exception){
            LogUtil.b(exception.getMessage());
        }
    }

    /**
     * 指南针精度变化时通知监听者
     **/
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The listener is notified only when the accuracy changes. The field starts at 0, so a
        // first report of 0 is not forwarded.
        if(this.accuracy != accuracy){
            listener.onCompassAccuracyChanged(accuracy);
            this.accuracy = accuracy;
        }
    }
    private long lastUpdateTime = 0;
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(listener == null){
            return;
        }
        //获取系统开机到现在的时间，包含深度睡眠的时间，单位毫秒
        long now = SystemClock.elapsedRealtime();
        if(now < lastUpdateTime){
            return;
        }
        // 0 equals SensorManager.SENSOR_STATUS_UNRELIABLE. The heading is still computed and
        // dispatched; only a log line is added.
        if(accuracy == 0){
            LogUtil.o("Compass sensor is unreliable, device calibration is needed.");
        }
        float heading = computeHeading(sensorEvent);
        dispatchHeading(heading);
    }

    private void dispatchHeading(float heading){
        listener.onCompassHeadingChanged(heading);
    }

    public void stop(){
        sensorCenter.h(this);
    }
}
