/*
 * Tests MTVodPlayer, which wraps an engine, against a dynamic proxy engine. The proxy records the
 * name of each method called on it in calls and keeps the listener the wrapper registers in
 * engineListener. Tests then fire engine events through that captured listener and watch what the
 * wrapper forwards to the app listener, or what it logs as a metric under the "Babel" tag. The
 * last test checks that a config rebuilt through its builder keeps its share key.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.os.Bundle;

import com.sankuai.meituan.player.vodlibrary.manager.share.DefaultKey;
import com.sankuai.meituan.player.vodlibrary.manager.share.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MTVodPlayerTest {

    /**
     * Method names in call order, so tests can compare positions with indexOf.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * A one-element array lets the proxy lambda store the listener. It holds the wrapper's own
     * listener, not the test's, so events fired through it pass through the wrapper first.
     */
    private final IMTVodPlayListener[] engineListener = new IMTVodPlayListener[1];

    /** The engine (a device): records the calls and keeps the listener it is given. */
    private IMTVodPlayer engine() {
        return (IMTVodPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMTVodPlayer.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("setPlayListener")) {
                        engineListener[0] = (IMTVodPlayListener) args[0];
                    }
                    Class<?> type = method.getReturnType();
                    // The proxy must return a value that fits the method's return type. Returning
                    // null for an int, boolean or float method would throw NullPointerException on
                    // unboxing, so those get 0, false and 0f, and all other types get null.
                    return type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : null;
                });
    }

    @Test
    public void sourceIsOpenedStartedAndEngineStatesReachTheListener() {
        IMTVodPlayer engine = engine();
        MTVodPlayer player = new MTVodPlayer(RuntimeEnvironment.getApplication(), engine, "feed", null);
        List<String> events = new ArrayList<>();
        player.setPlayListener(new IMTVodPlayListener() {
            @Override
            public void onPlayerInfo(IMTVodPlayer p, Bundle info) {
            }

            @Override
            public void onPlayerEvent(IMTVodPlayer p, int event, Bundle extras) {
                events.add(event + " " + extras.getString("EVT_URL"));
            }
        });

        player.openSource("http://video.test/a.mp4", MTVodPlayerConstants.SourceFileType.VIDEO);
        player.start();
        engineListener[0].onPlayerEvent(engine, 2004, null);

        assertTrue(calls.indexOf("openSource") < calls.indexOf("start"));
        assertTrue(calls.contains("initPlayer"));
        assertEquals("[2004 http://video.test/a.mp4]", events.toString());
    }

    @Test
    public void engineErrorIsReportedAsVodQosMetric() throws Exception {
        IMTVodPlayer engine = engine();
        MTVodPlayer player = new MTVodPlayer(RuntimeEnvironment.getApplication(), engine, "feed", null);
        // With no app listener set, the engine error must still be reported.
        player.setPlayListener(null);
        player.openSource("http://video.test/b.mp4", MTVodPlayerConstants.SourceFileType.VIDEO);
        engineListener[0].onPlayerEvent(engine, -2301, new Bundle());

        // The report arrives on another thread, so the log is polled up to 50 times, 100 ms apart,
        // about 5 s in all. Each pass iterates over a copy, because the log list can grow while it
        // is read.
        boolean reported = false;
        for (int i = 0; i < 50 && !reported; i++) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag("Babel"))) {
                // The metric line must carry the error tag, the code as a float value (-2301.0),
                // the VOD live type and the opened file's name.
                reported |= item.msg.contains("tag=MT_VOD_PLAY_ERROR_CODE, value=-2301.0")
                        && item.msg.contains("MTLIVE_LIVE_TYPE=VOD") && item.msg.contains("b.mp4");
            }
        }
        assertTrue(reported);
    }

    @Test
    public void aConfigRebuiltThroughToBuilderKeepsItsShareKey() {
        Key key = new DefaultKey(7);
        MTVodPlayInitConfig config = new MTVodPlayInitConfig.Builder().setShareKey(key).build();

        // assertSame requires the very same Key instance after toBuilder, setFilePath and build,
        // not just an equal one.
        assertSame(key, config.toBuilder().setFilePath("feed").build().getShareKey());
    }
}
