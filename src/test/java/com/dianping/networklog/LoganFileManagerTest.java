/*
 * An archive with suffix .3 already sits beside the current file of type -1. Archiving renames the
 * current file to the next index, 4, which getMaxArchiveIndex then reports.
 */
package com.dianping.networklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoganFileManagerTest {

    @Test
    public void archiveGivesTheCurrentFileTheNextIndex() throws Exception {
        LoganFileManager manager = new LoganFileManager();
        // initialize runs before getTypeDir and currentFileName are used. The type directory
        // itself is created by the test.
        manager.initialize(RuntimeEnvironment.getApplication());
        File typeDir = manager.getTypeDir(-1);
        typeDir.mkdirs();
        new File(typeDir, manager.currentFileName + ".3").createNewFile();
        new File(typeDir, manager.currentFileName).createNewFile();

        manager.archiveCurrent(-1);

        assertTrue(new File(typeDir, manager.currentFileName + ".4").exists());
        assertEquals(4, manager.getMaxArchiveIndex(-1));
    }
}
