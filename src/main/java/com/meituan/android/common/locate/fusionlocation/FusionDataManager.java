/*
 * Keeps the ten newest light-sensor readings in one process-wide instance. onSensorChanged appends
 * each reading and drops the oldest beyond the cap, and getLightFeature hands out a snapshot. Both
 * lock on the instance, so a reader never sees the list mid-trim.
 */
package com.meituan.android.common.locate.fusionlocation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The fusion's sensor data: the light sensor's recent readings, as (time in ms, lux), oldest first.
 */
public class FusionDataManager implements SensorEventListener {

    private static final int MAX_LIGHT_RECORDS = 10;

    private final LinkedList<Pair<Long, Integer>> lightRecords = new LinkedList<>();

    private FusionDataManager() {
    }

    private static class Holder {
        private static final FusionDataManager INSTANCE = new FusionDataManager();
    }

    public static FusionDataManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A copy of the recent light readings, oldest first; empty when there are none.
     */
    public synchronized List<Pair<Long, Integer>> getLightFeature() {
        return new ArrayList<>(lightRecords);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from any other sensor type, or with no values, are ignored.
        if (event == null || event.sensor == null || event.sensor.getType() != Sensor.TYPE_LIGHT || event.values == null || event.values.length == 0) {
            return;
        }
        synchronized (this) {
            // The lux is truncated to an int, so 12.7 becomes 12. The time is when the event is
            // handled, not the event's own timestamp.
            lightRecords.add(new Pair<>(System.currentTimeMillis(), (int) event.values[0]));
            while (lightRecords.size() > MAX_LIGHT_RECORDS) {
                lightRecords.removeFirst();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
