/*
 * Both tests first give ApplicationSingleton the Robolectric application, so the cache has an
 * application to work on. The first test saves one PicassoJsModel, reads it back through
 * loadModel, getModel and getModelNames, and then opens the storage channel directly to check the
 * archived form. The second test feeds a page's two bundles to updateContents, then calls it again
 * with no contents and checks that storage answers.
 */
package com.dianping.picassocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Map;

import com.dianping.archive.DPObject;
import com.dianping.picassocache.model.JSFileGroup;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.singleton.ApplicationSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Picasso cache: a template's JS bundle saved under its name is written to the cache's storage
 * channel and read back with its hash; clearing the cache drops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoCacheTest {

    @Test
    public void storesAndReadsBackATemplateBundle() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationSingleton.setApplication(app);

        PicassoJsModel model = new PicassoJsModel();
        model.name = "shop/home";
        model.hashCode = "h1";
        model.content = "Picasso.render({ view: 'home' });";
        PicassoCache.INSTANCE.saveModel(model);

        PicassoJsModel loaded = PicassoCache.INSTANCE.loadModel("shop/home");
        assertEquals("Picasso.render({ view: 'home' });", loaded.content);
        assertEquals("h1", loaded.hashCode);
        assertEquals("h1", PicassoCache.INSTANCE.getModel("shop/home").hashCode);
        assertTrue(PicassoCache.INSTANCE.getModelNames().contains("shop/home"));

        // The bundle lies in the storage channel, archived as a group of one file.
        DPObject stored = CIPStorageCenter.instance(app, "dpplatform_picasso_cache_picasso",
                CIPStorageCenter.MODE_MULTI_PROCESS).getParcelable("shop/home", DPObject.CREATOR,
                CIPStorageConfig.STORAGE_ONLY);
        // isValid checks that the archive read back as a DPObject. JSFileGroup then reads the
        // group out of it, and the group's first file carries the saved hash.
        assertTrue(stored.isValid());
        JSFileGroup group = new JSFileGroup(stored);
        assertEquals("h1", group.getJsFiles().get(0).getHashcode());

        // After clearAll, loadModel finds nothing and returns null.
        PicassoCache.INSTANCE.clearAll();
        assertNull(PicassoCache.INSTANCE.loadModel("shop/home"));
    }

    @Test
    public void servesAPageGroupFromStorageOnceItsBundlesCameIn() {
        ApplicationSingleton.setApplication(RuntimeEnvironment.getApplication());
        PicassoCacheParameters page = new PicassoCacheParameters();
        page.setPicassoId("shop/page");

        PicassoJSContent header = new PicassoJSContent();
        header.setPicassoId("shop/header");
        header.hashcode = "a1";
        // The header's bundle is given in pieces, and the fetched map joins them with no
        // separator, giving var a = 1;render(a);.
        header.setNames(new String[] {"var a = 1;", "render(a);"});
        PicassoJSContent footer = new PicassoJSContent();
        footer.setPicassoId("shop/footer");
        footer.hashcode = "b2";
        // The footer gives its bundle whole through setContent.
        footer.setContent("render(2);");
        Map<String, String> fetched = PicassoCache.INSTANCE.updateContents(page,
                new PicassoJSContent[] {header, footer}, false);
        assertEquals("var a = 1;render(a);", fetched.get("shop/header"));

        // With nothing fetched, the page's group and its bundles come back from storage.
        Map<String, String> cached = PicassoCache.INSTANCE.updateContents(page, null, false);
        // Both bundles come back, so the group stored by the first call recorded both ids.
        assertEquals(2, cached.size());
        assertEquals("render(2);", cached.get("shop/footer"));
        // Each bundle is written as id:hash, bundles are joined by a vertical bar in the order
        // they were given, and the page id follows a semicolon.
        assertEquals("shop/header:a1|shop/footer:b2;shop/page",
                PicassoCache.INSTANCE.buildCacheParams(page).get("picasso"));
    }
}
