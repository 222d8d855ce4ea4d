/*
 * Checks the portrait upload handler end to end against a local HTTP server started by the
 * services test's helper. Each call attaches the handler with an action, and the handler then
 * starts activities for results: first the photo picker, then the crop page on the picked URI. The
 * test answers both through onActivityResult and writes the crop output itself. Successes and
 * failures both reach the page through the callback collected in results. The upload's answer
 * arrives only after the network call, so the test polls the main looper for it.
 */
package com.meituan.passport.jsbridge.uploadportrait;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.meituan.passport.service.PassportServicesTest;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sun.net.httpserver.HttpServer;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page's meituan.uploadPortrait call, found in the ServiceLoader table as the web
 * container finds it: a picked photo is cropped square, and the cropped picture goes to the
 * sign-in server as the signed-in user's portrait before the page hears back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowDeviceFilesDir.class)
public class UploadPortraitJSHandlerTest {

    /**
     * Shared with the server: answers maps request paths to bodies, while paths and forms record
     * what each request carried.
     */
    private final Map<String, String> answers = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> forms = new ArrayList<>();
    private final List<JSONObject> results = new ArrayList<>();
    private HttpServer server;
    private Activity activity;
    private BaseJsHandler handler;

    @Before
    public void setUp() throws Exception {
        server = PassportServicesTest.startServer(answers, paths, forms);
        // Sign-in requests then go to the local server's port.
        PassportConfig.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // With storage mounted and these permissions granted up front, the first activity started
        // after selectPhoto is the picker, as pickAndOpenCrop asserts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA);
        User user = new User();
        user.id = 8;
        user.token = "token-8";
        // The signed-in token is what the upload form must carry.
        UserCenter.getInstance(activity).loginSuccess(user, 200);
        // One handler serves every call in a test, so a failure case and the next pick go through
        // the same instance.
        handler = ServiceLoader.loadServices(BaseJsHandler.class, "meituan.uploadPortrait").get(0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each call attaches a fresh host, with the action in the bean's arguments. Each callback
     * result is appended to results.
     */
    private void call(String action) throws Exception {
        BaseJsHandler.JsBean bean = new BaseJsHandler.JsBean();
        bean.argsJson = new JSONObject().put("action", action);
        handler.attach(new JsHost() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public String getUrl() {
                return "https://example.com/account";
            }
        }, bean, (callbackId, result) -> results.add(result));
        handler.exec();
    }

    /** The picker the handler opened is answered with picture; the crop page it opens next is returned. */
    private ShadowActivity.IntentForResult pickAndOpenCrop() throws Exception {
        call("selectPhoto");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image's content URI must come back as the crop intent's data.
        handler.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.intent.getData());
        return crop;
    }

    /** The crop page writes its square picture where it was told to. */
    private static void writeCropOutput(ShadowActivity.IntentForResult crop) throws Exception {
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // getPath takes the output URI as naming a local file.
        File file = new File(output.getPath());
        // A 360 by 360 bitmap at JPEG quality 90 gives the upload a square, non-empty file.
        Bitmap cropped = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void waitForResult() throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper every 20 ms so posted callbacks run,
        // then requires exactly one result.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, results.size());
    }

    @Test
    public void pickedPhotoIsCroppedAndUploadedAsThePortrait() throws Exception {
        answers.put("/user/avatar", "{\"data\":{\"avatarurl\":\"https://img.example/8.jpg\"}}");
        ShadowActivity.IntentForResult crop = pickAndOpenCrop();
        writeCropOutput(crop);

        // The crop result Intent is empty, so the handler must take the picture from the file it
        // named in EXTRA_OUTPUT.
        handler.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        waitForResult();

        assertEquals("success", results.get(0).getString("status"));
        assertEquals("/user/avatar", paths.get(0));
        assertEquals("token-8", forms.get(0).get("token"));
        // The avatar field must be present; its contents are not checked.
        assertNotNull(forms.get(0).get("avatar"));
    }

    @Test
    public void failuresReachThePageWithTheirCodes() throws Exception {
        // an action the page may not ask for
        call("recordVideo");
        // Each result is removed once checked, so the later waitForResult counts only the upload's
        // answer.
        assertEquals(-2, results.remove(0).getInt("errorCode"));

        // the crop page came back without writing its picture
        ShadowActivity.IntentForResult crop = pickAndOpenCrop();
        handler.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        // This is checked without waiting: with no picture written, the error comes back before
        // any request is made.
        assertEquals(-53, results.remove(0).getInt("errorCode"));

        // the sign-in server refused the upload
        answers.put("/user/avatar", "{\"error\":{\"code\":401,\"message\":\"token expired\"}}");
        crop = pickAndOpenCrop();
        writeCropOutput(crop);
        handler.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        waitForResult();
        assertEquals(-8, results.get(0).getInt("errorCode"));
        // The refusal came from the server, so the request must have reached the avatar path.
        assertTrue(paths.contains("/user/avatar"));
    }
}
