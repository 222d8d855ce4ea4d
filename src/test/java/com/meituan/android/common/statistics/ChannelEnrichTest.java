package com.meituan.android.common.statistics;

import android.app.Application;
import android.content.Context;

import com.meituan.android.common.statistics.channel.Channel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Each event a channel writes gets the enrichers' fields under lx_inner_data: its cid quality,
 * the bid blacklist counts and its number of the day, which goes on from the stored one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelEnrichTest {

    @Test
    public void writtenEventsAreNumberedAndEnriched() {
        Application app = RuntimeEnvironment.getApplication();
        // Numbering checked today and stopped at 41.
        app.getSharedPreferences("statistics_sequence", Context.MODE_PRIVATE).edit()
                .putLong("sequence", 41).putLong("last_check_time", System.currentTimeMillis()).commit();
        Statistics.initStatistics(app);
        Channel channel = Statistics.getChannel("enrich-test");

        channel.writePageView("page@1", "c_1", Collections.<String, Object>singletonMap("k", "v"));
        channel.writeModelClick("page@1", "b_1", null, "c_1");

        JSONObject first = (JSONObject) channel.getEvents().get(0).get("lx_inner_data");
        assertEquals(42, first.optLong("seq"));
        assertEquals(0, first.optInt("cid_quality", -1));
        assertEquals(0, first.optJSONArray("bid_blacklist").length());
        assertEquals(43, ((JSONObject) channel.getEvents().get(1).get("lx_inner_data")).optLong("seq"));
    }
}
