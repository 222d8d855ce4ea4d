package com.sankuai.saas.foundation.storage;

import android.app.Application;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import io.objectbox.BoxStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The storage bundle's weakly config: a value put is read back at once, is written to the
 * "storage" store, and is still there after the store is closed and the bundle started again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeaklyConfigStorageTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app).setAppName("test"));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
    }

    @Test
    public void aValuePutSurvivesReopeningTheStore() throws InterruptedException {
        StorageActivator storage = new StorageActivator();
        storage.startBundle(null);
        WeaklyConfigService config = BundlePlatform.getService(WeaklyConfigService.class);
        config.putString("shop", "greeting", "hello");
        assertEquals("hello", config.getString("shop", "greeting", null));

        // The put is written on the database scheduler; a fresh service reads the store itself.
        WeaklyConfigServiceImpl reader = new WeaklyConfigServiceImpl();
        for (int i = 0; i < 100 && reader.getString("shop", "greeting", null) == null; i++) {
            reader = new WeaklyConfigServiceImpl();
            Thread.sleep(50);
        }
        assertEquals("hello", reader.getString("shop", "greeting", null));
        assertNull(reader.getString("other", "greeting", null));

        BoxStore store = BundlePlatform.getService(StorageService.class).getBoxStore("storage");
        store.close();
        storage.stopBundle();

        new StorageActivator().startBundle(null);
        assertEquals("hello", BundlePlatform.getService(WeaklyConfigService.class).getString("shop", "greeting", null));
    }
}
