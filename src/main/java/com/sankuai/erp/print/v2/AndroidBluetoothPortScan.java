/*
 * Probes paired Bluetooth printers on a background pool to learn whether they answer a status
 * query and what kind of printer each one is. The reliable listener records each reported device
 * by MAC in foundPrinters and calls startSearch. That queues a task which opens an RFCOMM socket,
 * drains stale input, sends a status query, reads one reply and hands the resulting SearchPrintTO
 * to every registered listener. runningScans counts each scan from the listener callback until its
 * task ends, is rejected or is cancelled, and isIdle reads that count. Listeners must be
 * registered before devices are reported, since a scan with no listener is dropped.
 */
package com.sankuai.erp.print.v2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.OnPrinterSearchListener;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.SearchCenter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.PrinterConst;
import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.parser.instruction.MTLPCTsplInstructionSet;
import com.sankuai.erp.core.reliablePortScanner.SearchReliableListener;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothProxy;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 蓝牙端口扫描：连接已配对的蓝牙打印机并查询打印机信息
 */
public class AndroidBluetoothPortScan {

    /**
     * Read timeout in milliseconds, set on the socket's underlying LocalSocket before the status
     * query is sent, so the single reply read cannot wait indefinitely.
     */
    private static final int socketTimeout = 3000;

    private static final Logger logger = LoggerFactory.getLogger("AndroidBluetoothPortScan");
    /**
     * Scans started but not yet finished, read by isIdle; removeListener also subtracts the tasks
     * it cancels from the queue.
     */
    private static final AtomicInteger runningScans = new AtomicInteger(0);
    /**
     * Copy-on-write so notifyListeners can iterate while listeners are added or removed from other
     * threads; adding the same listener twice keeps one entry.
     */
    private static final CopyOnWriteArraySet<OnPrinterSearchListener> listeners = new CopyOnWriteArraySet<OnPrinterSearchListener>();
    /**
     * Last SearchPrintTO reported per MAC; a later report for the same MAC replaces the earlier
     * one.
     */
    private static final ConcurrentHashMap<String, SearchPrintTO> foundPrinters = new ConcurrentHashMap<String, SearchPrintTO>();
    /**
     * Shared scan pool, created lazily in searchReliablePrinter and created again whenever
     * CommonUtils.isThreadPoolActive reports it inactive, for example after removeListener has
     * shut it down.
     */
    private static ThreadPoolExecutor executor;

    /**
     * Entry point handed out by getReliableListener: each callback counts a new scan, stores the
     * device and starts probing it by MAC.
     */
    private static final SearchReliableListener reliableListener = new SearchReliableListener() {
        @Override
        public void onSearchPrint(SearchPrintTO printTO) {
            // Each scan adds one here. It is removed once: on the early return in
            // searchReliablePrinter, when the task is rejected or dropped, or in the task's finally
            // block. isIdle depends on this pairing.
            runningScans.getAndIncrement();
            String mac = printTO.getMac();
            foundPrinters.put(mac, printTO);
            startSearch(mac);
        }
    };

    /**
     * Close socket
     *
     * @param socket socket
     */
    public synchronized static void cleanClose2(final BluetoothSocket socket) {
        // A null socket has nothing to close, so the 500 ms pause is skipped as well.
        if (null == socket) {
            return;
        }
        try {
            // Because the method is synchronized on the class, the close plus the 500 ms pause
            // also spaces out closes coming from the four scan threads.
            socket.close();
            CommonUtils.quietSleep(500L);
        } catch (Exception e) {
            // Close failures are logged and swallowed so the caller's finally block still closes
            // the streams and decrements the scan counter.
            logger.errorWithCause("cleanClose() close socket", e);
        }
    }

    /**
     * Reads the socket's private mPfd field by reflection, closes that descriptor directly, then
     * clears the field. If the field cannot be read, the error is logged and nothing is closed. An
     * IOException from closing the descriptor propagates to the caller.
     */
    private static void closeFileDescriptor(BluetoothSocket bluetoothSocket) throws IOException {
        ParcelFileDescriptor localPfd = null;
        Field pfdField = null;
        try {
            pfdField = bluetoothSocket.getClass().getDeclaredField("mPfd");
            pfdField.setAccessible(true);
            localPfd = (ParcelFileDescriptor) pfdField.get(bluetoothSocket);
        } catch (Exception e) {
            logger.errorWithCause("closeFD() -> Exception getting mPfd in cleanCloseFix(): ", e);
        }
        if (null != localPfd) {
            localPfd.close();
            try {
                // With the field cleared, a second call finds null and skips the close.
                pfdField.set(bluetoothSocket, null);
            } catch (Exception e) {
                logger.errorWithCause("closeFD() -> Exception setting mPfd = null in closeFD", e);
            }
        }
    }

