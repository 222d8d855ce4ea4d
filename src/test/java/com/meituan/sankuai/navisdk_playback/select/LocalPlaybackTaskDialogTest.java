package com.meituan.sankuai.navisdk_playback.select;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk_playback.NaviPlaybackActivity;
import com.meituan.sankuai.navisdk_playback.ReplayPlayback;
import com.meituan.sankuai.navisdk_playback.data.PlayBackIntent;
import com.meituan.sankuai.navisdk_playback.data.PlaybackIntentManager;
import com.meituan.sankuai.navisdk_playback.service.PlaybackSchemeHandleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback panel's "local tasks" button lists the recorded navigations in the playback
 * storage; picking one loads it and starts its replay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPlaybackTaskDialogTest {

    @Test
    public void panelButtonListsRecordAndPickingItStartsReplay() throws IOException {
        View button = openPlaybackPanel("本地回溯任务列表");
        assertNotNull(button);
        writeRecord(RuntimeEnvironment.getApplication(), "case1", 1_000L, 8);
        button.performClick();

        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(list);
        assertEquals(1, list.getListView().getAdapter().getCount());
        List<PlayBackIntent> replayed = new ArrayList<>();
        ReplayPlayback.getInstance().addProgressListener((start, stop, intent) -> replayed.add(intent));

        // The list is a multiple choice: check the record, then "load selected".
        shadowOf(list).clickOnItem(0);
        findByText(list.getWindow().getDecorView(), "加载选中").performClick();
        await(() -> replayed.isEmpty() ? null : replayed);

        assertEquals(2, ReplayPlayback.getInstance().getTaskPlayback().locationPlaybacks.size());
        assertFalse(replayed.isEmpty());
        assertEquals(1, replayed.get(0).playBackIntent);
    }

    @Test
    public void fastForwardBeforePlayStillReplays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackIntentManager manager = new PlaybackIntentManager();
        manager.loadPlayback(PlaybackStorage.readPlayback(writeRecord(app, "case3", 1_000L, 8)));
        // the panel's fast-forward, pressed before the replay has started
        manager.seek(60 * 1000);

        List<PlayBackIntent> sent = new ArrayList<>();
        manager.observeIntents().subscribe(indexed -> sent.add(indexed.getValue()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(sent.isEmpty());
    }

    /**
     * Opens the playback screen from its link, as the link handler starts it, and waits for the
     * floating panel's button {@code text}.
     */
    static View openPlaybackPanel(String text) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mapdemo://app.example/handle?naviDebug=true&nativePlayback=true"));
        // The link's handler finishes in onCreate, and the system then destroys it. Robolectric keeps
        // a finished activity's record until it is destroyed, and the panel acts on the first
        // unpaused record in the framework's table, in token-hash order: the finished handler half
        // the time, for which the list refuses to open.
        Robolectric.buildActivity(PlaybackSchemeHandleActivity.class, link).create().destroy();
        Robolectric.buildActivity(NaviPlaybackActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The playback screen binds its floating panel after 300 ms, once its set-up off the main thread is done.
        return await(() -> findByText(panelRoots(), text));
    }

    /** Runs the main looper on in steps until found gives a value, for at most ten seconds of real time. */
    static <T> T await(Supplier<T> found) {
        long end = System.currentTimeMillis() + 10_000;
        T value = null;
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = found.get();
        }
        return value;
    }

    /** A finished recording as the recorder leaves it: recorded/<case>/<case>.txt, "<type>@<tag>" then the JSON. */
    static File writeRecord(Application app, String caseId, long start, int dataVersion) throws IOException {
        PlaybackStorage storage = PlaybackStorage.getInstance(app);
        File dir = new File(storage.getRecordManager().getRecordManager().getTypeDir(storage.isExternal(), "recorded"), caseId);
        dir.mkdirs();
        File file = new File(dir, caseId + ".txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("97@null\n{\"type\":97,\"caseId\":\"" + caseId + "\"}\n");
            w.write("7@null\n{\"caseId\":\"" + caseId + "\",\"startTime\":" + start + ",\"endTime\":" + (start + 2_000) + ",\"locationSize\":2}\n");
            w.write("6@null\n{\"playbackDataVersion\":" + dataVersion + ",\"startNaviPlayback\":" + start + ",\"stopNaviPlayback\":" + (start + 3_000) + "}\n");
            w.write("1@null\n{\"latitude\":39.9,\"longitude\":116.4,\"speed\":10,\"accuracy\":5,\"time\":" + start + "}\n");
            w.write("1@null\n{\"latitude\":39.9001,\"longitude\":116.4,\"speed\":10,\"accuracy\":5,\"time\":" + (start + 1_000) + "}\n");
        }
        return file;
    }

    private static List<View> panelRoots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            roots.add(global.getRootView(name));
        }
        return roots;
    }

    private static View findByText(List<View> roots, String text) {
        for (View root : roots) {
            View found = findByText(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
