/*
 * Opens NaviPlaybackActivity as the link handler does. openPlayback creates
 * PlaybackSchemeHandleActivity with the link, takes the intent it started and sets up the playback
 * activity from it. The tests then check the built NaviView: its map and guide child, the layout
 * of two panels, the overview state, and a short replay. The replay test binds the ReplayPlayback
 * singleton to the new view before loading a two-point task, so the singleton carries that view
 * and task after the test.
 */
package com.meituan.sankuai.navisdk_playback;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk_playback.service.PlaybackSchemeHandleActivity;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.guide.guide.MTNaviGuideView;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback screen, opened by the link that the playback link handler starts, builds its
 * navigation view, with the map in view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviPlaybackActivityTest {

    @Test
    public void playbackLinkBuildsTheNavigationView() {
        NaviPlaybackActivity playback = openPlayback();

        assertFalse(playback.isFinishing());
        NaviView naviView = playback.getNaviView();
        assertNotNull(naviView);
        assertNotNull(naviView.getMapView());
        boolean guideViewAdded = false;
        // The guide view is looked for among the direct children only, and the OR keeps the flag
        // set once any child matches.
        for (int i = 0; i < naviView.getChildCount(); i++) {
            guideViewAdded |= naviView.getChildAt(i) instanceof MTNaviGuideView;
        }
        assertTrue(guideViewAdded);
        // On opening, the collapsed setting panel sits at the page's bottom below its top, and the
        // guide's panel in its body colour is empty, leaving the map's upper part in view.
        View settingPanel = naviView.findViewById(ResourceProxy.ViewId.mtnv_rl_panel_setting_controller);
        View obstructionsPanel = naviView.findViewById(ResourceProxy.ViewId.mtnv_v_obstructions_panel);
        int[] panelAt = new int[2];
        // getLocationInWindow fills the view's x and y in the window; index 1 is the panel's top
        // edge.
        settingPanel.getLocationInWindow(panelAt);
        assertTrue(panelAt[1] > 0);
        // The top plus the height reaching the navigation view's height puts the panel's bottom at
        // or below the page's bottom edge.
        assertTrue(panelAt[1] + settingPanel.getHeight() >= naviView.getHeight());
        assertEquals(0, obstructionsPanel.getHeight());
    }

    @Test
    public void theNavigationViewReportsOverviewWhileInOverview() {
        NaviView naviView = openPlayback().getNaviView();

        naviView.enterOverview(false, 0, 0);

        // Overview and operate mode are checked together: entering overview must report the one
        // state and not the other.
        assertTrue(naviView.isOverviewMode());
        assertFalse(naviView.isOperateMode());
    }

    @Test
    public void aFinishedReplayLeavesTheEndMarkerOnTheMap() throws InterruptedException {
        NaviView naviView = openPlayback().getNaviView();
        TaskPlayback task = new TaskPlayback();
        LocationPlayback first = new LocationPlayback(39.9087, 116.3975);
        first.time = 1000L;
        // The second fix is 0.001° of latitude north of the first, about 111 m, and 1000 ms later,
        // so the replay has one step to make.
        LocationPlayback last = new LocationPlayback(39.9097, 116.3975);
        last.time = 2000L;
        task.locationPlaybacks.add(first);
        task.locationPlaybacks.add(last);
        ReplayPlayback.getInstance().bindNaviView(naviView);
        // load2 returns true when the task is accepted; play would have nothing to run otherwise.
        assertTrue(ReplayPlayback.getInstance().load2(task));

        ReplayPlayback.getInstance().play();
        // the replay paces its steps by the wall clock as well as the looper's
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        // finishMarker is private, so it is read by reflection from the singleton.
        Marker finish = ReflectionHelpers.getField(ReplayPlayback.getInstance(), "finishMarker");
        assertNotNull(finish);
        assertFalse(finish.isRemoved());
        assertEquals("回溯任务结束", finish.getTitle());
    }

    /**
     * Opens the playback screen through the link that the playback link handler starts.
     */
    private static NaviPlaybackActivity openPlayback() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mapdemo://app.example/handle?naviDebug=true&nativePlayback=true"));
        // Only create is needed, because the handler starts the playback activity from onCreate;
        // getNextStartedActivity then pops that intent.
        Robolectric.buildActivity(PlaybackSchemeHandleActivity.class, link).create();
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup runs the activity through create, start, resume and becoming visible, so the views
        // exist before they are read.
        return Robolectric.buildActivity(NaviPlaybackActivity.class, started).setup().get();
    }
}
