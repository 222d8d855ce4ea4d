/*
 * Each test runs against a new ImHttpServer that records every request and replies with the body
 * set through answer. Before that, setUp starts IMClient, sets a connected Wi-Fi network in the
 * ConnectivityManager shadow, announces it and logs in until the client is connected. Results of
 * sends and downloads are collected as strings in events, and each step waits on that list through
 * Await.await. fileMessage writes a new temp file and addresses it to chat 42 with category 1 and
 * channel 1001. The server is closed after every test.
 */
package com.sankuai.xm.file.transfer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.file.util.Encoder;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.listener.ListenerManager;
import com.sankuai.xm.imui.session.view.FileMsgView;
import com.sankuai.xm.imui.session.listener.IMsgSendStateListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.sankuai.xm.im.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file message's file goes up to the IM server's file API before the message is sent
 * (CommonUploadTask, or IMPartFileUploadTask in parts when larger than one), and comes down again
 * through IMClient's downloads (CommonDownloadTask); a tap on its row opens it (the app's preview
 * page, the kit's second page); an image goes to the image endpoint first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransferTest {

    private ImHttpServer server;
    /**
     * Callbacks add entries from the client's threads while await conditions read the list on the
     * test thread, hence a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ImHttpServer();
        Context context = RuntimeEnvironment.getApplication();
        IMClient.getInstance().init(context, (short) 4);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow does not broadcast when its network changes, so the change is announced here.
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        IMClient.getInstance().loginByPassport("store", "token");
        // Every test begins with a connected client, since a send without a connection is refused.
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private FileMessage fileMessage(String text) throws Exception {
        // A new temp file for each call keeps the tests' contents apart. Its random name differs
        // from the name the message carries.
        File file = File.createTempFile("menu", ".txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        FileMessage message = new FileMessage();
        message.setPath(file.getAbsolutePath());
        message.setFileName("menu.txt");
        message.setChatId(42);
        message.setCategory(1);
        message.setChannel((short) 1001);
        return message;
    }

    private IMClient.SendMessageCallback callback() {
        return new IMClient.SendMessageCallback() {
            @Override
            public void onSuccess(IMMessage message) {
                // This url comes from the upload's answer, so its presence shows the upload
                // finished before the send.
                events.add("sent " + ((FileMessage) message).getFileUrl());
            }

            @Override
            public void onFailure(IMMessage message, int code) {
                // Refused uploads report the client's code 11015 here, not the server's rescode.
                events.add("failed " + code);
            }
        };
    }

    @Test
    public void aFileMessagesFileGoesUpBeforeItIsSentAndComesDownAgain() throws Exception {
        String url = System.getProperty("xm.http.host") + "/files/menu.txt";
        // The answer gives both an id and a url. The url becomes the message's file url, and the
        // id f-9 later forms the preview's download url.
        server.answer("{\"rescode\":0,\"data\":{\"id\":\"f-9\",\"url\":\"" + url + "\",\"name\":\"menu.txt\",\"size\":9}}");
        FileMessage message = fileMessage("soup, tea");
        message.setFileType("txt");
        // SEND_OK only means the message was accepted. It goes out after the upload, so the
        // callback's event is awaited.
        assertEquals(IMClient.SEND_OK, IMClient.getInstance().sendMessage(message, false, callback()));
        await(() -> events.contains("sent " + url));
        ImHttpServer.Received upload = server.received.get(0);
        assertEquals("/xs/file/v1", upload.path);
        // The file's bytes travel as the raw request body.
        assertEquals("soup, tea", upload.body);
        // The name header comes from setFileName, not from the temp file's own name.
        assertEquals("menu.txt", upload.header("name"));

        // A tap on its row opens the app's preview page, which finds the file where it lies, or its
        // download by its id.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        FileMsgView.openFile(chat, message);
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.meituan.waimai.mrn.im.file_preview", preview.getAction());
        JSONObject model = new JSONObject(preview.getStringExtra("extra_file_model_key"));
        assertEquals(message.getPath(), model.getString("extra_file_path_key"));
        // The preview's url is the upload endpoint plus the answer's id, f-9, not the url the
        // answer returned.
        assertEquals(System.getProperty("xm.http.host") + "/xs/file/v1/f-9", model.getString("extra_file_url_key"));
        // A txt file maps to text/plain.
        assertEquals("text/plain", model.getString("extra_file_format_key"));

        // The download is the next request, and it receives the file's bytes as its body.
        server.answer("soup, tea");
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "down/menu.txt");
        // The listener is registered before the download starts, so its progress and success
        // reports are not missed.
        IMClient.getInstance().registerDownloadListener(new DownloadOperationListener() {
            @Override
            public void onProgress(String url, String localPath, int percent) {
                events.add("progress " + percent);
            }

            @Override
            public void onSuccess(String url, String localPath) {
                events.add("downloaded");
            }

            @Override
            public void onStatusChanged(String url, String localPath, int status) {
            }

            @Override
            public void onFailure(String url, String localPath, int code, String message) {
                events.add("download failed " + code);
            }
        });
        // The test never creates the down folder, so the download must create it to write dest.
        IMClient.getInstance().addMessageDownload(message, url, dest.getAbsolutePath(), 8);
        await(() -> events.contains("downloaded"));
        // At least one progress report reached 100.
        assertTrue(events.contains("progress 100"));
        assertEquals("soup, tea", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        // The cache file the download wrote into is gone once the file is in place.
        File[] cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "xm_file/.cache").listFiles();
        // A missing cache folder counts as empty, because listFiles returns null for it.
        assertEquals(0, cache == null ? 0 : cache.length);
    }

    @Test
    public void aRefusedUploadFailsTheMessageAndItIsNotSent() throws Exception {
        // A non-zero rescode refuses the upload. The message fails with the client's code 11015,
        // not with 403.
        server.answer("{\"rescode\":403,\"message\":\"no space\"}");
        FileMessage message = fileMessage("soup");
        IMClient.getInstance().sendMessage(message, false, callback());
        await(() -> events.contains("failed 11015"));
        assertFalse(events.toString().contains("sent"));
        // The message is stored anyway, and its status is awaited because it may be written after
        // the failure callback.
        await(() -> IMClient.getInstance().getMessagesSync(com.sankuai.xm.im.session.SessionId.fromMessage(message), 10)
                .get(0).getMsgStatus() == IMClient.STATUS_SEND_FAILED);
    }

    @Test
    public void anImageSentThroughTheKitGoesToTheImageEndpointFirst() throws Exception {
        String url = System.getProperty("xm.http.host") + "/files/dish.jpg";
        // An image's answer carries only a url and a name. The url is reported back as the image
        // url.
        server.answer("{\"rescode\":0,\"data\":{\"url\":\"" + url + "\",\"name\":\"dish.jpg\"}}");
        File jpg = File.createTempFile("dish", ".jpg");
        Files.write(jpg.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        ImageMessage image = new ImageMessage();
        image.setPath(jpg.getAbsolutePath());
        image.setChatId(42);
        image.setPeerUid(42);
        image.setCategory(1);
        image.setChannel((short) 1001);
        List<String> urls = new CopyOnWriteArrayList<>();
        // The listener is keyed by the session's key string, which is the same session the kit's
        // send below uses.
        ListenerManager.getInstance().registerMsgSendStateListener(SessionId.fromMessage(image).toKeyString(), new IMsgSendStateListener() {
            @Override
            public void onProgress(MediaMessage message, double progress, double total) {
            }

            @Override
            public void onSuccess(IMMessage message) {
                urls.add(((ImageMessage) message).getImageUrl());
            }

            @Override
            public void onStatusChanged(IMMessage message, int status) {
            }

            @Override
            public void onFailure(IMMessage message, int errCode) {
                urls.add("failed " + errCode);
            }
        });

        // The kit returns 0 when it accepts the message, and the result arrives later through the
        // listener.
        assertEquals(0, IMUIManager.getInstance().sendMessage(SessionId.fromMessage(image), image, false));

        await(() -> urls.contains(url));
        ImHttpServer.Received upload = server.received.get(0);
        // Images go to this endpoint instead of the file API used for file messages.
        assertEquals("/pan/ul/7/apps/open/image/create.json", upload.path);
        assertEquals(jpg.getName(), upload.param("fileName"));
        assertEquals(Encoder.fileMD5(jpg.getAbsolutePath(), new AtomicBoolean(false)), upload.param("md5"));
        assertEquals("1001", upload.param("channelId"));
        assertNull("no company (-1) leaves the field out", upload.param("companyId"));
        assertEquals("jpeg", upload.body);
    }

    @Test
    public void aFileLargerThanOnePartGoesUpInPartsAndTheLastAnswerGivesItsUrl() throws Exception {
        String url = System.getProperty("xm.http.host") + "/files/menu.pdf";
        // This one answer serves both part requests, and the url from the last part's answer
        // becomes the message's file url.
        server.answer("{\"rescode\":0,\"data\":{\"url\":\"" + url + "\"}}");
        // 4 MiB plus 3 bytes is 4,194,307 bytes. It splits into one full part of 4,194,304 bytes
        // and a second part of 3 bytes.
        byte[] content = new byte[4 * 1024 * 1024 + 3];
        Arrays.fill(content, (byte) 'a');
        // The last byte differs, so the second part's body "aaz" shows exactly where the split
        // fell.
        content[content.length - 1] = 'z';
        FileMessage message = fileMessage("");
        Files.write(new File(message.getPath()).toPath(), content);
        message.setFileName("menu.pdf");

        IMClient.getInstance().sendMessage(message, false, callback());

        await(() -> events.contains("sent " + url));
        // Exactly two requests were made, one per part, with no extra call before or after them.
        assertEquals(2, server.received.size());
        ImHttpServer.Received last = server.received.get(1);
        assertEquals("/pan/ul/7/im/multi/file/create.json", last.path);
        // The second of two parts is numbered 1, so numbering starts at 0.
        assertEquals("1", last.param("partNumber"));
        assertEquals("2", last.param("partCount"));
        // The offset counts the bytes before this part: 4 * 1024 * 1024 = 4,194,304.
        assertEquals(String.valueOf(4 * 1024 * 1024), last.param("offset"));
        assertEquals("menu.pdf", last.param("fileName"));
        assertEquals("aaz", last.body);
        assertEquals(4 * 1024 * 1024, server.received.get(0).body.length());
    }

    @Test
    public void aRefusedPartEndsTheUploadAndFailsTheMessage() throws Exception {
        server.answer("{\"rescode\":500,\"message\":\"busy\"}");
        FileMessage message = fileMessage("");
        // 4 MiB plus 1 byte needs two parts. The zeroed content doesn't matter here.
        Files.write(new File(message.getPath()).toPath(), new byte[4 * 1024 * 1024 + 1]);

        IMClient.getInstance().sendMessage(message, false, callback());

        // When the first part is refused, the message fails with the same code as a refused single
        // upload.
        await(() -> events.contains("failed 11015"));
        assertEquals("the second part is not sent", 1, server.received.size());
    }
}
