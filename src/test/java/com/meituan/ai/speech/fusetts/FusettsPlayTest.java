package com.meituan.ai.speech.fusetts;

import android.app.Application;
import android.os.Looper;

import com.meituan.ai.speech.fusetts.callback.TTSEvent;
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig;
import com.meituan.ai.speech.fusetts.constant.NetConstants;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.horn.HornActivator;
import com.sankuai.saas.foundation.log.LogActivator;
import com.sankuai.saas.foundation.storage.StorageActivator;
import com.sankuai.saas.foundation.tts.TTSBundleActivator;
import com.sankuai.saas.foundation.tts.TTSService;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.service.IBundleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TTS bundle's service speaks through the online speech SDK: after the bundle's init task has
 * set the SDK up, a text goes to the speech server (here a loopback stand-in that answers PCM audio)
 * and the audio it streams back is played through the SDK's audio track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FusettsPlayTest {

    private ServerSocket speechServer;
    private final Map<String, String> asked = new ConcurrentHashMap<>();
    private final byte[] pcm = new byte[16000];
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };
    private String baseUrl;
    /** The app's context and bundles start once in a process, as at the app's start. */
    private static boolean started;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i * 7);
        }
        // A plain socket server: the SDK looks for the header name exactly as "Content-Type",
        // which the JDK's HTTP server would send as "Content-type".
        speechServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            while (!speechServer.isClosed()) {
                try (Socket socket = speechServer.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String target = in.readLine().split(" ")[1];
                    while (!in.readLine().isEmpty()) {
                        // request headers
                    }
                    for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                        String[] kv = pair.split("=", 2);
                        asked.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/pcm\r\nContent-Length: " + pcm.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(pcm);
                    out.flush();
                } catch (IOException | RuntimeException e) {
                    // closed at tear-down, or a malformed request
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
        baseUrl = NetConstants.baseUrl;
        NetConstants.baseUrl = "http://" + speechServer.getInetAddress().getHostAddress()
                + ":" + speechServer.getLocalPort();
        ShadowAudioTrack.addAudioDataListener(listener);

        if (!started) {
            started = true;
            Application app = RuntimeEnvironment.getApplication();
            SaContext.init(new SaConfig().setContext(app).setAppName("test"));
            BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
            new StorageActivator().startBundle(null);
            new LogActivator().startBundle(null);
            new HornActivator().startBundle(null);
            new TTSBundleActivator().startBundle(null);
        }
        // As the app's start does: the bundle's init task builds the player and inits the SDK,
        // whose embedded engine is absent here, so only online synthesis is left.
        SaContext.setUuid("0000000000000000test");
        ((IBundleService) BundlePlatform.getService(TTSService.class)).initIfNeedAndWait();
    }

    @After
    public void tearDown() throws IOException {
        ShadowAudioTrack.removeAudioDataListener(listener);
        NetConstants.baseUrl = baseUrl;
        speechServer.close();
    }

    @Test
    public void playTextSynthesizesOnlineAndPlaysTheAudio() {
        TTSService service = BundlePlatform.getService(TTSService.class);
        assertEquals(1, (int) service.playText("您有新的订单", null).toBlocking().first());

        waitFor(() -> {
            synchronized (played) {
                return played.size() >= pcm.length;
            }
        });
        assertEquals("您有新的订单", asked.get("text"));
        assertEquals("xiaoyu", asked.get("voice_name"));
        assertEquals("16000", asked.get("sample_rate"));
        byte[] audio;
        synchronized (played) {
            audio = played.toByteArray();
        }
        byte[] head = new byte[pcm.length];
        System.arraycopy(audio, 0, head, 0, pcm.length);
        assertArrayEquals(pcm, head);
    }

    /**
     * A request the SDK refuses fails at once (313 with the check's code) and reaches no server:
     * no auth keys, a text over 600 characters, an unsupported sample rate, a volume out of 0..100.
     */
    @Test
    public void startRefusesBadRequestsWithTheirCodes() {
        assertEquals(605101, refusal("您有新的订单", config("", 16000, 50)));
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 601; i++) {
            longText.append("单");
        }
        assertEquals(605104, refusal(longText.toString(), config("key", 16000, 50)));
        assertEquals(605106, refusal("您有新的订单", config("key", 22050, 50)));
        assertEquals(605106, refusal("您有新的订单", config("key", 16000, 101)));
        assertTrue(asked.isEmpty());
    }

    private static TTSSynthesisConfig config(String appKey, int sampleRate, int volume) {
        TTSSynthesisConfig config = new TTSSynthesisConfig();
        config.setAppKey(appKey);
        config.setSecretKey("secret");
        config.setSynthMode("1");
        config.setSampleRate(sampleRate);
        config.setVolume(volume);
        return config;
    }

    private static int refusal(String text, TTSSynthesisConfig config) {
        List<TTSEvent> events = new ArrayList<>();
        TTSManager.Companion.getInstance().stop();
        TTSManager.Companion.getInstance().start(text, config, events::add);
        TTSEvent last = events.get(events.size() - 1);
        assertEquals(313, last.getCode());
        return last.getValue();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
