/*
 * Sets up SaContext and BundlePlatform by hand with the shuguopai scheme, starts
 * FoundationActivator, and routes two audio/abort links. Each route must start AudioPlayerService
 * with the ABORT action. The first link, with abortAll=TRUE, also carries Key_AbortAll set to
 * true, while the second, with abortAll=yes, carries no such extra. The foundation bundle is
 * stopped in finally, so a failed assertion does not leave it started.
 */
package com.sankuai.saas.foundation.audio;

import android.app.Application;
import android.content.Intent;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.FoundationActivator;
import com.sankuai.saas.foundation.audio.enumeration.AudioAction;
import com.sankuai.saas.foundation.audio.service.AudioPlayerService;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio bundle's abort action, as a page calls it through the foundation config: it asks the
 * player service to abort, everything only when the page says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioAbortActionTest {

    @Test
    public void abortActionStartsThePlayerServiceWithItsFlags() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        FoundationActivator foundation = new FoundationActivator();
        // startBundle is given null, since this test has no bundle context to pass.
        foundation.startBundle(null);
        try {
            List<Integer> results = new ArrayList<>();
            BundlePlatform.routeObservable(app, "audio/abort?abortAll=TRUE").subscribe(results::add);
            // The route emits a single result of 1, and the list is compared as its text form.
            assertEquals("[1]", results.toString());
            // getNextStartedService takes the intent off the queue, so the second route's intent
            // is the next one read below.
            Intent all = shadowOf(app).getNextStartedService();
            assertEquals(AudioPlayerService.class.getName(), all.getComponent().getClassName());
            assertEquals(AudioAction.ABORT, all.getIntExtra("Key_Action", -1));
            assertTrue(all.getBooleanExtra("Key_AbortAll", false));

            BundlePlatform.routeObservable(app, "audio/abort?abortAll=yes").subscribe();
            Intent current = shadowOf(app).getNextStartedService();
            assertEquals(AudioAction.ABORT, current.getIntExtra("Key_Action", -1));
            assertFalse(current.hasExtra("Key_AbortAll"));
        } finally {
            foundation.stopBundle();
        }
    }
}
