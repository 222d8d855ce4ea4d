package com.meituan.android.common.locate.fusionlocation.model;

import android.hardware.Sensor;

import com.meituan.android.common.locate.fusionlocation.FusionDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * Indoor or outdoor from the light sensor: no readings give no answer; otherwise the mean of the newest five
 * readings is held against the hour's threshold, below it indoor by day, at or above it indoor by night.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorPredictUtilTest {

    private static void light(int times, float lux) {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        for (int i = 0; i < times; i++) {
            FusionDataManager.getInstance().onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{lux}).build());
        }
    }

    @Test
    public void scoresTheNewestFiveReadingsAgainstTheHoursThreshold() {
        assertEquals(-1.0, IndoorPredictUtil.getScoreByDT(null), 0);

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean night = hour <= 6 || hour >= 17;
        // bright readings first, then five dark ones: only the dark ones count
        light(5, 100000f);
        light(5, 0f);
        assertEquals(night ? 0.0 : 1.0, IndoorPredictUtil.getScoreByDT(null), 0);

        light(5, 100000f);
        assertEquals(night ? 1.0 : 0.0, IndoorPredictUtil.getScoreByDT(null), 0);
    }
}
