/*
 * One Robolectric test that puts an MTVodPlayerView into a started activity and attaches a
 * KS-engine player from the factory. It then opens a real temporary .mp4 path and drains the main
 * looper. It checks that the view received exactly one child, a ScaleTextureView, and the order of
 * the listener's events: a size report (20091) comes first, then 2013, then 2004.
 */
package com.sankuai.meituan.player.vodlibrary.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.sankuai.meituan.mtplayer.streamlake.view.ScaleTextureView;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MTVodPlayerViewTest {

    @Test
    public void aScreensPlayerViewGetsTheVideoSurfaceAndShowsALocalFilePlaying() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MTVodPlayerView view = new MTVodPlayerView(activity);
        activity.setContentView(view);
        // The temporary file is empty but exists, so the source path can be opened; deleteOnExit
        // removes it when the JVM ends.
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();

        List<String> events = new ArrayList<>();
        MTVodPlayer player = MTVodPlayerFactory.createPlayer(activity, "feed_ks", null);
        player.setPlayListener(new IMTVodPlayListener() {
            @Override
            public void onPlayerInfo(IMTVodPlayer p, Bundle info) {
            }

            @Override
            public void onPlayerEvent(IMTVodPlayer p, int event, Bundle extras) {
                if (event != 2005) { // progress ticks, from a timer thread
                    // Code 20091 is recorded with its EVT_MSG text so the first assertion can
                    // check its prefix; every other code is recorded as a bare number.
                    events.add(event == 20091 ? event + ":" + extras.getString("EVT_MSG") : String.valueOf(event));
                }
            }
        });
        // The view is attached before the source is opened, so the texture view is in place when
        // playback begins.
        player.setPlayerView(view);
        player.openSource(video.getPath(), MTVodPlayerConstants.SourceFileType.VIDEO);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof ScaleTextureView);
        // laid out in the screen (its size reported), then parsed (prepared) and play started
        assertTrue(events.toString(), events.get(0).startsWith("20091:"));
        // indexOf("2013") > 0 means 2013 is present but not first, because the size report must
        // come before it. It must also come before 2004.
        assertTrue(events.toString(), events.indexOf("2013") > 0 && events.indexOf("2013") < events.indexOf("2004"));
    }
}
