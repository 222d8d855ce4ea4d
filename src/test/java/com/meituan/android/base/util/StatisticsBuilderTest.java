/*
 * Sends an MGE, a module click and a page view through StatisticsBuilder and reads all three back
 * from the default channel, in the order they were sent.
 */
package com.meituan.android.base.util;

import android.app.Application;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Events built with StatisticsBuilder reach the default channel: an MGE as a whole event, a
 * module click at its list position (a non-numeric index as -1), a page view without one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsBuilderTest {

    @Test
    public void eventsReachTheDefaultChannel() {
        // Naming the default channel for this test keeps events from other tests out of it.
        Statistics.setDefaultChannelName("builder-test");
        Channel channel = Statistics.getChannel();
        Map<String, Object> lab = Collections.<String, Object>singletonMap("k", "v");

        StatisticsBuilder.mgeClick("b_mge", lab).withoutPage("c_1").withAct("tap").withIndex("2").send();
        // The index "abc" is not a number and arrives as the integer -1.
        StatisticsBuilder.clickEvent("b_click", lab).withPageKey("page@1", "c_2").withIndex("abc").send();
        // A page view with null labels still sends, and it drops the index "5" given to it.
        StatisticsBuilder.pageView("b_pv", null).withPageKey("page@1", "c_3").withIndex("5").send();

        List<Map<String, Object>> events = channel.getEvents();
        assertEquals(3, events.size());
        assertEquals("MGE", events.get(0).get("nm"));
        assertEquals("b_mge", events.get(0).get("bid"));
        assertEquals("tap", events.get(0).get("act"));
        assertEquals("2", events.get(0).get("index"));
        assertEquals("MC", events.get(1).get("nm"));
        // The index here is an Integer, while the MGE above keeps its index as the string "2".
        assertEquals(-1, events.get(1).get("index"));
        assertEquals("v", ((Map<?, ?>) events.get(1).get("lab")).get("k"));
        assertEquals("PV", events.get(2).get("nm"));
        assertEquals("c_3", events.get(2).get("cid"));
        assertEquals(null, events.get(2).get("index"));
    }
}
