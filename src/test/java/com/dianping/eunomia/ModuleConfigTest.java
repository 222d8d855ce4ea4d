/*
 * Feeds hand-built responses to the ModuleStore singleton and reads the results back through the
 * ModuleProvider singleton, so each check covers both storing and template building. The helpers
 * build configs with one group of keyed, prioritised items, and props of type 1 that carry a url,
 * an operation code and a redirect target. The first test stores a full response and then a patch
 * over it. The second stores a full response with update's second argument set to true, then shows
 * that a later patch is refused. Each test begins with a full update of its own.
 */
package com.dianping.eunomia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.eunomia.model.models.Group;
import com.dianping.eunomia.model.models.ModuleConfig;
import com.dianping.eunomia.model.models.ModuleConfigResponse;
import com.dianping.eunomia.model.models.ModuleItem;
import com.dianping.eunomia.model.models.ModuleProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Eunomia's processor takes a full module config, merges a patch over it, and the provider builds
 * a page's template from the stored one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleConfigTest {

    /**
     * pri is an Integer, so null is possible, though every call here passes a number.
     */
    private static ModuleItem item(String key, Integer pri) {
        ModuleItem m = new ModuleItem();
        m.key = key;
        m.pri = pri;
        return m;
    }

    private static ModuleConfig config(String key, ModuleItem... modules) {
        Group g = new Group();
        g.modules = modules;
        ModuleConfig c = new ModuleConfig();
        c.key = key;
        c.groups = new Group[]{g};
        return c;
    }

    /**
     * Passing null for url, operation or target leaves that part unset; every prop built here has
     * type 1.
     */
    private static ModuleProp prop(String key, String url, Integer operation, String target) {
        ModuleProp p = new ModuleProp();
        p.key = key;
        p.url = url;
        p.type = 1;
        p.operation = operation;
        p.targetModule = target;
        return p;
    }

    @Test
    public void processorStoresConfigAndMergesPatch() {
        ModuleConfigResponse full = new ModuleConfigResponse();
        // In shop, a has pri 3 and a plain prop, b's prop has operation 2, and c's prop has
        // operation 1 with target d. d has a prop but no item of its own. The config other is
        // never named by the patch below.
        full.configs = new ModuleConfig[]{config("shop", item("a", 3), item("b", 0), item("c", 2)), config("other", item("x", 1))};
        full.moduleProps = new ModuleProp[]{prop("a", "ua", null, null), prop("b", null, 2, null),
                prop("c", null, 1, "d"), prop("d", "ud", null, null)};
        assertTrue(ModuleStore.INSTANCE.update(full, false));

        List<ArrayList<ModuleConfigItem>> template = ModuleProvider.INSTANCE.getTemplateByKey("shop");
        // One group gives one row, and of shop's three items only two remain in it.
        assertEquals(1, template.size());
        ArrayList<ModuleConfigItem> row = template.get(0);
        assertEquals(2, row.size());
        assertEquals("a", row.get(0).key);
        assertEquals("ua", row.get(0).url);
        assertEquals(3, row.get(0).pri);
        // c redirects to d, whose prop gives the url; b is dropped
        assertEquals("d", row.get(1).key);
        assertEquals("ud", row.get(1).url);
        // The redirected entry takes d's key and url but keeps c's pri of 2.
        assertEquals(2, row.get(1).pri);

        ModuleConfigResponse patch = new ModuleConfigResponse();
        patch.patch = true;
        // The patch names only shop, so other must come through unchanged, as the last assertion
        // checks.
        patch.configs = new ModuleConfig[]{config("shop", item("b", 0))};
        // the patch's prop for b replaces the one that dropped it
        patch.moduleProps = new ModuleProp[]{prop("b", "ub", null, null)};
        assertTrue(ModuleStore.INSTANCE.update(patch, false));
        row = ModuleProvider.INSTANCE.getTemplateByKey("shop").get(0);
        // After the patch, shop's row holds b alone, with a and the redirected d gone, so the
        // patch's items replace shop's earlier ones.
        assertEquals(1, row.size());
        assertEquals("b", row.get(0).key);
        assertEquals("ub", row.get(0).url);
        // b was sent with pri 0, and the template gives Integer.MAX_VALUE in its place.
        assertEquals(Integer.MAX_VALUE, row.get(0).pri);
        assertEquals("x", ModuleProvider.INSTANCE.getTemplateByKey("other").get(0).get(0).key);
    }

    @Test
    public void patchOverAssetCacheIsRefused() {
        ModuleConfigResponse full = new ModuleConfigResponse();
        full.configs = new ModuleConfig[]{config("shop", item("a", 1))};
        full.moduleProps = new ModuleProp[]{prop("a", "ua", null, null)};
        // Stored with the second argument true. The later patch, sent with false, must then return
        // false.
        assertTrue(ModuleStore.INSTANCE.update(full, true));
        ModuleConfigResponse patch = new ModuleConfigResponse();
        patch.patch = true;
        patch.configs = new ModuleConfig[]{config("shop", item("z", 1))};
        assertFalse(ModuleStore.INSTANCE.update(patch, false));
        // z never reaches the template, and a stays, because the refused patch changes nothing.
        assertEquals("a", ModuleProvider.INSTANCE.getTemplateByKey("shop").get(0).get(0).key);
    }
}
