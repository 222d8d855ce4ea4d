/*
 * Runs two tests of the media pickers. The first uses a connected chat: it taps the second and
 * third options of the send panel and catches the two intents started for a result. It checks that
 * the first intent resolves to the media picker page, then feeds both results back. The picked
 * image must reach the fake customer as one message with its local uri and format. The picked file
 * must reach the customer as another message carrying the url from a stubbed upload. The second
 * test builds the picker with a limit of one and checks the grid's selected count and the mask of
 * a cell checked past the limit.
 */
package com.sankuai.xm.integration.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.store.biz.daxiang.ChatFragmentTest;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.integration.mediapicker.picchooser.MediaGridFragment;
import com.sankuai.xm.integration.mediapicker.picchooser.MediaGridItem;
import com.sankuai.xm.integration.mediapicker.picchooser.MediaPickActivity;
import com.sankuai.xm.imui.session.SessionOrientationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat's photo plugin opens the IM SDK's media picker (its own page, found by the picker's
 * action); the image picked there goes to the customer as an image message, and the file that the
 * file plugin picks as a file message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MediaPickTest {

    @Test
    public void thePhotoAndFilePluginsPicksGoToTheCustomer() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = ChatFragmentTest.connectStore(service);
        DaXiangBundleTest.Peer customer = new DaXiangBundleTest.Peer();
        SessionOrientationActivity page = DaXiangBundleTest.openChat(
                ChatFragmentTest.receive(service, storeUid, customer, "customer", (short) 1001, 1, "a photo please"));

        ViewGroup options = page.findViewById(R.id.xm_sdk_send_panel_options);
        // With storage allowed the photo plugin opens its picker at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Option 1 is the photo plugin and option 2 the file plugin; each click is followed at
        // once by taking the intent it started, so the two are not confused.
        options.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        options.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pickFile = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickFile.intent.getAction());

        Application app = RuntimeEnvironment.getApplication();
        // The photo intent is matched by its action, so resolving it through the package manager
        // shows it lands on the picker page.
        assertEquals(MediaPickActivity.class.getName(),
                app.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.name);
        // The picker is started with a copy of the captured intent, because the original is still
        // needed to return the result below.
        MediaPickActivity picker = Robolectric.buildActivity(MediaPickActivity.class, new Intent(pick.intent)).setup().get();
        assertEquals("图片和视频", ((TextView) picker.findViewById(R.id.xm_sdk_title_bar_title)).getText().toString());

        // An eight-byte file in the cache directory; its size matches the size 8 in the stubbed
        // upload answer.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        Intent picked = new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Collections.singletonList(Uri.fromFile(photo))));
        // The captured intent matches the result to its request, and the picked uri travels as a
        // one-element list under EXTRA_STREAM.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();
        PIMSendMsg delivered = new PIMSendMsg();
        delivered.unmarshall(customer.next());
        // The message type number and the JSON keys url and format are what the customer's link
        // receives for the picked image.
        assertEquals(4, delivered.msgType);
        JSONObject image = new JSONObject(new String(delivered.content, StandardCharsets.UTF_8));
        assertEquals(Uri.fromFile(photo).toString(), image.getString("url"));
        assertEquals("png", image.getString("format"));

        // the picked file goes up to the IM server's file service first, then to the customer with its address there
        try (ImHttpServer files = new ImHttpServer()) {
            // The url sits under the configured HTTP host; the stubbed answer returns it with
            // rescode 0 along with the id, name and size.
            String url = System.getProperty("xm.http.host") + "/files/photo.png";
            files.answer("{\"rescode\":0,\"data\":{\"id\":\"f-1\",\"url\":\"" + url + "\",\"name\":\"photo.png\",\"size\":8}}");
            shadowOf(page).receiveResult(pickFile.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // The upload finishes off the main thread, so the main looper is idled thirty times
            // with 100 ms sleeps, about three seconds in all, before the next packet is read.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            delivered.unmarshall(customer.next());
            // A second packet from the same link is unpacked into the same object, now as the file
            // message.
            assertEquals(8, delivered.msgType);
            JSONObject file = new JSONObject(new String(delivered.content, StandardCharsets.UTF_8));
            assertEquals("photo.png", file.getString("name"));
            assertEquals(url, file.getString("url"));
        }
    }

    /** The count shows again when an image is checked anew; one past the limit of 1 is unchecked and unmasked. */
    @Test
    @Config(application = Application.class)
    public void theGridCountsAReCheckedImageAndUnmasksOneOverTheLimit() {
        // Storage permission is granted before the picker page is built, as in the chat test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaPickActivity picker = Robolectric.buildActivity(MediaPickActivity.class, new Intent().putExtra("limit", 1)).setup().get();
        MediaGridFragment grid = (MediaGridFragment) picker.getSupportFragmentManager().findFragmentById(R.id.content);
        MediaGridItem first = new MediaGridItem(), second = new MediaGridItem();
        first.uri = Uri.parse("file:///sdcard/a.png");
        second.uri = Uri.parse("file:///sdcard/b.png");
        // Two items are fed straight to the grid, so no media query is needed.
        grid.onItemsLoaded(Arrays.asList(first, second));
        GridView cells = grid.getView().findViewById(R.id.gridview);
        CompoundButton box = cells.getAdapter().getView(0, null, cells).findViewById(R.id.select);
        // Check, uncheck and check again on the same box: the count must show again, reading 1,
        // after the second check.
        box.setChecked(true);
        box.setChecked(false);
        box.setChecked(true);
        TextView count = grid.getView().findViewById(R.id.selected_num);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());

        // With the limit of 1 already used, checking the second cell leaves its black mask GONE.
        View cell = cells.getAdapter().getView(1, null, cells);
        ((CompoundButton) cell.findViewById(R.id.select)).setChecked(true);
        assertEquals(View.GONE, cell.findViewById(R.id.view_black).getVisibility());
    }
}
