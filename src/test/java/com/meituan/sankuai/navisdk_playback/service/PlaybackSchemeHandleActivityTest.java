/*
 * Resolves the playback link against the app's manifest and runs the handler's onCreate. It then
 * checks three effects: the handler finishes itself, the intent it started resolves to
 * NaviPlaybackActivity, and the Navigator singleton's debugger reports debug mode.
 */
package com.meituan.sankuai.navisdk_playback.service;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk_playback.NaviPlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback link opens its handler, which switches the navigator's debug mode on and opens the
 * playback screen by its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackSchemeHandleActivityTest {

    @Test
    public void playbackLinkOpensThePlaybackScreenInDebugMode() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities, so the check tests this
        // manifest's intent filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mapdemo://www.mapapp.example/mtnav_playback?naviDebug=true&nativePlayback=true"))
                .setPackage(app.getPackageName());
        assertEquals(PlaybackSchemeHandleActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        PlaybackSchemeHandleActivity handler = Robolectric.buildActivity(PlaybackSchemeHandleActivity.class, link).create().get();
        // Finishing straight after create means the handler closes itself within onCreate.
        assertTrue(handler.isFinishing());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // The started intent is resolved again through the package manager, so it can be an
        // implicit link. setPackage changes that intent in place to keep resolution inside the
        // app.
        ResolveInfo info = app.getPackageManager().resolveActivity(started.setPackage(app.getPackageName()), 0);
        assertEquals(NaviPlaybackActivity.class.getName(), info.activityInfo.name);
        // Debug mode is read from the Navigator singleton, where the handler's work must have left
        // it.
        assertTrue(Navigator.getInstance().getDebugger().isDebug());
    }
}
