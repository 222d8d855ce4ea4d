/*
 * Sets the device's fix, takes a fresh start through the agreement, the dismissal, the app's own
 * location request and the system prompt, then asks the MRN location module on the last screen for
 * its location info. The promise records each answer as a string, a resolve as "LAT,LONG" and
 * every reject form with its code, so a rejection appears as an unequal list rather than a lost
 * call. host.afterCall lets the work that the request starts run before the list is checked.
 */
package com.sankuai.scsx.common;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.sankuai.saas.extension.mrn.bridge.LocationMRNModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The device's location fix (-Dstart.location) reaches an MRN page's location module once the user
 * lets the app ask for location and allows it in the system's prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class LocationFixTest {

    @Test
    public void anMrnPageGetsTheFixAfterTheUserAllowsLocation() {
        // The fix is set before the run, so the app has it from its start.
        AppHost.location("31.2304,121.4737");
        AppHost host = new AppHost(new File("screens-test"));
        // The taps are made in this order: 同意, then 忽略, then 去开启, then 允许.
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略", "去开启", "允许"), 8);
        Activity page = screens.get(screens.size() - 1).activity;
        List<Object> answers = new ArrayList<>();

        // The module is made on the last screen's activity as its React context.
        new LocationMRNModule(new ReactApplicationContext(page)).getLocationInfo(new Promise() {
            @Override
            public void resolve(Object value) {
                answers.add(((ReadableMap) value).getString("latitude") + "," + ((ReadableMap) value).getString("longitude"));
            }

            @Override
            public void reject(String code, String message) {
                answers.add(code + " " + message);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                answers.add(code + " " + throwable);
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
                answers.add(code + " " + message);
            }

            @Override
            public void reject(Throwable throwable) {
                answers.add(String.valueOf(throwable));
            }
        });
        // Without this, the answers list could still be empty when it is checked.
        host.afterCall(page);

        // The list must hold exactly the string set above, so a second answer or any rejection
        // fails the test.
        assertEquals(Arrays.asList("31.2304,121.4737"), answers);
    }
}
