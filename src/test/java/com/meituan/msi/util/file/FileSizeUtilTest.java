/*
 * Asks for the formatted size of a path that does not exist inside a per-test temporary folder,
 * then checks that it reads as zero bytes and that the file is still absent, so the size lookup
 * must not create what it measures.
 */
package com.meituan.msi.util.file;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSizeUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizeOfMissingFileCreatesNothing() throws Exception {
        File missing = new File(folder.getRoot(), "photo.jpg");

        assertEquals("0B", FileSizeUtil.formatPathSize(missing.getPath()));
        assertFalse(missing.exists());
    }
}
