package com.dianping.networklog.upload;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.format.DateUtils;

import com.dianping.networklog.util.LoganTimeUtils;
import com.meituan.android.cipstorage.CIPStorageCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The per-type space statistics start over on a new day: sizes stored on an earlier day are wiped
 * and today becomes the stored day; on the same day they stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadStatisticsTest {

    @Test
    public void sizesOfAnEarlierDayAreWiped() {
        UploadStatistics.storage = CIPStorageCenter.instance(RuntimeEnvironment.getApplication(), "LoganSizeConfig", 2);
        long today = LoganTimeUtils.getTodayStart();
        UploadStatistics.setCurrentDay(today - DateUtils.DAY_IN_MILLIS);
        UploadStatistics.setTypeMaxSize(5, 100);

        UploadStatistics.rolloverDayIfNeeded();

        assertEquals(0, UploadStatistics.getTypeMaxSize(5));
        assertEquals(today, UploadStatistics.getCurrentDay());
        UploadStatistics.setTypeMaxSize(5, 100);
        UploadStatistics.rolloverDayIfNeeded();
        assertEquals(100, UploadStatistics.getTypeMaxSize(5));
    }
}
