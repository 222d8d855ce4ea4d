/*
 * Runs the once-location bridge handler twice against one web page and checks its two answers in
 * order: error code 543 first, then the fix set for the device. A first host run takes only the
 * two start answers; a second host opens the page link with two prompt answers queued. Each round
 * builds a fresh handler, attaches it to that page and collects what its callback sends. After
 * each call, the host's after-call step runs for the page before the next round.
 */
package com.sankuai.scsx.common;

import android.app.Activity;
import android.content.Context;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.saas.extension.knb.jshandler.GetOnceLocationInfoJsHandler;

import org.json.JSONObject;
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
 * A web page's once-location bridge asks for location over the page: refused in the system's
 * prompt it answers 543; asked again and allowed, it answers the device's fix (-Dstart.location).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class WebLocationFixTest {

    @Test
    public void aWebPageIsRefused543ThenGetsTheFixOnceLocationIsAllowed() throws Exception {
        // Set before either host run; the second answer's latitude and longitude are compared as
        // strings with the two parts of this value.
        AppHost.location("31.2304,121.4737");
        // Its screens are not kept; the page under test comes from the next run.
        new AppHost(new File("screens-test")).run(null, Arrays.asList("同意", "忽略"), 8);
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run("shuguopai://knb?url=https%3A%2F%2Fexample.com%2Fa", Arrays.asList("拒绝", "允许"), 8);
        // The last screen of this run is the page both bridge calls are made from.
        Activity page = screens.get(screens.size() - 1).activity;
        List<JSONObject> answers = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            BaseJsHandler handler = new GetOnceLocationInfoJsHandler();
            BaseJsHandler.JsBean bean = new BaseJsHandler.JsBean();
            bean.method = "empower.getOnceLocationInfo";
            // The round index, so the two calls carry different callback ids.
            bean.callbackId = String.valueOf(i);
            // The page is both activity and context, and the address is fixed to the one encoded
            // in the link.
            handler.attach(new JsHost() {
                @Override
                public Activity getActivity() {
                    return page;
                }

                @Override
                public Context getContext() {
                    return page;
                }

                @Override
                public String getUrl() {
                    return "https://example.com/a";
                }
            }, bean, (callbackId, result) -> answers.add(result));
            handler.exec();
            // Runs before the next round, so the second call only starts after the host has
            // handled what the first one left.
            host.afterCall(page);
        }

        // One answer per call; the indexes below rely on answers arriving in round order.
        assertEquals(2, answers.size());
        assertEquals(543, answers.get(0).getInt("errorCode"));
        assertEquals("31.2304", answers.get(1).getString("latitude"));
        assertEquals("121.4737", answers.get(1).getString("longitude"));
    }
}
