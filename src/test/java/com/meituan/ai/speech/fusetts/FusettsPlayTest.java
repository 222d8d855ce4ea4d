package com.meituan.ai.speech.fusetts;

import android.app.Application;
import android.os.Looper;

import com.meituan.ai.speech.fusetts.callback.TTSEvent;
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig;
import com.meituan.ai.speech.fusetts.constant.NetConstants;
import com.meituan.ai.speech.fusetts.net.SpeechServer;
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

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TTS bundle's service speaks through the online speech SDK: after the bundle's init task has
 * set the SDK up, a text goes to the speech server (the start's stand-in, SpeechServer, which answers
 * a tone for each character) and the audio it streams back is played through the SDK's audio track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FusettsPlayTest {

    private SpeechServer speechServer;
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
        speechServer = new SpeechServer();
        baseUrl = NetConstants.baseUrl;
        NetConstants.baseUrl = speechServer.url();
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

        // the speech server's tone: 200 ms a character, 16-bit PCM at 16000 Hz
        int length = 6 * 16000 / 5 * 2;
        waitFor(() -> {
            synchronized (played) {
                return played.size() >= length;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        synchronized (played) {
            assertEquals(length, played.size());
        }
    }

    /** Header names may come in any letter case (HTTP/2 sends them in lower case): the audio still plays. */
    @Test
    public void playTextPlaysAudioWhateverTheHeaderNameCase() throws IOException {
        byte[] tone = new byte[16000 / 5 * 2];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("content-type", "audio/pcm");
            exchange.sendResponseHeaders(200, tone.length);
            exchange.getResponseBody().write(tone);
            exchange.close();
        });
        server.start();
        NetConstants.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            TTSManager.Companion.getInstance().stop();
            TTSManager.Companion.getInstance().start("单", config("key", 16000, 50), event -> { });
            waitFor(() -> {
                synchronized (played) {
                    return played.size() >= tone.length;
                }
            });
        } finally {
            server.stop(0);
        }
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
        assertEquals(0, played.size());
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
