/*
 * Starts the preload path that waits for a download, then finds the registered receiver through
 * the shadow application by the intent's action. It fires the broadcast that the update task sends
 * and idles the main looper so delivery runs, then checks that no receiver is left.
 */
package com.meituan.mtwebkit.internal.preload;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.meituan.mtwebkit.internal.update.tasks.DownloadCompleteBroadCast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without a local engine package the preload manager registers the download-complete receiver; the
 * update check's broadcast reaches it, and it unregisters itself after that first broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTWebViewDownloadCompleteReceiverTest {

    @Test
    public void theDownloadCompleteBroadcastReachesTheReceiverOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent complete = new Intent("com.meituan.mtwebkit.downloadCompleteReceiver");

        // With no local engine package present, this call registers the receiver rather than
        // preloading.
        MTWebViewPreloadManager.preloadWithDownloadReceiver(1);
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(complete);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof MTWebViewDownloadCompleteReceiver);

        // getResult() sends the broadcast; delivery runs on the main looper, so the receiver count
        // is checked only after idling.
        assertTrue(new DownloadCompleteBroadCast().getResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(app).getReceiversForIntent(complete).size());
    }
}
