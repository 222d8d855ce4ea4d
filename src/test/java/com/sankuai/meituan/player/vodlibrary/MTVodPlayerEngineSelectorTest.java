/*
 * One test against the singleton selector with no remote config. It checks that KS is the default
 * engine and that a business name's suffix, or the local business table, wins over the fallback
 * engine passed as the second argument. It also checks that the resolved engine type maps to a
 * player class name, and that a business name maps straight to its engine class.
 */
package com.sankuai.meituan.player.vodlibrary;

import com.sankuai.meituan.mtlive.core.LiveConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MTVodPlayerEngineSelectorTest {

    @Test
    public void businessResolvesToItsEngineAndPlayerClass() {
        MTVodPlayerEngineSelector selector = MTVodPlayerEngineSelector.getInstance();
        // no remote config: KS is the default, the local business table picks KS, a suffix picks its engine
        assertEquals(LiveConstants.TYPE_KS, selector.getDefaultEngineType());
        // The fallback is KS, yet the "_TENCENT" suffix picks TX.
        assertEquals(LiveConstants.TYPE_TX, selector.resolveEngineType("feed_TENCENT", LiveConstants.TYPE_KS));
        assertEquals(LiveConstants.TYPE_KS, selector.resolveEngineType("MTNativeShortVideo", LiveConstants.TYPE_TX));
        assertEquals("com.sankuai.meituan.mtplayer.streamlake.StreamLakeVodPlayer",
                selector.getPlayerClassName(selector.resolveEngineType("feed_ks", LiveConstants.TYPE_TX)));
        // The lowercase "_tencent" suffix resolves to the same engine as "_TENCENT", so suffix
        // matching does not depend on case here.
        assertEquals("com.sankuai.meituan.mtplayer.tx.MTTxVodPlayer", selector.getPlayerEngineClass("feed_tencent"));
    }
}
