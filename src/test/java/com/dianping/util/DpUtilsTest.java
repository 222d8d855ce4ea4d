/*
 * Checks how durations in seconds are formatted through the app's strings, and that parcelables
 * written to files, singly or as an array, are read back with their values and order. A list read
 * from a file that was never written comes back as null.
 */
package com.dianping.util;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The utilities' durations read with the app's strings, and parcelables kept in files read back
 * as written, lists included; a missing file reads as nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DpUtilsTest {

    @Test
    public void durationsAndStoredParcelables() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 3900 s is 3600 + 300, which gives one hour and five minutes.
        assertEquals("1小时5分钟", DateUtils.formatDuration(app, 3900));
        // 7200 s is exactly two hours, and the zero minutes are left out.
        assertEquals("2小时", DateUtils.formatDuration(app, 7200));
        // 59 s is under a minute, and the result is an empty string.
        assertEquals("", DateUtils.formatDuration(app, 59));

        Bundle first = new Bundle();
        first.putString("k", "v1");
        Bundle second = new Bundle();
        second.putInt("n", 2);
        File file = new File(app.getFilesDir(), "bundles");
        assertTrue(FileUtils.writeParcelableArray(file, new Bundle[]{first, second}));

        // The list keeps the array's order, so index 0 is the first bundle written.
        List<Bundle> read = FileUtils.readParcelableList(file, Bundle.CREATOR);
        assertEquals(2, read.size());
        assertEquals("v1", read.get(0).getString("k"));
        assertEquals(2, read.get(1).getInt("n"));

        File single = new File(app.getFilesDir(), "bundle");
        assertTrue(FileUtils.writeParcelable(single, first));
        assertEquals("v1", FileUtils.readParcelable(single, Bundle.CREATOR).getString("k"));

        // A file that does not exist reads as null, not as an empty list.
        assertNull(FileUtils.readParcelableList(new File(app.getFilesDir(), "missing"), Bundle.CREATOR));
    }
}
