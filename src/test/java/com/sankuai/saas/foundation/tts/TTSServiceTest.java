/*
 * Starts the storage, log, horn and TTS bundles in that order, then checks the codes that playText
 * emits. Empty text gives 4, text that is queued gives 1, and once the "enableTTS" flag in the
 * "horn_empower_native_config" group of WeaklyConfigService is false, the same text gives 7.
 * toBlocking().first() waits for the first emitted code, so each call is checked in line. The
 * bundles are stopped in reverse order.
 */
package com.sankuai.saas.foundation.tts;

import android.app.Application;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.horn.HornActivator;
import com.sankuai.saas.foundation.log.LogActivator;
import com.sankuai.saas.foundation.storage.StorageActivator;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The TTS bundle's service, as the push handler and the MRN module call it: empty text is refused
 * with 4, text is queued with 1, and the remote switch "enableTTS" off refuses with 7.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TTSServiceTest {

    @Test
    public void playTextQueuesTextUnlessEmptyOrSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app).setAppName("test"));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        LogActivator log = new LogActivator();
        StorageActivator storage = new StorageActivator();
        HornActivator horn = new HornActivator();
        TTSBundleActivator tts = new TTSBundleActivator();
        // Storage is started first because it provides WeaklyConfigService, which the switch-off
        // step below writes to.
        storage.startBundle(null);
        log.startBundle(null);
        horn.startBundle(null);
        tts.startBundle(null);
        try {
            TTSService service = BundlePlatform.getService(TTSService.class);
            assertEquals(4, (int) service.playText("", null).toBlocking().first());
            // The same non-empty text is used again below, so the change from 1 to 7 can come only
            // from the switch.
            assertEquals(1, (int) service.playText("您有新的订单", null).toBlocking().first());

            // The TTS switch is read from weakly config under this group and key, so writing false
            // here turns TTS off without any remote config.
            BundlePlatform.getService(WeaklyConfigService.class)
                    .putBoolean("horn_empower_native_config", "enableTTS", false);
            assertEquals(7, (int) service.playText("您有新的订单", null).toBlocking().first());
        } finally {
            // Bundles are stopped in the reverse of their start order, so TTS is gone before the
            // bundles started ahead of it stop.
            tts.stopBundle();
            horn.stopBundle();
            log.stopBundle();
            storage.stopBundle();
        }
    }
}
