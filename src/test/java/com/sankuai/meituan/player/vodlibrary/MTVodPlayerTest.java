package com.sankuai.meituan.player.vodlibrary;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MTVodPlayerTest {

    @Test
    public void sourceIsOpenedStartedAndEngineStatesReachTheListener() {
        // the engine (a device): records the calls and keeps the listener it is given
        List<String> calls = new ArrayList<>();
        IMTVodPlayListener[] engineListener = new IMTVodPlayListener[1];
        IMTVodPlayer engine = (IMTVodPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMTVodPlayer.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("setPlayListener")) {
                        engineListener[0] = (IMTVodPlayListener) args[0];
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : null;
                });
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
}