    /**
     * @param _bluetoothSocket bluetoothSocket
     * @return LocalSocket
     */
    private static LocalSocket getLocalSocket(BluetoothSocket _bluetoothSocket)
            throws NoSuchFieldException, IllegalAccessException {
        // Reflection on the private mSocket field; if the socket class has no such field,
        // NoSuchFieldException reaches doRun's generic catch and the scan ends with a log entry.
        Field mSocketField = _bluetoothSocket.getClass().getDeclaredField("mSocket");
        mSocketField.setAccessible(true);
        LocalSocket localSocket = (LocalSocket) mSocketField.get(_bluetoothSocket);
        return localSocket;
    }

    /**
     * Nothing is delivered for a null result or when no listener is registered. A listener that
     * throws stops delivery to the remaining listeners, and the exception lands in the scan task's
     * generic catch.
     */
    private static void notifyListeners(final SearchPrintTO printTO) {
        if (printTO != null && !listeners.isEmpty()) {
            for (OnPrinterSearchListener listener : listeners) {
                listener.onSearch(printTO);
                logger.info("searchReliablePrinter -> 端口扫描 发现打印机 -> {}, time = {},", printTO.toString(),
                        TimeUtils.nowMillis());
            }
        }
    }

    private static void searchReliablePrinter(final String mac) {
        // With no listener nobody can receive a result, so the scan is dropped here and its count
        // undone, because no task will run to decrement it.
        if (listeners.isEmpty()) {
            logger.warn("searchReliablePrinter -> 未注册端口扫描服务");
            runningScans.getAndDecrement();
            return;
        }

        if (!CommonUtils.isThreadPoolActive(executor)) {
            // 初始化线程池
            int corePoolSize = 4;
            int maximumPoolSize = corePoolSize;
            long keepAliveTime = 60L;
            TimeUnit unit = TimeUnit.SECONDS;
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(20);
            ThreadFactory threadFactory = new CustomThreadFactory("mPortScanningExecutor");
            executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                    threadFactory);
            executor.allowCoreThreadTimeOut(true);
        }

