package com.meituan.android.common.horn2.storage;

import android.app.Application;

import com.meituan.android.cipstorage.CIPStorageCenter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/**
 * Horn's local store of configs and launch records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLocalStorageTest {

    @Test
    public void launchesOfTheLastTenMinutesCountOnceTowardTheHour() {
        Application app = RuntimeEnvironment.getApplication();
        // 9 launches 5 minutes ago and 20 half an hour ago: under 10 in ten minutes, 29 in the hour
        long now = System.currentTimeMillis();
        JSONArray records = new JSONArray();
        for (int i = 0; i < 29; i++) {
            records.put(now - (i < 9 ? 5 : 30) * 60 * 1000L);
        }
        CIPStorageCenter.instance(app, "horn", 2).setString("launchRecords", records.toString());
        FileLocalStorage storage = new FileLocalStorage();
        storage.setContext(app);

        assertFalse(storage.isFrequentLaunch());
    }
}
