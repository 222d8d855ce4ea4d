/*
 * Reuses the helpers of LocalPlaybackTaskDialogTest. The test opens the playback panel, writes one
 * record with data version 7, opens the list from the panel's button, checks the record and
 * presses the load button. It then expects the ReplayPlayback singleton to hold no task.
 */
package com.meituan.sankuai.navisdk_playback.select;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;

import com.meituan.sankuai.navisdk_playback.ReplayPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;

import static com.meituan.sankuai.navisdk_playback.select.LocalPlaybackTaskDialogTest.findByText;
import static com.meituan.sankuai.navisdk_playback.select.LocalPlaybackTaskDialogTest.openPlaybackPanel;
import static com.meituan.sankuai.navisdk_playback.select.LocalPlaybackTaskDialogTest.writeRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A record in a data version below 8 is listed, but the record list refuses to load it: the
 * replay tool can't play the old format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPlaybackOldRecordTest {

    @Test
    public void recordBelowVersion8IsNotLoaded() throws IOException {
        // The button is found by its label once the panel is bound; without it there is nothing to
        // click.
        View button = openPlaybackPanel("本地回溯任务列表");
        assertNotNull(button);
        // Version 7 is one below the version 8 that the record list loads; the record's layout is
        // otherwise the same as in the loading test.
        writeRecord(RuntimeEnvironment.getApplication(), "old1", 1_000L, 7);
        button.performClick();

        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(list);
        // A count of 1 shows the old record is still listed; only its loading is refused.
        assertEquals(1, list.getListView().getAdapter().getCount());
        // The list is a multiple choice: the item is checked first, then the load-selected button
        // is pressed.
        shadowOf(list).clickOnItem(0);
        findByText(list.getWindow().getDecorView(), "加载选中").performClick();
        // Two seconds of looper time let any load posted to the main thread run before the null
        // check, so a late load would still fail the test.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(ReplayPlayback.getInstance().getTaskPlayback());
    }
}
