/*
 * Inflates the traffic light bubble layout after navigation has been initialised, puts a two-digit
 * countdown in its outline text view and measures it with no bounds. A measured width above zero
 * shows the view makes room for its digits even though the layout gives it no text size. Native
 * graphics mode makes Robolectric measure the text with real font metrics.
 */
package com.meituan.sankuai.navisdk.place.ui;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.mtnavisdk.NavigationHost;
import com.meituan.sankuai.navisdk.place.ResourceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * The traffic light bubble's countdown, in the bubble layout as the navigation inflates it, takes
 * room to show its digits though the layout sets no text size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficLightBubbleOutlineTextTest {

    @Test
    public void countdownDigitsTakeRoomWithoutSizeAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the same setup the page tests use (display frames paused, app bundles started,
        // navigator initialised) before the layout is inflated.
        NavigationHost.initNavigation();
        View bubble = LayoutInflater.from(app).inflate(ResourceProxy.LayoutId.mtnv_layout_traffic_light_bubble, null);
        TrafficLightBubbleOutlineText countdown = bubble.findViewById(ResourceProxy.ViewId.image_countdown_text);
        countdown.setText("25");
        // Passing UNSPECIFIED for both dimensions sets no limit, so the measured width is only
        // what the digits "25" need.
        countdown.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Only a width above zero is asserted, because the exact width depends on the font.
        assertTrue(countdown.getMeasuredWidth() > 0);
    }
}
