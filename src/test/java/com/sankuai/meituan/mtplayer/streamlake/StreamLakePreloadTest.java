/*
 * Checks the video preload created for the business name feed_ks. Starting a preload for a URL
 * should call the listener's onPreloadComplete once, with that URL, by the time startPreload
 * returns. isPreloaded should still report false for the URL afterwards.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import com.sankuai.meituan.player.vodlibrary.MTVodPlayerFactory;
import com.sankuai.meituan.player.vodlibrary.preload.IMTVodPreload;
import com.sankuai.meituan.player.vodlibrary.preload.IMTVodPreloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Robolectric supplies the Application that the preload is created with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamLakePreloadTest {

    @Test
    public void ksPreloadPrefetchesThroughTheKitAndReportsCompletionOnce() {
        // The business name passed here chooses which preload implementation the factory returns.
        IMTVodPreload preload = MTVodPlayerFactory.createPreload(RuntimeEnvironment.getApplication(), "feed_ks");
        final List<String> completed = new ArrayList<>();
        // onError records nothing, so an error would show up as an empty completed list.
        preload.startPreload("http://video.test/c.mp4", 1000, 0, new IMTVodPreloadListener() {
            @Override
            public void onPreloadComplete(String url) {
                completed.add(url);
            }

            @Override
            public void onError(String url, int what, String msg) {
            }
        });

        // nothing cached yet, so only the prefetch task's finish reports it
        assertEquals("[http://video.test/c.mp4]", completed.toString());
        // Completion is reported, yet the URL is still not counted as preloaded.
        assertFalse(preload.isPreloaded("http://video.test/c.mp4"));
    }
}
