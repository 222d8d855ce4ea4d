/*
 * Probes hosts handed in through the shared SearchReliableListener on TCP port 9101 with a
 * discovery packet, and reports the printers that answer to every registered
 * OnPrinterSearchListener. onSearchPrint stores the incoming record in findPrinters under its host
 * and queues a probe on a four-thread pool that is built on demand. The worker sends the packet,
 * reads a 16-byte header plus a JSON body, and parseSearchPrint merges that body into a copy of
 * the stored record. searchTasks counts probes that are accepted but not yet finished, so isIdle
 * is true only when each increment has been matched by a decrement. Listeners must be registered
 * before records arrive, because probes are dropped while none are registered.
 */
package com.sankuai.erp.core.reliablePortScanner;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.OnPrinterSearchListener;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.SearchPrintTO;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.SocketFactory;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.peripheral.util.SafeRunnable;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：端口扫描获取高可用设备信息
 */
public class PortScanService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PortScanService.class.getSimpleName());

    /**
     * Created on the first probe and created again whenever CommonUtils reports it inactive, such
     * as after unregisterListener shuts it down.
     */
    private static ThreadPoolExecutor mPortScanningExecutor;

    /**
     * 连接超时时间
     */
    private static final int CONNECT_TIMEOUT = 3 * 1000;

    /**
     * 读取超时时间
     */
    private static final int READ_TIMEOUT = 3 * 1000;

    /**
     * 等待间隔时间
     */
    private static final int WAITTIME = 1000 / 20;

    /**
     * Built once when the class loads, so the timestamp inside it is the load time, and every
     * probe sends the same bytes.
     */
    private static final byte[] discoveryPacket = ReliableInstructionSet.buildDiscoveryPacket();

    /**
     * 搜索任务统计
     */
    private static final AtomicInteger searchTasks = new AtomicInteger(0);

    /**
     * 端口扫描监听
     */
    private static final CopyOnWriteArraySet<OnPrinterSearchListener> printerListeners = new CopyOnWriteArraySet<>();

    /**
     * 发现的设备
     */
    private static final ConcurrentHashMap<String, SearchPrintTO> findPrinters = new ConcurrentHashMap<>();

    /**
     * The single instance handed out by getReliableListener; each callback starts one probe of the
     * record's host.
     */
    private static final SearchReliableListener printSearchListener = new SearchReliableListener() {
        @Override
        public void onSearchPrint(SearchPrintTO searchPrint) {
            // Counted before probing so isIdle reports busy while the probe is queued or running;
            // probePrinter decrements it on the no-listener return, on rejection or in the worker's
            // finally block; unregisterListener releases queued probes that it drops.
            searchTasks.getAndIncrement();
            // The host parsed from the puid is the key, so a later record for the same host
            // overwrites the earlier one before its probe reads it.
            String searchkey = PuidUtils.parseHost(searchPrint.getPuid(), "");
            findPrinters.put(searchkey, searchPrint);
            startSearch(searchkey);
        }
    };

    /**
     * Only forwards to probePrinter; callers must have incremented searchTasks first, because
     * probePrinter leads to exactly one decrement per call.
     */
    static void startSearch(String searchkey) {
        probePrinter(searchkey);
    }

    /**
     * 注册打印机搜索监听
     */
    public static void registerListener(OnPrinterSearchListener listener) {
        // A set, so registering the same listener twice keeps one entry, and it is notified once
        // per printer.
        printerListeners.add(listener);
    }

    /**
     * 解注打印机搜索监听
     */
    public static void unregisterListener(OnPrinterSearchListener listener) {
        // Removing the last listener shuts down the pool, interrupts running probes and releases
        // the count of dropped queued probes; the next probe builds a new pool.
        printerListeners.remove(listener);
        // shutdownNow returns the queued probes it removed; they never reach the worker's finally
        // block, so their count is subtracted here.
        if (printerListeners.isEmpty() && CommonUtils.isThreadPoolActive(mPortScanningExecutor)) {
            searchTasks.addAndGet(-mPortScanningExecutor.shutdownNow().size());
        }
    }

    /**
     * True when no probe is queued or running and no callback is between its increment and its
     * probe.
     */
    public static boolean isIdle() {
        return searchTasks.get() == 0;
    }

    public static SearchReliableListener getReliableListener() {
        return printSearchListener;
    }

    private static void probePrinter(final String searchkey) {
        // No one would receive the result, so the probe is skipped and the caller's increment is
        // undone.
        if (printerListeners.isEmpty()) {
            LOGGER.warn("searchReliablePrinter -> 未注册端口扫描服务");
            searchTasks.getAndDecrement();
            return;
        }
        // Covers both the first use and a pool left stopped by unregisterListener.
        if (!CommonUtils.isThreadPoolActive(mPortScanningExecutor)) {
            // Four threads and a 20-slot queue: when four probes run and twenty wait, the 25th
            // goes to the rejection handler. Core threads time out after 60 idle seconds, so no
            // threads are kept between scans.
            mPortScanningExecutor =
                new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(20),
                    new CustomThreadFactory("mPortScanningExecutor"), new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            // A rejected probe never runs, so its count is released here instead
                            // of in the worker's finally block.
                            searchTasks.getAndDecrement();
                            LOGGER.warn("searchReliablePrinter -> probe rejected");
                        }
                    });
            mPortScanningExecutor.allowCoreThreadTimeOut(true);
        }
        // Socket is created by the worker and always closed by it in finally.
        mPortScanningExecutor.execute(new SafeRunnable() {
            @Override
            protected void doWork() {
                final Socket reliablePortSearch = SocketFactory.createSocket();
                try {
                    InetSocketAddress socketAddress = new InetSocketAddress(searchkey, 9101);
                    // When nothing accepts on the port within three seconds, this throws
                    // ConnectException or SocketTimeoutException, which the first catch logs as a
                    // device that is not a match.
                    reliablePortSearch.connect(socketAddress, CONNECT_TIMEOUT);
                    if (reliablePortSearch.isConnected()) {
                        OutputStream out = reliablePortSearch.getOutputStream();
                        InputStream inputStream = reliablePortSearch.getInputStream();
                        out.write(discoveryPacket, 0, discoveryPacket.length);
                        out.flush();
                        // One buffer holds the 16-byte header and the JSON body, so a body can be
                        // at most 1008 bytes.
                        byte[] bytes = new byte[1024];
                        int len = inputStream.read(bytes);
                        if (len > 0) {
                            // The body length sits in header bytes 8 to 11.
                            int jsonLength = ReliableInstructionSet.readLength(bytes);
                            int minJSONLength = 16;
                            // Rejects a negative length or one that would not fit after the
                            // header; with the 1024-byte buffer the limit is 1008.
                            if (!isValidJsonLength(jsonLength, bytes.length - minJSONLength)) {
                                LOGGER.error("{} -> searchPrinter invalid json length {}", searchkey, jsonLength);
                                return;
                            }
                            long startTime = TimeUtils.nowMillis();
                            // Keeps reading until header and body are in; for a body length of 200
                            // the loop runs while fewer than 216 bytes have arrived.
                            while (len - minJSONLength < jsonLength) {
                                // port scan read waits at most 3 seconds
                                if (TimeUtils.nowMillis() - startTime > READ_TIMEOUT) {
                                    LOGGER.error("Port scan read json timed out!");
                                    break;
                                }

                                // Asks only for the bytes still missing: with 100 of 216 read, it
                                // requests 116 starting at offset 100.
                                int count = inputStream.read(bytes, len, jsonLength - len + minJSONLength);
                                // End of stream ends the loop early.
                                if (count < 0) {
                                    break;
                                }
                                len += count;
                                // The length is read again from the buffer after each read and
                                // checked against the same limit.
                                jsonLength = ReliableInstructionSet.readLength(bytes);
                                if (!isValidJsonLength(jsonLength, bytes.length - minJSONLength)) {
                                    LOGGER.error("{} -> searchPrinter invalid json length {}", searchkey,
                                        jsonLength);
                                    return;
                                }
                                // Pauses 50 ms between reads.
                                CommonUtils.quietSleep(WAITTIME);
                            }
                            // Copies the body that follows the 16-byte header; new String decodes
                            // it with the platform default charset.
                            byte[] data = new byte[jsonLength];
                            System.arraycopy(bytes, minJSONLength, data, 0, jsonLength);
                            JSONObject jsonObject = new JSONObject(new String(data));
                            LOGGER.debug("searchReliablePrinter -> ReliablePrinter InfoJson -> {}", jsonObject.toString());
                            // Returns null unless MT is custom; a missing key makes org.json throw
                            // JSONException, which the general catch logs.
                            SearchPrintTO mSearchPrint = parseSearchPrint(jsonObject, searchkey);
                            // Listeners are checked again because unregisterListener may have
                            // emptied the set while the probe ran.
                            if (null != mSearchPrint && !printerListeners.isEmpty()) {
                                for (OnPrinterSearchListener mListener : printerListeners) {
                                    mListener.onSearch(mSearchPrint);
                                }
                                LOGGER.info("searchReliablePrinter -> 端口扫描 发现打印机 -> {}, time = {},",
                                    mSearchPrint.toString(), TimeUtils.nowMillis());
                            }
                        }
                    }
                } catch (ConnectException | SocketTimeoutException e) {
                    LOGGER.error("checkSocketConnect - > {}: 非高可用打印机,无法连接9101端口,Error Msg: {}", searchkey,
                        e.getMessage());
                } catch (Exception e) {
                    LOGGER.error("{} -> searchPrinter {}", searchkey, e);
                } finally {
                    // Runs on every outcome, including the early returns on bad lengths, so the
                    // socket closes and the count drops once per executed probe.
                    CloseableUtil.closeQuietly(reliablePortSearch);
                    searchTasks.getAndDecrement();
                }
            }
        });
    }

    /**
     * Both bounds are inclusive, so a body length of zero passes.
     */
    private static boolean isValidJsonLength(int jsonLength, int maxLength) {
        return jsonLength >= 0 && jsonLength <= maxLength;
    }

    /**
     * Starts from a copy of the record stored for this host, so findPrinters itself is left
     * unchanged, then overlays puid, brand, model and type from the reply.
     */
    private static SearchPrintTO parseSearchPrint(JSONObject jsonObject, String searchkey) throws JSONException {
        String mt = jsonObject.getString("MT");
        if (StringUtil.equalsNullSafe(mt, "custom")) {
            SearchPrintTO searchPrint = (findPrinters.get(searchkey) != null)
                ? SearchPrintTO.copy(findPrinters.get(searchkey)) : new SearchPrintTO();
            String puidSn = jsonObject.getString("sn");
            if (!StringUtil.isEmpty(searchkey) && !StringUtil.isEmpty(puidSn)) {
                // The puid is rebuilt from the host and the reported serial only when both are
                // non-empty.
                searchPrint.setPuid(PuidUtils.buildPuidFromParts(searchkey, puidSn));
            }
            searchPrint.setBrand(jsonObject.getString("brand"));
            searchPrint.setModel(jsonObject.getString("model"));
            // A MAC already known from the stored record wins over the reported one.
            if (StringUtil.isEmpty(searchPrint.getMac())) {
                searchPrint.setMac(jsonObject.getString("mac"));
            }
            searchPrint.setType(DriverType.PRIVATE_PROTO.getType());
            searchPrint.setDriverType(DriverType.PRIVATE_PROTO);//高可用打印机
            return searchPrint;
        } else {
            LOGGER.error("解析高可用打印机信息出错");
            return null;
        }
    }

    /**
     * Frames a request as a 16-byte header followed by a JSON body, and reads the length field
     * back from a reply.
     */
    private static class ReliableInstructionSet {

        private static final int PROTOCOL_VERSION = 2;

        /**
         * 发现打印机
         */
        private static final int PROTOCOL_CMD = 2;

        private static final int MAGIC = 0x17161918;

        /**
         * Header layout: bytes 0 to 3 a fixed marker, 4 to 7 cmd, 8 to 11 length, 12 to 15 the
         * CRC32 of the first length bytes of msg, each field low byte first; msg follows from
         * offset 16.
         */
        private static byte[] buildPacket(int cmd, byte[] msg, int length) {
            byte[] bytes = new byte[16 + length];
            // These four bytes are MAGIC written low byte first.
            bytes[0] = 0x18;
            bytes[1] = 0x19;
            bytes[2] = 0x16;
            bytes[3] = 0x17;
            bytes[4] = (byte) (cmd & 0x000000FF);
            bytes[5] = (byte) ((cmd & 0x0000FF00) >> 8);
            bytes[6] = (byte) ((cmd & 0x00FF0000) >> 16);
            bytes[7] = (byte) ((cmd & 0xFF000000) >> 24);
            bytes[8] = (byte) (length & 0x000000FF);
            bytes[9] = (byte) ((length & 0x0000FF00) >> 8);
            bytes[10] = (byte) ((length & 0x00FF0000) >> 16);
            bytes[11] = (byte) ((length & 0xFF000000) >> 24);
            CRC32 mCRC32 = new CRC32();
            mCRC32.update(msg, 0, length);
            bytes[12] = (byte) (mCRC32.getValue() & 0x000000FF);
            bytes[13] = (byte) ((mCRC32.getValue() & 0x0000FF00) >> 8);
            bytes[14] = (byte) ((mCRC32.getValue() & 0x00FF0000) >> 16);
            bytes[15] = (byte) ((mCRC32.getValue() & 0xFF000000) >> 24);
            System.arraycopy(msg, 0, bytes, 16, length);
            return bytes;
        }

        private static byte[] buildDiscoveryPacket() {
            JSONObject body = new JSONObject();
            try {
                body.put("cmd", PROTOCOL_CMD);
                // Seconds since the epoch, as an int.
                int timer = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
                timer += 28800;// 兼容打印机时间戳按照时区+8计算规则
                body.put("timestamp", timer);
            } catch (JSONException e) {
                LOGGER.warn("ReliableInstructionSet -> {}", e);
            }
            // The body is encoded with the platform default charset, and that byte count goes into
            // the length field and sizes the packet.
            return buildPacket(PROTOCOL_CMD, body.toString().getBytes(), body.toString().getBytes().length);
        }

        private static int readLength(byte[] buffer) {
            // Reverses the length encoding in buildPacket, masking each byte to stop sign
            // extension; for example 0xC8, 0, 0, 0 gives 200.
            return (buffer[8] & 0xff) | (buffer[9] & 0xff) << 8 | (buffer[10] & 0xff) << 16 | (buffer[11] & 0xff) << 24;
        }
    }

}
