package com.meituan.android.common.statistics.enrich;

import android.app.Application;

import com.meituan.android.common.statistics.StatisticsExecutor;
import com.meituan.android.common.statistics.utils.SequenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;

/** The first events of a new day are numbered 0, 1, ... even before the day's check time is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SequenceEnricherTest {

    @Test
    public void eventsOfANewDayGetDistinctNumbers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // numbering last checked on an earlier day
        SequenceStore.getInstance(app).saveLastCheckTime(1);
        // the background save has not run yet when the second event is numbered
        final CountDownLatch saving = new CountDownLatch(1);
        StatisticsExecutor.getInstance().execute(() -> {
            try {
                saving.await();
            } catch (InterruptedException ignored) {
            }
        });
        SequenceEnricher enricher = new SequenceEnricher();
        JSONObject first = new JSONObject();
        JSONObject second = new JSONObject();
        enricher.enrich(app, first, null, 0);
        enricher.enrich(app, second, null, 0);
        saving.countDown();

        assertEquals(0, first.getJSONObject("lx_inner_data").getLong("seq"));
        assertEquals(1, second.getJSONObject("lx_inner_data").getLong("seq"));
    }
}
