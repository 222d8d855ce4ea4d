/*
 * Looks up the pre-download API in the service loader and calls it twice. Each call gets a context
 * built by contextFor, which binds the call to an API name and a Recorder. Whichever callback the
 * API fires is captured in that recorder's success or fail field, and the test checks which one
 * was set.
 */
package com.meituan.android.mrn.module.msi;

import android.app.Application;

import com.meituan.android.mrn.module.msi.api.predownload.MSIPreDownloadApi;
import com.meituan.android.mrn.module.msi.api.predownload.PreDownloadBundleNameParam;
import com.meituan.android.mrn.module.msi.api.predownload.PreDownloadTagParam;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.MsiApiTest.Recorder;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.meituan.msi.api.MsiApiTest.contextFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The MRN pre-download API as the ServiceLoader table names it: bundles or tags asked for are
 * requested, an empty request fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSIPreDownloadApiTest {

    @Test
    public void preDownloadRequestsTheBundlesAndRefusesAnEmptyList() {
        // The lookup key must resolve to exactly one implementation. The cast below relies on that
        // single entry being the pre-download API and throws ClassCastException otherwise.
        List<IMsiApi> apis = ServiceLoader.loadServices(IMsiApi.class, "mrn_msi_preDownload");
        assertEquals(1, apis.size());
        MSIPreDownloadApi api = (MSIPreDownloadApi) apis.get(0);

        PreDownloadBundleNameParam names = new PreDownloadBundleNameParam();
        // Two bundle names make a non-empty request, which must end in success only.
        names.bundleNames = Arrays.asList("rn_shop_orders", "rn_shop_goods");
        Recorder requested = new Recorder();
        // The context carries the API name and the recorder, so the API's outcome lands in
        // requested.success or requested.fail.
        api.msiPreDownloadWithBundleNames(names, contextFor("preDownloadWithBundleNames", requested));
        assertNotNull(requested.success);
        assertNull(requested.fail);

        PreDownloadTagParam tags = new PreDownloadTagParam();
        // An empty tag list is the case that must be refused.
        tags.tags = Collections.emptyList();
        Recorder empty = new Recorder();
        api.msiPreDownloadByTags(tags, contextFor("preDownloadByTags", empty));
        assertNull(empty.success);
        // The fail text is also the assertion message, so a different reason shows up in the test
        // output. A null fail would throw NullPointerException instead.
        assertTrue(empty.fail, empty.fail.contains("tags is empty"));
    }
}
