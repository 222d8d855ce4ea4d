package com.meituan.android.uptodate.util;

import android.app.Application;
import android.content.Context;

import com.sankuai.saas.foundation.appupdate.hpxtrick.HPXTrick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app-update screen's question, asked through its reflective helper: is the package already
 * downloaded the version on offer? (The app's own packaged resources stand for a downloaded
 * package: they carry its manifest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateUtilsV2Test {

    @Test
    public void aDownloadedPackageCountsOnlyForItsOwnVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        assertFalse(HPXTrick.hasValidApk(context, installed));

        File apk = UpdateFileUtils.getApkFile(context);
        apk.getParentFile().mkdirs();
        Files.copy(new File("resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);

        assertTrue(HPXTrick.hasValidApk(context, installed));
        assertFalse(HPXTrick.hasValidApk(context, installed + 1));
    }
}
