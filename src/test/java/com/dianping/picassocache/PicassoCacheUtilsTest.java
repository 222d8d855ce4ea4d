/*
 * Four files with hashes h1 to h4 and times 1 to 4 are added to group home after the application
 * singleton and DPCache are set up. Afterwards the group holds three files, and h1, the oldest, is
 * no longer found. Lookups then check a file found by its hash, the fallback for an unknown hash,
 * and the newest file.
 */
package com.dianping.picassocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dianping.cache.DPCache;
import com.meituan.android.singleton.ApplicationSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The older Picasso cache over DPCache: a group keeps its three newest files, a file is found by
 * its hash, and a missing hash falls back to the last file only when asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoCacheUtilsTest {

    @Test
    public void groupKeepsThreeNewestAndFallsBackToTheLast() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationSingleton.setApplication(app);
        DPCache.init(app);
        PicassoCacheUtils utils = PicassoCacheUtils.INSTANCE;

        utils.addFile("home", new PicassoCacheUtils.JSFileBean("home", "h1", 1L, "one", null));
        utils.addFile("home", new PicassoCacheUtils.JSFileBean("home", "h2", 2L, "two", null));
        // File h3 has no content string but two parts, and findFileContent returns them joined as
        // three.
        utils.addFile("home", new PicassoCacheUtils.JSFileBean("home", "h3", 3L, null, new String[]{"th", "ree"}));
        utils.addFile("home", new PicassoCacheUtils.JSFileBean("home", "h4", 4L, "four", null));

        assertEquals(3, utils.getFileList("home").size());
        assertNull(utils.findFileContent("home", "h1", false));
        assertEquals("three", utils.findFileContent("home", "h3", false));
        // With the fallback flag true, an unknown hash returns the newest file's content, four;
        // with false, the same lookup returns null.
        assertEquals("four", utils.findFileContent("home", "gone", true));
        assertNull(utils.findFileContent("home", "gone", false));
        assertEquals("h4", utils.getLatestFile("home").getHashcode());
    }
}
