package com.meituan.sankuai.mtnavisdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.place.NaviActivity;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.playback.PlaybackStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The navigation page, as the app's navi service opens it: the service initialises the
 * navigator, its custom-route navigation opens the navigation screen by its link, and the page
 * there calculates the route through the engine, which asks the route server, and starts navigating
 * it; its exit, confirmed, ends it, and with the playback config on the recorder leaves the
 * navigation's recording, the route server's answer in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviPageTest {

    @Test
    public void serviceNavigationOpensThePageWhichStartsTheRouteAndItsExitConfirmEndsItLeavingItsRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = NavigationHost.requestNavigation();
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(NaviActivity.class.getName(), target.activityInfo.name);
        HornConfigs.put("mt_navi_playback", "{\"mtnav_playback_enable\":true}");

        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class, link).setup().get();
        NavigationHost.await(() -> ShadowNativeNaviEngine.startedNaviStatus != -1);

        assertFalse(activity.isFinishing());
        assertNotNull(Navigator.getInstance().getCommonData().getCurrentPath());
        assertNotEquals(-1, ShadowNativeNaviEngine.startedNaviStatus);

        // exit, then within seconds the exit confirm's button: the navigation ends, the page closes
        activity.findViewById(ResourceProxy.ViewId.mtnv_btn_wholeroute_exit).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View confirm = activity.findViewById(ResourceProxy.ViewId.mtnv_btn_navi_exit);
        assertTrue(confirm.isShown());
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // the finished recording, recorded/NAME/NAME.txt, holds the route server's answer for the navigation's path
        PlaybackStorage storage = PlaybackStorage.getInstance(app);
        File recorded = new File(storage.getRecordManager().getRecordManager().getTypeDir(storage.isExternal(), "recorded"));
        NavigationHost.await(() -> recorded.list() != null && recorded.list().length > 0);
        String name = recorded.list()[0];
        String recording = new String(Files.readAllBytes(new File(recorded, name + "/" + name + ".txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(recording, recording.contains("\\\"route\\\":{\\\"distance\\\":845"));
    }
}
