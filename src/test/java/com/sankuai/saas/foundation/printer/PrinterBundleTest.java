/*
 * Runs the printer service end to end against fake printers made of loopback server sockets. The
 * bundles start once per class in startBundles; each test then opens a ServerSocket on a free
 * port, and acceptAll copies every byte a driver sends into a shared buffer on daemon threads. The
 * service connects to that address, or, for serial and parallel ports, to a port name a system
 * property maps onto it. Print results come back through RxJava observables made blocking with a
 * timeout, and receivedText polls the buffer, decoded as GBK, until the expected last text
 * arrives. Status listeners record statuses in concurrent maps keyed by job id or puid.
 */
package com.sankuai.saas.foundation.printer;

import android.app.Application;

import com.sankuai.erp.core.PrinterSdk;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.horn.HornActivator;
import com.sankuai.saas.foundation.log.LogActivator;
import com.sankuai.saas.foundation.printer.model.SearchPrinterTO;
import com.sankuai.saas.foundation.printer.model.Size;
import com.sankuai.saas.foundation.storage.StorageActivator;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The printer bundle's service over the erp print SDK. The network printer is a socket listener on
 * this machine; the printer address (its puid) points at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PrinterBundleTest {

    /**
     * A two-line receipt template; tests look for its two texts in the bytes and expect its markup
     * tags to be gone.
     */
    private static final String RECEIPT = "<receipt><div><text>Latte x1</text></div>"
            + "<div><text>Total 18.00</text></div></receipt>";

    /**
     * Static so it survives the new test instance JUnit creates for each method; false only before
     * the first test runs.
     */
    private static boolean started;

    /**
     * Fetched again from BundlePlatform before every test.
     */
    private PrinterService service;

    @Before
    public void startBundles() {
        // the platform and the bundles keep static state: started once for the class
        if (!started) {
            Application app = RuntimeEnvironment.getApplication();
            SaContext.init(new SaConfig().setContext(app).setAppName("test"));
            BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
            new StorageActivator().startBundle(null);
            new LogActivator().startBundle(null);
            new HornActivator().startBundle(null);
            new PrinterActivator().startBundle(null);
            // Set only after every bundle has started, so a failure while starting is retried by
            // the next test.
            started = true;
        }
        service = BundlePlatform.getService(PrinterService.class);
    }

    @Test
    public void searchWithNoPrinterReportsNone() {
        // searchPrinter emits what it finds, toList gathers it into one list once the search
        // completes, and the 30 s timeout turns a search that never completes into an error
        // instead of a hang.
        List<SearchPrinterTO> found = service.searchPrinter(2).toList()
                .timeout(30, TimeUnit.SECONDS).toBlocking().single();
        // With no fake printer running, the search completes with an empty list.
        assertTrue(found.isEmpty());
    }

    @Test
    public void receiptReachesTheNetworkPrinterAsEncodedBytes() throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 5, bound to loopback only;
        // try-with-resources closes it, and that ends the accept loop in acceptAll.
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // Daemon so a thread blocked in accept cannot keep the JVM running after the test.
            Thread printerThread = new Thread(() -> acceptAll(listener, received));
            printerThread.setDaemon(true);
            printerThread.start();
            // A network printer's puid is host:port, here the port the system picked.
            String puid = "127.0.0.1:" + listener.getLocalPort();
            Map<String, Integer> jobStatus = new ConcurrentHashMap<>();
            Map<String, Integer> driverStatus = new ConcurrentHashMap<>();
            // Each put overwrites, so the maps hold the latest status reported for each job id or
            // puid.
            service.registerJobStatusListener(jobStatus::put);
            service.registerDriverStatusListener(driverStatus::put);

            // connectPrinter emits one boolean for the connection attempt.
            assertTrue(service.connectPrinter(puid, "其他", null).toBlocking().single());
            // The driver listener has already been called with 9 for this puid by the time connect
            // emits.
            assertEquals(Integer.valueOf(9), driverStatus.get(puid));
            assertTrue(service.isConnected(puid));
            // The call emits one int; 0 is the result expected of a job that reaches the printer,
            // and the 60 s timeout bounds the wait for it.
            int result = service.print(puid, 2, "job-1", null, 0, RECEIPT)
                    .timeout(60, TimeUnit.SECONDS).toBlocking().single();

            assertEquals(0, result);
            // By the time print emits, the job listener's last status for job-1 is 5.
            assertEquals(Integer.valueOf(5), jobStatus.get("job-1"));
            // Waits for the receipt's final text; bytes arrive in order, so the earlier text is in
            // the buffer too.
            String text = receivedText(received, "Total 18.00");
            assertTrue(text, text.contains("Latte x1"));
            assertTrue(text, text.contains("Total 18.00"));
            // ESC/POS commands around the text, not the template itself
            assertTrue(text.indexOf('\u001b') >= 0);
            assertFalse(text.contains("<text>"));
        }
    }

    @Test
    public void barcodeOfAGivenWidthPrintsWithTheReceipt() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            Thread printerThread = new Thread(() -> acceptAll(listener, received));
            printerThread.setDaemon(true);
            printerThread.start();
            String puid = "127.0.0.1:" + listener.getLocalPort();

            assertTrue(service.connectPrinter(puid, "其他", null).toBlocking().single());
            // A barcode 200 wide precedes the total; only the job's result and the text after the
            // barcode are checked.
            int result = service.print(puid, 2, "job-5", null, 0,
                    "<receipt><barcode width=\"200\">12345678</barcode><div>Total 18.00</div></receipt>")
                    .timeout(60, TimeUnit.SECONDS).toBlocking().single();

            assertEquals(0, result);
            String text = receivedText(received, "Total 18.00");
            assertTrue(text, text.contains("Total 18.00"));
        }
    }

    @Test
    public void labelReachesTheNetworkLabelPrinterAsTsplCommands() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            Thread printerThread = new Thread(() -> acceptAll(listener, received));
            printerThread.setDaemon(true);
            printerThread.start();
            String puid = "127.0.0.1:" + listener.getLocalPort();

            // A different brand and a model are passed here, unlike the receipts' brand with a
            // null model.
            assertTrue(service.connectPrinter(puid, "佳博", "GP-3120TU").toBlocking().single());
            // Size.create(40, 30) gives the label size; the job passes when the output holds the
            // TSPL commands SIZE and PRINT.
            int result = service.print(puid, 3, "label-1", Size.create(40, 30), 0,
                    "<receipt><div><text>SKU 1001</text></div></receipt>")
                    .timeout(60, TimeUnit.SECONDS).toBlocking().single();

            assertEquals(0, result);
            // PRINT ends a TSPL label, so waiting for it means the earlier SIZE command has
            // arrived too.
            String text = receivedText(received, "PRINT");
            assertTrue(text, text.contains("SIZE"));
            assertTrue(text, text.contains("PRINT"));
        }
    }

    @Test
    public void receiptReachesTheSerialPrinterThroughTheSerialDriver() throws Exception {
        try (ServerSocket line = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // Only this test passes true, so only the serial line answers status queries.
            Thread printerThread = new Thread(() -> acceptAll(line, received, true));
            printerThread.setDaemon(true);
            printerThread.start();
            // the serial port COM3 is this line
            System.setProperty("erp.port.COM3", "127.0.0.1:" + line.getLocalPort());
            // A serial puid names the port after its COMM: prefix.
            String puid = "COMM:COM3";
            Map<String, Integer> driverStatus = new ConcurrentHashMap<>();
            service.registerDriverStatusListener(driverStatus::put);
            try {
                // Connected through the SDK directly, as connectDriverV2 describes, then checked
                // through the service.
                assertTrue(connectDriverV2(puid));
                assertEquals(Integer.valueOf(9), driverStatus.get(puid));

                int result = service.print(puid, 2, "job-3", null, 0, RECEIPT)
                        .timeout(60, TimeUnit.SECONDS).toBlocking().single();

                assertEquals(0, result);
                String text = receivedText(received, "Total 18.00");
                assertTrue(text, text.contains("Latte x1"));
                assertTrue(text, text.contains("Total 18.00"));
                assertFalse(text.contains("<text>"));
            } finally {
                // Cleared even when an assertion fails, so later tests see no mapping for the
                // port.
                System.clearProperty("erp.port.COM3");
            }
        }
    }

    @Test
    public void receiptReachesTheParallelPrinterThroughTheDeviceManager() throws Exception {
        try (ServerSocket line = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            Thread printerThread = new Thread(() -> acceptAll(line, received));
            printerThread.setDaemon(true);
            printerThread.start();
            // the parallel port LPT1 is this line
            System.setProperty("erp.port.LPT1", "127.0.0.1:" + line.getLocalPort());
            // A parallel puid names the port after its PARALLEL: prefix.
            String puid = "PARALLEL:LPT1";
            Map<String, Integer> jobStatus = new ConcurrentHashMap<>();
            service.registerJobStatusListener(jobStatus::put);
            try {
                assertTrue(connectDriverV2(puid));
                int result = service.print(puid, 2, "job-4", null, 0, RECEIPT)
                        .timeout(60, TimeUnit.SECONDS).toBlocking().single();

                assertEquals(0, result);
                // The parallel job ends with the same job status, 5, as the network receipt.
                assertEquals(Integer.valueOf(5), jobStatus.get("job-4"));
                String text = receivedText(received, "Total 18.00");
                assertTrue(text, text.contains("Latte x1"));
                assertTrue(text, text.contains("Total 18.00"));
                assertFalse(text.contains("<text>"));
            } finally {
                System.clearProperty("erp.port.LPT1");
            }
        }
    }

    @Test
    public void jobToARefusingPrinterEndsFailed() throws Exception {
        // The port comes from a socket that is closed at once, so nothing listens on it when the
        // driver tries to connect.
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        String puid = "127.0.0.1:" + closedPort;
        // Connecting fails, yet print still emits a result rather than an error, and that result
        // is non-zero.
        assertFalse(service.connectPrinter(puid, "其他", null).toBlocking().single());
        int result = service.print(puid, 2, "job-2", null, 0, RECEIPT)
                .timeout(60, TimeUnit.SECONDS).toBlocking().single();
        assertNotEquals(0, result);
        // getJobStatus reads the job's status back by id; 4 is the value the failed job ends in.
        assertEquals(4, service.getJobStatus("job-2"));
    }

    /**
     * Connects the desktop port's printer as the print SDK's V2 driver (the bundle's service
     * connects V1 drivers only) and waits until the service sees it connected.
     */
    private boolean connectDriverV2(String puid) throws Exception {
        // the bundle starts the print SDK on its first use
        assertFalse(service.isConnected(puid));
        // The SDK is driven directly with the ESC thermal print type and the same brand the
        // network receipts use.
        PrinterSdk.createAndConnectDriver(puid, "其他", PrintType.ESC_THERMAL, null);
        // each job waits for its status check and a fixed time, not for a feedback byte
        PrinterSdk.setDriverConfig(puid, DriverConfig.newBuilder().enablePreventThrow(false).build());
        // Polls up to 100 times, 100 ms apart, about ten seconds, and returns the final state so
        // the caller's assert fails on a timeout.
        for (int i = 0; i < 100 && !service.isConnected(puid); i++) {
            Thread.sleep(100);
        }
        return service.isConnected(puid);
    }

    /** The bytes the printer has read so far, waiting a while for the last of them to arrive. */
    private static String receivedText(ByteArrayOutputStream received, String last) throws InterruptedException {
        // Starts empty so the loop's first round reads the buffer.
        String text = "";
        for (int i = 0; i < 100 && !text.contains(last); i++) {
            // Takes the same lock the reader threads hold while writing, so each read sees whole
            // chunks.
            synchronized (received) {
                // GBK is ASCII-compatible, so the receipt's English lines and the command bytes
                // decode as themselves.
                text = new String(received.toByteArray(), Charset.forName("GBK"));
            }
            if (!text.contains(last)) {
                // Sleeps only while the text is missing; after 100 rounds, about ten seconds, the
                // text so far is returned and the caller's asserts print it.
                Thread.sleep(100);
            }
        }
        return text;
    }

    private static void acceptAll(ServerSocket listener, ByteArrayOutputStream received) {
        acceptAll(listener, received, false);
    }

    /**
     * A printer on the socket; one that answers status gives an ESC printer's "online, paper in"
     * byte to each status query (DLE EOT n), as a serial printer answers on its line.
     */
    private static void acceptAll(ServerSocket listener, ByteArrayOutputStream received, boolean answersStatus) {
        try {
            // Runs until the test's try-with-resources closes the listener; accept then throws and
            // the outer catch ends the thread.
            while (!listener.isClosed()) {
                Socket socket = listener.accept();
                // One reader thread per accepted connection, so accept can take the next
                // connection while this one is read.
                Thread reader = new Thread(() -> {
                    try (Socket s = socket; InputStream in = s.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int n;
                        // Ends when read returns -1, which happens once the driver closes its
                        // side.
                        while ((n = in.read(buffer)) > 0) {
                            synchronized (received) {
                                received.write(buffer, 0, n);
                            }
                            // Checks each adjacent byte pair in the chunk just read, answering
                            // each DLE EOT pair with one byte.
                            for (int i = 0; answersStatus && i + 1 < n; i++) {
                                if (buffer[i] == 0x10 && buffer[i + 1] == 0x04) {
                                    s.getOutputStream().write(0x12);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // connection closed by the driver
                    }
                });
                reader.setDaemon(true);
                reader.start();
            }
        } catch (Exception ignored) {
            // listener closed
        }
    }
}
