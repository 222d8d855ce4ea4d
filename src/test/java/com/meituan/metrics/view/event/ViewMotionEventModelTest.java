/*
 * Checks that the gesture history keeps the newest gesture once 20 have been stored in it.
 */
package com.meituan.metrics.view.event;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The gesture history keeps the newest gesture once it is full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewMotionEventModelTest {

    @Test
    public void aFullHistoryStillStoresTheNewestGesture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewMotionEventModel model = ViewMotionEventModel.getInstance();
        // The model is a singleton, so gestures left from earlier tests are cleared first.
        model.clearAll();
        for (int i = 1; i <= 20; i++) {
            // Each down event sits at (i, i), so the x of the last cached gesture tells which one
            // was kept; the newest is 20.
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, i, i, 0);
            model.onActivityTouch(activity, down, ViewMotionEventModel.SCROLL_HIT_VIEW_EVENT_TYPE);
            model.cacheCurrentEvents();
        }

        JSONArray cached = model.getCachedEvents();
        assertEquals(20, cached.getJSONObject(cached.length() - 1).getJSONObject("touchDownInWindow").getInt("x"));
    }
}