        try {
        executor.execute(new SafeRunnable() {

            @Override
            protected void doRun() {
                BluetoothSocket s = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    // A null device ends the task without any work; the finally block still
                    // releases the scan count.
                    BluetoothDevice device = AndroidBluetoothService.getRemoteDevice(mac);
                    // 发现设备
                    if (device != null) {
                        // 蓝牙连接信息
                        SearchPrintTO printTO = new SearchPrintTO();
                        StringUtil.isEmpty(device.getName());

                        // Defaults describe a generic, disconnected Bluetooth printer that is not
                        // a label printer; only a recognised reply below overrides brand, model,
                        // label flag and width.
                        printTO.setStatus(DriverStatus.DISCONNECT.getCode());
                        printTO.setName(device.getName());
                        printTO.setMac(mac);
                        printTO.setPuid(PuidUtils.buildBluetoothPuid(mac));
                        printTO.setType(DriverType.BLUETOOTH.type);
                        printTO.setDriverType(DriverType.BLUETOOTH);
                        printTO.setBrand(DriverBrand.OTHER.getBrand());
                        printTO.setModel("");
                        printTO.setLabelPrinter(false);
                        printTO.setWidth(SearchCenter.getPaperWidth(printTO.getType(), printTO.getBrand(),
                                printTO.isLabelPrinter()));
                        printTO.setBond(AndroidBluetoothProxy.isDeviceBonded(mac));
                        //判断是否已经配对
                        if (AndroidBluetoothProxy.isDeviceBonded(mac)) {
                            s = device.createInsecureRfcommSocketToServiceRecord(PrinterConst.BLUETOOTH_UUID_COM);
                        } else {
                            logger.warn("打印机未配对，不查询打印机信息，本次扫描结束！");
                            return;
                        }

                        // connect blocks until connected or throws IOException, which is logged by
                        // the first catch and ends the scan.
                        s.connect();
                        LocalSocket localSocket = getLocalSocket(s);
                        // 发送一个请求
                        out = s.getOutputStream();
                        in = s.getInputStream();
                        // 清空缓存内容
                        int available = in.available();
                        // Bytes already waiting are discarded so the read below returns the reply
                        // to this query and not leftover data.
                        if (available > 0) {
                            byte[] array = new byte[available];
                            in.read(array);
                        }
                        localSocket.setSoTimeout(socketTimeout);
                        out.write(new MTLPCTsplInstructionSet().getStatusQueryBytes());
                        out.flush();
                        // The 500 ms pause gives the printer time to answer before a single read,
                        // which takes whatever has arrived, up to 1024 bytes.
                        CommonUtils.quietSleep(500L);

                        byte[] buffer = new byte[1024];
                        int length = readSafely(in, buffer);
                        // Fewer than 5 bytes cannot contain the length field at offsets 3 and 4,
                        // so -1 marks the reply as unusable.
                        int dataLength = length >= 5 ? parseLength(buffer) : -1;
                        // The declared payload must fit within the bytes actually read, or the
                        // copy below would run past the received data.
                        if (length > 0 && dataLength >= 0 && dataLength <= length) {
                            logger.debug("端口扫描：mac:{},查询到打印机信息为：{}", mac, Arrays.toString(buffer));
                            // 解析
                            byte[] dataByte = new byte[dataLength];
                            // The payload is taken as the last dataLength bytes read: for 50 bytes
                            // read and a length of 42, buffer[8..49] is copied. It is decoded with
                            // the platform default charset and parsed as JSON; invalid JSON or a
                            // missing MT key throws into the generic catch, so listeners are not
                            // notified.
                            System.arraycopy(buffer, length - dataByte.length, dataByte, 0, dataByte.length);
                            String data = new String(dataByte);
                            JSONObject jsonObject = new JSONObject(data);
                            String prti = jsonObject.getString("MT");
                            // Only this exact MT value turns the result into a label printer and
                            // recomputes the paper width; any other value keeps the defaults but
                            // is still reported.
                            if (StringUtil.equalsNullSafe(prti, "MTPRT_LPC1")) {
                                printTO.setBrand(DriverBrand.MTPRT.getBrand());
                                printTO.setModel("MTPRT-LP2_LABLE");
                                printTO.setLabelPrinter(true);
                                printTO.setWidth(SearchCenter.getPaperWidth(printTO.getType(), printTO.getBrand(),
                                        printTO.isLabelPrinter()));
                            }
                            notifyListeners(printTO);
                        } else {
                            logger.debug("端口扫描：mac:{},没有查询到打印机信息！本次扫描结束！", mac);
                        }
                    }
                } catch (IOException e) {
                    logger.error("checkSocketConnect - > {}: 非高可用打印机,获取蓝牙信息失败,Error Msg: {}", mac, e.getMessage());
                } catch (Exception e) {
                    logger.error("{} -> searchPrinter {}", mac, e);
                } finally {
                    // The socket is closed before its streams, and the scan count is decremented
                    // once whatever the outcome.
                    if (s != null) {
                        cleanClose2(s);
                    }
                    CloseableUtil.closeQuietly(out);
                    CloseableUtil.closeQuietly(in);
                    runningScans.getAndDecrement();
                }
            }
        });
        } catch (RejectedExecutionException e) {
            logger.warn("searchReliablePrinter -> {} 扫描任务被拒绝", mac);
            runningScans.getAndDecrement();
        }
    }

    public static void removeListener(OnPrinterSearchListener listener) {
        listeners.remove(listener);
        if (CommonUtils.isThreadPoolActive(executor)) {
            // shutdownNow interrupts running scans and returns the queued ones that will never
            // run; their count is subtracted here, while running tasks still decrement in their
            // own finally blocks. Removing any single listener therefore stops every scan in
            // progress.
            runningScans.addAndGet(-executor.shutdownNow().size());
        }
    }

    static void startSearch(final String mac) {
        searchReliablePrinter(mac);
    }

    /**
     * Reads bytes[3] as the low byte and bytes[4] as the high byte of an unsigned 16-bit value
     * from 0 to 65535: 0x10 and 0x01 give 0x0110, which is 272. The caller makes sure at least 5
     * bytes were read.
     */
    private static int parseLength(byte[] bytes) {
        int length = 0;
        int byte1 = bytes[3] & 0xFF;
        int byte2 = bytes[4] & 0xFF;
        length = (byte2 << 8) | byte1;
        return length;
    }

    public static SearchReliableListener getReliableListener() {
        return reliableListener;
    }

    public static boolean isIdle() {
        // True once every counted scan has finished, been rejected, been dropped for lack of
        // listeners or been cancelled by removeListener.
        return runningScans.get() == 0;
    }

    /**
     * Reads data from the remote system without throwing.
     *
     * @param read stream to read from
     * @param data buffer for the bytes read
     * @return number of bytes read, or 0 if reading failed
     */
    private static int readSafely(InputStream read, byte[] data) {
        try {
            // read returns -1 at end of stream, and a socket read timeout arrives as an
            // IOException and becomes 0. The caller's length > 0 check rejects both.
            return read.read(data);
        } catch (IOException e) {
            return 0;
        }
    }

    public static void addListener(OnPrinterSearchListener listener) {
        // Scans reported before any listener is added are dropped by searchReliablePrinter.
        listeners.add(listener);
    }
}
