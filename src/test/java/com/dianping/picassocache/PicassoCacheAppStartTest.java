package com.dianping.picassocache;

import static org.junit.Assert.assertEquals;

import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start hands its Application to the singleton that the Picasso cache reads, so a bundle
 * saved after the start is kept and read back with no further setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PicassoCacheAppStartTest {

    @Test
    public void cacheRunsOnTheApplicationTheStartSet() {
        PicassoJsModel model = new PicassoJsModel();
        model.name = "store/banner";
        model.hashCode = "c3";
        model.content = "render('banner');";
        PicassoCache.INSTANCE.saveModel(model);

        assertEquals("render('banner');", PicassoCache.INSTANCE.loadModel("store/banner").content);
    }
}
