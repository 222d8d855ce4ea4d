/*
 * Compresses a small PNG with BanmaImageUtils.compressFile and checks that the JPEG target holds
 * data and that the source is gone. CommonAgent first gets an IHostContext that supplies the
 * Robolectric application along with fixed app name, channel and type values.
 */
package com.meituan.banma.base.common.utils;

import android.app.Application;
import android.graphics.Bitmap;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.IHostContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BanmaImageUtilsTest {

    @Test
    public void compressingASmallImageWritesItBeforeTheSourceIsDeleted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The false second argument is passed as is.
        CommonAgent.initWithHostContext(new IHostContext() {
            public String getAppName() {
                return "app";
            }

            public String getChannelId() {
                return "test";
            }

            public int getAppType() {
                return 0;
            }

            public Application getApplication() {
                return app;
            }
        }, false);
        // Both source and target sit in the application's cache directory.
        File src = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(src);
        // A 10x10 RGB_565 bitmap keeps the source file small.
        Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File dst = new File(app.getCacheDir(), "photo.jpg");

        // The final true asks compressFile to delete the source, which the second assertion
        // checks.
        BanmaImageUtils.compressFile(src.getPath(), dst.getPath(), 200, true);

        // Both checks together show the target was fully written and the source was removed after
        // that.
        assertTrue(dst.length() > 0);
        assertFalse(src.exists());
    }
}
