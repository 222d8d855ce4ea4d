/*
 * Points the shared context singleton at the test application and builds a path in its external
 * pictures directory. It then checks that the provider utility turns that path into a content URI
 * under the package's epassport provider authority, ending in the file name.
 */
package com.meituan.epassport.manage;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.meituan.epassport.base.EpassportContextSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A picture the qualification pages take is shared through the part's file provider, as the
 * manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EPassportProviderUtilsTest {

    @Test
    public void pictureFileGetsProviderContentUri() {
        Application app = RuntimeEnvironment.getApplication();
        // getUriForFile gets no context argument, so the singleton is set before it is called.
        EpassportContextSingleton.setContext(app);
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "license.jpg");

        Uri uri = EPassportProviderUtils.getUriForFile(photo);

        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".epassport.provider", uri.getAuthority());
        // The leading path segments depend on the provider's path configuration, so only the file
        // name at the end is compared.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/license.jpg"));
    }
}
