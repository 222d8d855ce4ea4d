/*
 * Decodes printer info packets. Each packet has a 5-byte header ('#', '#', 6 and a little-endian
 * 16-bit length) followed by that many bytes of JSON, which Gson turns into PrinterInfoBean.
 * readPacketLength must be called first so that the stream is left at the JSON body for
 * readPrinterInfo. parseDriverHardWareInfo runs both readers over an in-memory packet and maps the
 * bean, with the caller's puid, to DriverHardWareInfo.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.nsd.PrinterInfoBean;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MtPrinterInfoParserUtil {
    /**
     * 最大读取包大小
     */
    public static final int maxInfoLength = 500;
    /**
     * 头部固定固定的长度
     */
    public static final int headerLength = 64;

    private static final Logger logger = LoggerFactory.getLogger("MtPrinterInfoParserUtil");

    /**
     * A null bean gives null. The driver type is derived from the puid, not from the packet.
     */
    private static DriverHardWareInfo toDriverHardWareInfo(PrinterInfoBean infoBean, String puid) {
        if (infoBean == null) {
            return null;
        }

        DriverHardWareInfo hardWareInfo = new DriverHardWareInfo();
        hardWareInfo.setBrandName(infoBean.getBrand());
        hardWareInfo.setModelId(infoBean.getModel());
        hardWareInfo.setManufacture(infoBean.getManufacture());
        hardWareInfo.setModelVersion(infoBean.getFwversion());
        hardWareInfo.setVersion(infoBean.getVersion());
        hardWareInfo.setPuid(puid);
        hardWareInfo.setDriverType(PuidUtils.detectDriverType(puid));

        return hardWareInfo;
    }

    /**
     * 读取打印机信息
     *
     * @param is             数据流
     * @param infoByteLength =数组中的实际数据==打印机输出的信息结构内容
     * @return 打印机信息
     * @throws IOException IOException
     */
    public static PrinterInfoBean readPrinterInfo(InputStream is, int infoByteLength) throws IOException {
        byte[] buff = new byte[maxInfoLength + 36];
        int curLength = 0;
        ByteArrayOutputStream responsePacket = new ByteArrayOutputStream();
        // Stops at EOF, returning what was gathered so far, or once infoByteLength bytes are
        // collected. A length of 0 or less, such as -1 from a bad header, still consumes one read
        // and then breaks with nothing collected, giving null.
        while (true) {
            int length = is.read(buff);

            if (length != -1) {
                if (curLength < infoByteLength) {
                    // Trims the last chunk so bytes past the declared length are dropped. Example:
                    // length 600, first read 536, second read 100; the second is cut to 64, making
                    // 600, and the loop breaks.
                    if (curLength + length > infoByteLength) {
                        length = infoByteLength - curLength;
                        //直接取指定的数据..
                    }
                    // Bytes are collected here and decoded once, with the platform default charset,
                    // after the loop.
                    responsePacket.write(buff, 0, length);
                    Arrays.fill(buff, (byte) 0);
                    curLength += length;
                    if (curLength == infoByteLength) {
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        String jsonString = responsePacket.toString();
        logger.debug("queryPrintInfo->信息为:jsonString={}", jsonString);
        // An empty body gives null rather than an empty bean.
        return StringUtil.isEmpty(jsonString) ? null : GsonUtil.fromJson(jsonString, PrinterInfoBean.class);
    }

    public static DriverHardWareInfo parseDriverHardWareInfo(String puid, byte[] packetData) {
        InputStream inputStream = null;
        try {
            // Null or empty input returns null. Any exception is logged and also gives null.
            if (packetData == null || packetData.length <= 0) {
                return null;
            }
            inputStream = new ByteArrayInputStream(packetData);
            // A bad header gives -1, which readPrinterInfo turns into a null bean and this method
            // into null.
            int packetLen = MtPrinterInfoParserUtil.readPacketLength(inputStream);
            PrinterInfoBean infoBean = MtPrinterInfoParserUtil.readPrinterInfo(inputStream, packetLen);
            return toDriverHardWareInfo(infoBean, puid);
        } catch (Exception e) {
            logger.error("queryDriverHardWareInfo() ->", e);
        } finally {
            CloseableUtil.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 返回打印机包的长度
     */
    public static int readPacketLength(InputStream is) throws IOException {
        // 包头为 '#'、'#'、6，后跟长度的低字节和高字节
        int principal = 5;
        byte[] buff = new byte[principal];
        int readlen = is.read(buff, 0, principal);
        // A short read counts as a bad header even if more bytes would arrive later.
        if (readlen != principal) {
            return -1;
        }
        if (buff[0] != '#' || buff[1] != '#' || buff[2] != 6) {
            return -1;
        }
        // The masks stop sign extension, keeping the result within 0 to 65535. Bytes 0x2C, 0x01
        // give 44 | 1 << 8 = 300, and a low byte 0xC8 counts as 200, not -56.
        return buff[3] & 0xFF | (buff[4] & 0xFF) << 8;
    }
}
