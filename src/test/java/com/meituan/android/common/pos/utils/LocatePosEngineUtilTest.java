/*
 * Checks that the log utility finds an empty zip-named file placed one folder below the cellular
 * log path, and that it then reports a cellular upload as needed.
 */
package com.meituan.android.common.pos.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * Zip logs in a subfolder of a log directory are found and counted like those directly in it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatePosEngineUtilTest {

    @Test
    public void findsZipLogsInSubfolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocatePosEngineUtil.initPackageName(context);
        // Both inits run before the cellular logger path is read below.
        LocatePosEngineUtil.initLoggerPaths(context);
        File sub = new File(LocatePosEngineUtil.getCellularLoggerPath(), "sub");
        // mkdirs returns false if the folder already exists, so a folder left over from an earlier
        // run also fails here.
        assertTrue(sub.mkdirs());
        // The name ends in _zip and has no dot extension; this file is the one expected in the
        // listing.
        File zip = new File(sub, "pos_20240101_zip");
        assertTrue(zip.createNewFile());

        String dir = LocatePosEngineUtil.getCellularLoggerPath();
        assertTrue(Arrays.asList(LocatePosEngineUtil.listZipFilesAndCleanZeroSize(dir, context)).contains(zip.getAbsolutePath()));
        // The window from 0 to Long.MAX_VALUE covers any file time.
        assertTrue(LocatePosEngineUtil.hasNeedUploadCellularFile(context, 0, Long.MAX_VALUE));
    }
}
