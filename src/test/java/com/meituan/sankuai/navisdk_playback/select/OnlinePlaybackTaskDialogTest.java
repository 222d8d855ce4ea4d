package com.meituan.sankuai.navisdk_playback.select;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.base.NaviLogConfig;
import com.meituan.sankuai.navisdk.playback.upload.PlaybackUploadUtils;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.sankuai.scsx.common.PlaybackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A recording uploaded by the playback upload (zipped to the object store, its record task posted)
 * shows in the playback panel's list of this device's online tasks; picked, its data comes back from
 * the object store and opens in the panel, ready to play. The servers are the start's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlinePlaybackTaskDialogTest {

    private final PlaybackServer server;

    public OnlinePlaybackTaskDialogTest() throws IOException {
        server = new PlaybackServer();
        System.setProperty("mss.server", server.url().replaceAll("/$", ""));
        System.setProperty("navi.server", server.url());
        System.setProperty("navi.playback.server", server.url());
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void uploadedRecordingIsListedAndItsDataServedToThePanel() throws IOException {
        View button = LocalPlaybackTaskDialogTest.openPlaybackPanel("本设备在线任务列表");
        assertNotNull(button);
        Application app = RuntimeEnvironment.getApplication();
        File record = LocalPlaybackTaskDialogTest.writeRecord(app, "case9", 1_000L, 8);
        try (FileWriter w = new FileWriter(record, true)) {
            w.write("6@null\n{\"caseId\":\"case9\",\"playbackDataVersion\":8}\n");
        }
        BaseConfig.getInstance().setLogConfig(GsonUtil.fromJson("{\"isS3Upload\":true}", NaviLogConfig.class));
        PlaybackUploadUtils.uploadFile(app, record.getParentFile(), false, null);
        assertNotNull(LocalPlaybackTaskDialogTest.await(() -> server.tasks.isEmpty() ? null : server.tasks));

        button.performClick();
        AlertDialog list = LocalPlaybackTaskDialogTest.await(ShadowAlertDialog::getLatestAlertDialog);
        assertNotNull(list);
        assertEquals(1, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(0);

        // the task's recording, downloaded and unzipped, opens as a folder holding the case's folder
        AlertDialog folder = LocalPlaybackTaskDialogTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() == list
                ? null : ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(folder);
        assertEquals("case9", shadowOf(folder).getTitle().toString());
        assertEquals(1, folder.getListView().getAdapter().getCount());
    }
}
