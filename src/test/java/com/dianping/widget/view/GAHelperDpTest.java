/*
 * Tests for GAHelperDp's analytics events and for a pager's exposure report, each checked by
 * reading the events a Statistics channel holds. Three tests give their event a channel name of
 * its own, so events sent by other tests never mix into what they read. The exposure test uses the
 * shared default channel instead, so it counts what is already there first. One Page instance
 * supplies page key, bounds and view map to the tracking calls, and its Statistics.addPageInfo
 * calls decide when a tracked view may be reported again.
 */
package com.dianping.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.judas.expose.ExposeViewInfo;
import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.judas.interfaces.GAApplicationInfo;
import com.meituan.android.common.statistics.Statistics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The test application has to implement GAApplicationInfo, so the application that
 * RuntimeEnvironment returns to the helper is one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GAHelperDpTest.GAApp.class)
public class GAHelperDpTest {

    public static class GAApp extends Application implements GAApplicationInfo {
    }

    /** A page whose whole 100 px high screen is in bounds. */
    static class Page implements GAActivityInfo {
        /**
         * The tracked views and their keys, which the helper reads through getViewMap.
         */
        final Map<View, String> views = new HashMap<>();
        final List<String> reported = new ArrayList<>();
        /**
         * Hands out a new, empty GAUserInfo on every call.
         */
        public GAUserInfo getPageUserInfo() { return new GAUserInfo(); }
        public Map<View, String> getViewMap() { return views; }
        public List<String> getReportedKeys() { return reported; }
        public boolean isActive() { return true; }
        public String getPageKey() { return "home"; }
        public int getTopBound() { return 0; }
        public int getBottomOffset() { return 0; }
        public int getScreenHeight() { return 100; }
        public int getScreenWidth() { return 100; }
    }

    @Test
    public void contextEventGoesToItsChannelWithItsBidAndLabels() throws Exception {
        GAUserInfo info = new GAUserInfo();
        info.channel = "gaContext";
        info.index = 3;
        info.keyword = "tea";
        info.custom = "{\"k\":1}";
        // The last argument "list", the GA string "item" and the action "tap" are joined with
        // underscores into the bid "list_item_tap".
        new GAHelperDp().writeContextEvent(RuntimeEnvironment.getApplication(), "item", null, 0, info, "tap", "list");

        Map<String, Object> event = Statistics.getChannel("gaContext").getEvents().get(0);
        assertEquals("list_item_tap", event.get("bid"));
        // The int index 3 comes back as the string "3".
        assertEquals("3", event.get("index"));
        Map<?, ?> lab = (Map<?, ?>) event.get("lab");
        assertEquals("tea", lab.get("keyword"));
        // The custom text is parsed into a JSONObject under the labels, so its field k reads as
        // the number 1.
        assertEquals(1, ((JSONObject) lab.get("custom")).getInt("k"));
        // The channel name picks the channel only and is not copied into the labels.
        assertFalse(lab.containsKey("lx_channel"));
    }

    @Test
    public void badCustomTextLosesOnlyThatLabel() {
        GAUserInfo info = new GAUserInfo();
        info.channel = "gaBadCustom";
        info.keyword = "tea";
        info.custom = "not json";
        // The null prefix still leaves its underscore, which gives the bid "_item_view".
        new GAHelperDp().writeContextEvent(RuntimeEnvironment.getApplication(), "item", null, 0, info, "view", null);

        Map<String, Object> event = Statistics.getChannel("gaBadCustom").getEvents().get(0);
        assertEquals("_item_view", event.get("bid"));
        Map<?, ?> lab = (Map<?, ?>) event.get("lab");
        assertEquals("tea", lab.get("keyword"));
        // The text "not json" does not parse, so only the custom label drops out and the keyword
        // label stays.
        assertFalse(lab.containsKey("custom"));
    }

    @Test
    public void aTrackedViewIsReportedOncePerRequest() {
        NovaViewPager view = new NovaViewPager(RuntimeEnvironment.getApplication());
        view.setGAString("banner");
        view.gaUserInfo.channel = "gaTracked";
        Page page = new Page();
        GAHelperDp helper = new GAHelperDp();
        // Registers the pager at index 2, with its GA string "banner" as the element id the event
        // will carry.
        helper.trackViewWithKey(page, view, 2, null, false);

        Statistics.addPageInfo("gaPage", "home");
        // Two passes inside one page request send a single event, because the second pass finds
        // the view already reported.
        helper.reportVisibleViews(page, "home");
        helper.reportVisibleViews(page, "home");
        assertEquals(1, Statistics.getChannel("gaTracked").getEvents().size());
        Map<String, Object> event = Statistics.getChannel("gaTracked").getEvents().get(0);
        assertEquals("banner", event.get("element_id"));
        assertEquals("2", event.get("index"));

        // A new addPageInfo for the same page lets the view be reported once more, which makes the
        // second event.
        Statistics.addPageInfo("gaPage", "home");
        helper.reportVisibleViews(page, "home");
        assertEquals(2, Statistics.getChannel("gaTracked").getEvents().size());
    }

    @Test
    public void utmParamsAreReadOnlyFromTheAppScheme() {
        GAHelperDp helper = new GAHelperDp();
        GAUserInfo info = new GAUserInfo();
        // Both "_utm" and "marketingsource" are read from the app scheme, and this call returns
        // false.
        assertFalse(helper.applyUtmParams(info, Uri.parse("dianping://home?_utm=a&marketingsource=b")));
        assertEquals("a", info.utmSource);
        assertEquals("b", info.marketingSource);
        // The "utm_" spelling also fills utmSource, and with it the call returns true.
        assertTrue(helper.applyUtmParams(info, Uri.parse("dianping://home?utm_=c")));
        assertEquals("c", info.utmSource);
        helper.applyUtmParams(info, Uri.parse("http://home?utm_=c"));
        // An http link leaves utmSource null even though "c" was set before, so the field is
        // cleared rather than kept.
        assertEquals(null, info.utmSource);
    }

    @Test
    public void pagerReportsItsAdapterPageUnderItsBlockId() {
        final NovaViewPager pager = new NovaViewPager(RuntimeEnvironment.getApplication());
        final View page = new View(RuntimeEnvironment.getApplication());
        pager.setExposeBlockId("gaBlock");
        pager.setAdapter(new NovaPagerAdapter() {
            public ExposeViewInfo getExposeViewInfo() {
                // The adapter's exposure info gives index 4, which the event must carry as "4".
                return new ExposeViewInfo(page, 4, 0, 0);
            }
            public int getCount() { return 1; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) { return page; }
        });
        // Other events may already sit in the default channel, so only the one added after this
        // count is checked.
        int before = Statistics.getChannel().getEvents().size();
        pager.onExpose(pager);

        List<Map<String, Object>> events = Statistics.getChannel().getEvents();
        assertEquals(before + 1, events.size());
        assertEquals("gaBlock", events.get(before).get("element_id"));
        assertEquals("4", events.get(before).get("index"));
    }
}
