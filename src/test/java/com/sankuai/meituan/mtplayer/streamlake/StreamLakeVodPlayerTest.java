/*
 * Robolectric tests that build a player through the factory for a business name ending in "_ks",
 * attach a listener, open a source and drain the main looper before returning. Every event code
 * the listener receives, except progress code 2005, goes in arrival order into the shared events
 * list. One test checks the order in which codes arrive for a playable URL. The other runs the
 * clock forward and compares the exact sequence for a path that does not exist.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.os.Bundle;
import android.os.Looper;

import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamLakeVodPlayerTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in each
     * test.
     */
    private final List<Integer> events = new ArrayList<>();

    private MTVodPlayer play(String source) {
        // the "_ks" suffix selects the KS engine: its player is StreamLake on the Kwai kit
        MTVodPlayer player = MTVodPlayerFactory.createPlayer(RuntimeEnvironment.getApplication(), "feed_ks", null);
        player.setPlayListener(new IMTVodPlayListener() {
            @Override
            public void onPlayerInfo(IMTVodPlayer p, Bundle info) {
            }

            @Override
            public void onPlayerEvent(IMTVodPlayer p, int event, Bundle extras) {
                if (event != 2005) { // progress ticks, from a timer thread
                    events.add(event);
                }
            }
        });
        player.openSource(source, MTVodPlayerConstants.SourceFileType.VIDEO);
        // Running the main looper's pending tasks here delivers the engine's callbacks before play
        // returns; without it the assertions would see an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void ksEnginePlaysTheSourceAndTheListenerSeesItsStates() {
        MTVodPlayer player = play("http://video.test/a.mp4");

        // The factory's choice of engine is checked through the type number the player reports.
        assertEquals(4, player.getPlayerType());
        // parsed (prepared), play started, first frame, played to the end, in that order
        assertTrue(events.toString(), events.indexOf(2013) >= 0);
        assertTrue(events.toString(), events.indexOf(2013) < events.indexOf(2004));
        assertTrue(events.toString(), events.indexOf(2004) < events.indexOf(2003));
        assertTrue(events.toString(), events.indexOf(2003) < events.indexOf(2006));
    }

    @Test
    public void aSourceThatCannotBeOpenedIsRetriedThreeTimesThenReportedAsAnError() {
        play("/no/such/video.mp4");
        // Advancing the looper clock by 12 s lets the delayed reconnect tasks run; three tries 3 s
        // apart and the final error all fit inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        // three reconnects 3 s apart, then the engine's open error reaches the listener
        assertEquals("[2103, 2103, 2103, -1004]", events.toString());
    }
}
