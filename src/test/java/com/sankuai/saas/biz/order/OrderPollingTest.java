package com.sankuai.saas.biz.order;

import android.app.Application;

import com.dianping.base.push.pushservice.Push;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.titans.utils.StorageUtil;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.foundation.printer.PrinterService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.scsx.common.SignInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.startApp;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order polling as the app runs it: an order placed at the store is sent to the device at its poll
 * (through the push service), printed on the store's network printer (a socket listener here) and,
 * with the acks switched on, acked both ways, so the backend holds nothing more to send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class OrderPollingTest {

    @Test
    public void aPolledOrderIsPrintedAndAcked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no hardware service app on this device, as in the start
        shadowOf(app).declareActionUnbindable("com.sankuai.hardware.mthardwareservice.HARDWARE_MANAGER");
        startApp();
        BundlePlatform.getService(TrantorAccountService.class)
                .saveStoreInfo(com.alibaba.fastjson.JSON.parseObject("{\"poiId\":\"7\",\"tenantId\":\"3\"}"));
        WeaklyConfigService config = BundlePlatform.getService(WeaklyConfigService.class);
        // the acks' switches: the web page's two, the config server's and the page's single-store flag
        StorageUtil.putSharedValue(app, "enable_order_audio_push_ack_key", "true", 1);
        StorageUtil.putSharedValue(app, "enable_order_print_push_ack_key", "true", 1);
        config.putBoolean("horn_empower_native_config", "useServerAllStore", true);
        config.putString("async-storage-polly-fill", "IS_ALL_STORE", "0");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()); SignInServer backend = new SignInServer()) {
            new Thread(() -> listen(printer, printed)).start();
            config.putString("print", "printer_type", "net");
            String puid = "127.0.0.1:" + printer.getLocalPort();
            config.putString("print", "printer_puid", puid);
            // connected, as the printer page connects it
            assertTrue(BundlePlatform.getService(PrinterService.class).connectPrinter(puid, "其他", null).toBlocking().single());
            NVGlobal.debugTunnelAddress(backend.host(), backend.port());
            backend.pushTo(message -> Push.receiveMessage(app, message));
            // push starts a while after the app (its init task's delay)
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            await(Push::isStarted);
            String id = backend.placeOrder("7", new JSONObject("{\"userId\":\"2001\",\"order\":{\"orderPlatform\":\"蔬果派\"},"
                    + "\"user\":{\"name\":\"张三\"},\"goods\":{\"totalQuantity\":\"1\",\"skus\":[]},\"cost\":{\"paidAmount\":\"6.00\"}}"));
            BundlePlatform.getService(OrderService.class).startOrderPolling(true, false);
            await(() -> text(printed).contains("订单号") && text(printed).contains(id));
            await(() -> backend.ordersToSend("7") == 0);
        } finally {
            NVGlobal.debugTunnelAddress(null, 0);
        }
    }

    private static String text(ByteArrayOutputStream printed) {
        synchronized (printed) {
            return new String(printed.toByteArray(), Charset.forName("GBK"));
        }
    }

    /** Takes each connection to the printer, in its own thread, and keeps what it is sent. */
    private static void listen(ServerSocket printer, ByteArrayOutputStream printed) {
        try {
            while (true) {
                Socket job = printer.accept();
                new Thread(() -> {
                    try (InputStream in = job.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                            synchronized (printed) {
                                printed.write(buffer, 0, n);
                            }
                        }
                    } catch (java.io.IOException closed) {
                        // the printer's connection ended
                    }
                }).start();
            }
        } catch (java.io.IOException closed) {
            // the test is over
        }
    }
}
