/*
 * Each test starts a local ImHttpServer and initialises IMClient, then builds FilePreviewActivity
 * from an intent whose "extra_file_model_key" extra is a JSON model. previewIntent builds that
 * model with its URL on the test server's host. The first test resolves the action, clicks
 * download, drains the main looper and awaits the web view. It then checks the request's header
 * and path, the written file and the hidden download panel. The third test calls the activity's
 * progress and failure callbacks directly for a URL it is not showing.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.container;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ProgressBar;

import com.sankuai.meituan.retail.mrn.plugin.R;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.sankuai.xm.im.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The retail plug-in's file preview, opened by the action IMSDKModule.previewFileAndroid sends:
 * the download button fetches the file through IMClient with the page's token, names it for its
 * type and shows it; a page without a token downloads nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilePreviewActivityTest {

    /**
     * A new server for each test, closed in tearDown so no test sees another's requests.
     */
    private ImHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new ImHttpServer();
        Application app = RuntimeEnvironment.getApplication();
        // IMClient is initialised before any activity is built, since the download button fetches
        // through it.
        IMClient.getInstance().init(app, (short) 4);
        // Both storage permissions are granted up front, so the download runs as it would for an
        // app that holds them.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static Intent previewIntent(String token, File path) {
        // The model carries the name "menu", the file's URL on the server's host, the local path,
        // size "9" (the length of "soup, tea") and format text/plain. The token key is added only
        // when a token is given, and the format key comes last, so the JSON has no trailing comma
        // either way.
        String model = "{\"extra_file_name_key\":\"menu\",\"extra_file_url_key\":\"" + System.getProperty("xm.http.host")
                + "/files/menu\",\"extra_file_path_key\":\"" + path.getAbsolutePath() + "\",\"extra_file_size_key\":\"9\","
                + (token == null ? "" : "\"extra_file_token_key\":\"" + token + "\",")
                + "\"extra_file_format_key\":\"text/plain\"}";
        Intent intent = new Intent("com.meituan.waimai.mrn.im.file_preview");
        intent.putExtra("extra_file_model_key", model);
        return intent;
    }

    @Test
    public void thePluginsActionOpensThePreviewWhichDownloadsWithTheTokenAndShowsTheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File path = new File(context.getFilesDir(), "preview/menu");
        path.getParentFile().mkdirs();
        Intent intent = previewIntent("t-42", path);
        // Resolving the intent through the package manager checks that the plug-in's action maps
        // to FilePreviewActivity in the manifest.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(FilePreviewActivity.class.getName(), info.activityInfo.name);

        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_download).getVisibility());
        // The reply is set before the click, so the download request gets it.
        server.answer("soup, tea");
        activity.findViewById(R.id.btn_download).performClick();
        // Idling runs the click's main-thread work; the download itself finishes in the
        // background, so the test waits until the web view is shown.
        ShadowLooper.idleMainLooper();
        await(() -> activity.findViewById(R.id.webview).getVisibility() == View.VISIBLE);

        // The page's token travels as the request header "al".
        assertEquals("t-42", server.received.get(0).header("al"));
        assertEquals("/files/menu", server.received.get(0).path);
        // The file is named for its type so the page can show it.
        assertEquals("soup, tea", new String(Files.readAllBytes(new File(path.getPath() + ".txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_download).getVisibility());
    }

    @Test
    public void aPageWithoutATokenDownloadsNothing() throws Exception {
        File path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "preview/none");
        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class, previewIntent(null, path)).setup().get();
        activity.findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper();
        // Without a token, a toast reports the failure, the button stays visible and no request
        // reaches the server.
        assertEquals("下载异常，请退出重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download).getVisibility());
        assertEquals(0, server.received.size());
    }

    @Test
    public void anotherDownloadsProgressAndFailureLeaveThePageAlone() {
        Intent intent = new Intent("com.meituan.waimai.mrn.im.file_preview");
        // This model has no URL, path or token, so nothing ties the page to the "other" download.
        intent.putExtra("extra_file_model_key", "{\"extra_file_name_key\":\"menu\",\"extra_file_format_key\":\"text/plain\"}");
        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        String other = System.getProperty("xm.http.host") + "/files/other";
        activity.onProgress(other, "other", 50);
        activity.onFailure(other, "other", -1, "failed");
        ShadowLooper.idleMainLooper();
        // The progress bar stays at 0 and the activity does not finish, because callbacks for a
        // URL the page is not showing are ignored.
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.pb_download)).getProgress());
        assertFalse(activity.isFinishing());
    }
}
