/*
 * Lays out send directories in a temporary folder and checks how createSendRequest turns a date
 * and a list of directories into one SEND task. The task's file entries are numbered across all
 * the directories, and a date not in yyyy-MM-dd form gives null instead of a task.
 */
package com.dianping.networklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataTransformUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sendRequestNumbersFilesAcrossDirectoriesAndRejectsBadDates() throws Exception {
        File a = tmp.newFolder("type1", "send_1");
        File b = tmp.newFolder("common", "send_1");
        new File(a, "2026-12-16.1").createNewFile();
        new File(a, "2026-12-16.2").createNewFile();
        for (int i = 1; i <= 3; i++) {
            new File(b, "2026-12-16." + i).createNewFile();
        }
        // The middle directory does not exist and is left out, so files holds only a and b, in the
        // order given.
        LogTask task = DataTransformUtils.createSendRequest("2026-12-16", "u", true, 0, 1, false, true, "app", null, null,
                Arrays.asList(a.getPath(), new File(tmp.getRoot(), "none").getPath(), b.getPath()), 0L);

        assertEquals(LogTask.TaskType.SEND, task.type);
        assertEquals(Arrays.asList(a, b), task.sendRequest.files);
        assertEquals(5, task.sendRequest.fileEntries.size());
        LogUploadRequest.LogFileEntry last = task.sendRequest.fileEntries.get(4);
        // Entries are numbered from 1 across directories: a's two files are 1 and 2, and b's three
        // are 3 to 5. The first entry carries the total of 5, and the last one names its
        // directory, common.
        assertEquals(5, last.index);
        assertEquals(5, task.sendRequest.fileEntries.get(0).totalCount);
        assertEquals("common", last.dirName);
        assertNull(DataTransformUtils.createSendRequest("16/12", "u", true, 0, 1, false, true, "app", null, null, null, 0L));
    }
}
