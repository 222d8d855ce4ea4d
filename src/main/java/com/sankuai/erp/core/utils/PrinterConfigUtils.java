/*
 * Talks to network printers over raw TCP on port 9100, either to move a printer to a new IP
 * address or to read its identification fields. changePrinterIp checks the new address with
 * isNewIpUnusable and maps the brand key to a PRINTER_BRAND_ENUM constant, whose callback builds
 * the brand's byte command. sendIpCommand then connects to the old address and writes those bytes
 * without reading any reply. queryPrinterIdentification keeps one connection open and sends six
 * query commands in a fixed order, reading one reply after each through queryIdentificationField.
 * Sockets and streams are closed in finally blocks, and socket errors are logged and turned into
 * false or null rather than thrown.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.PrinterIdentification;
import com.sankuai.erp.core.bean.PrinterIpChangeBrand;
import com.sankuai.erp.core.net.NetworkMonitorUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印机配置工具类
 */
public class PrinterConfigUtils {

    /**
     * Also used as the logger name.
     */
    public static final String TAG = "PrinterConfigUtils";
    private static final Logger logger = LoggerFactory.getLogger(TAG);

    /**
     * 询问打印机打印机ID的指令
     */
    private static final byte[] printerIdCommand = new byte[]{};

    /**
     * 询问打印机ROMID的指令
     */
    private static final byte[] romIdCommand = new byte[]{};

    /**
     * 询问打印机固件版本ID的指令
     */
    private static final byte[] firmwareIdCommand = new byte[]{};

    /**
     * 询问打印机制造商名称的指令
     */
    private static final byte[] manufacturerNameCommand = new byte[]{};

    /**
     * 询问打印机名称的指令
     */
    private static final byte[] printerNameCommand = new byte[]{};

    /**
     * 询问打印机序列号的指令
     */
    private static final byte[] snCommand = new byte[]{};

    /**
     * 打印机替换IP指令回调接口
     */
    private interface CommandInterface {
        /**
         * Returns the complete command bytes that set the printer to the given dotted IPv4
         * address; each supporting brand constant supplies its own implementation.
         */
        byte[] getCommand(String ip);
    }

    /**
     * 修改IP指令品牌
     */
    public enum PRINTER_BRAND_ENUM {

        /**
         * SPRT修改IP指令前缀
         */
        SPRT_BRAND(new PrinterIpChangeBrand("", ""), new byte[]{}, new CommandInterface() {
            @Override
            public byte[] getCommand(String ip) {
                // The body reads SPRT_BRAND.commandPrefix only when getCommand is called, by which
                // time the constructor has stored it on the finished constant.
                return buildIpCommand(SPRT_BRAND.commandPrefix, ip);
            }
        }),

        /**
         * 嘉博通用修改IP指令前缀
         */
        JIABO_BRAND(new PrinterIpChangeBrand("jiabo", ""), new byte[]{}, new CommandInterface() {
            @Override
            public byte[] getCommand(String ip) {
                // Same layout as SPRT_BRAND, prefix followed by four address bytes, using this
                // constant's own prefix.
                return buildIpCommand(JIABO_BRAND.commandPrefix, ip);
            }
        }),

        /**
         * 富坤打标机修改IP指令前缀
         */
        FUKUN_BRAND(new PrinterIpChangeBrand("fukun", ""), new byte[]{}, new CommandInterface() {
            @Override
            public byte[] getCommand(String ip) {
                // This brand uses the checksum builder, which appends one extra byte after the
                // four address bytes.
                return buildIpCommandWithChecksum(FUKUN_BRAND.commandPrefix, ip);
            }
        }),

        /**
         * 其他品牌，不支持IP修改
         */
        OTHER(new PrinterIpChangeBrand("none", ""), new byte[0], null);

        /**
         * Descriptor returned by getAllBrands; its brand key is what findBrandByKey compares
         * against.
         */
        PrinterIpChangeBrand brandInfo;
        /**
         * Bytes placed before the address octets; each builder copies them into the front of a
         * newly allocated buffer.
         */
        private byte[] commandPrefix;
        /**
         * Null only for OTHER, which makes buildCommand return an empty array.
         */
        private CommandInterface commandInterface;

        PRINTER_BRAND_ENUM(PrinterIpChangeBrand brandInfo, byte[] commandPrefix, CommandInterface commandInterface) {
            this.brandInfo = brandInfo;
            this.commandPrefix = commandPrefix;
            this.commandInterface = commandInterface;
        }

        /**
         * 返回全部可支持修改IP品牌
         *
         * @return brand list
         */
        public static List<PrinterIpChangeBrand> getAllBrands() {
            // One descriptor per constant in declaration order, so the list also contains OTHER.
            List<PrinterIpChangeBrand> res = new ArrayList<>();
            for (PRINTER_BRAND_ENUM item : PRINTER_BRAND_ENUM.values()) {
                res.add(item.brandInfo);
            }
            return res;
        }

        /**
         * 查找指定调试品牌
         *
         * @param brandKey 品牌ID
         * @return 品牌实体
         */
        public static PRINTER_BRAND_ENUM findBrandByKey(String brandKey) {
            // Linear scan in declaration order where the first key that equals brandKey wins; an
            // unknown or null brandKey matches nothing and falls through to OTHER.
            for (PRINTER_BRAND_ENUM item : PRINTER_BRAND_ENUM.values()) {
                if (item.brandInfo.getBrandKey().equals(brandKey)) {
                    return item;
                }
            }
            return OTHER;
        }

        public byte[] buildCommand(String newIp) {
            // Without a callback (OTHER) the result is an empty array, which changePrinterIp still
            // hands to sendIpCommand and which is written as zero bytes.
            if (commandInterface != null) {
                return commandInterface.getCommand(newIp);
            }
            return new byte[0];
        }
    }

    /**
     * 修改网络打印机IP地址配置
     *
     * @param brandKey 品牌ID
     * @param oldIP    原IP地址
     * @param newIP    新IP地址
     * @return 修改指令是否发送成功
     */
    public static boolean changePrinterIp(String brandKey, String oldIP, String newIP) {
        logger.info("changePrinterIP()  oldIP -> {} newIP -> {}", oldIP, newIP);
        // 校验新ip是否可用
        if (isNewIpUnusable(newIP)) {
            // A rejected address stops here, before the brand lookup and before any connection to
            // oldIP is opened.
            return false;
        }
        // 构建修改ip指令
        PRINTER_BRAND_ENUM brand = PRINTER_BRAND_ENUM.findBrandByKey(brandKey);
        // The builders throw IllegalArgumentException when the address does not yield four numeric
        // parts; changePrinterIp does not catch it.
        byte[] changeIpCommand = brand.buildCommand(newIP);
        // 发送修改ip指令
        return sendIpCommand(oldIP, changeIpCommand);
    }

    /**
     * 构建SPRT/嘉博打印机修改ip指令
     *
     * @param lengthIpCommand 不同品牌打印机修改指令的前缀
     * @param newIP           新IP地址
     * @return 修改指令
     */
    private static byte[] buildIpCommand(byte[] lengthIpCommand, String newIP) {
        // 解析ip地址
        String[] address = newIP.split("\\.");
        int ipLength = 4;
        if (address.length != ipLength) {
            throw new IllegalArgumentException("wrong format ip address");
        }
        // 构建并转换ip地址为byte值
        byte[] changeIpCommand = new byte[lengthIpCommand.length + ipLength];
        // Sized as prefix length plus four, so the puts below fill it exactly and array() returns
        // the backing array with no spare bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(changeIpCommand.length);
        try {
            // Each part is narrowed to a signed byte: 192 becomes -64 but still sends the bits
            // 0xC0, and a value above 255 keeps only its low eight bits.
            byte ip1 = (byte) Integer.parseInt(address[0]);
            byte ip2 = (byte) Integer.parseInt(address[1]);
            byte ip3 = (byte) Integer.parseInt(address[2]);
            byte ip4 = (byte) Integer.parseInt(address[3]);
            // 按照:IP指令前缀 + IP[0] + IP[1] + IP[2] + IP[3]
            byteBuffer.put(lengthIpCommand);
            byteBuffer.put(ip1);
            byteBuffer.put(ip2);
            byteBuffer.put(ip3);
            byteBuffer.put(ip4);
            return byteBuffer.array();
        } catch (NumberFormatException e) {
            // Non-numeric parts are reported with the same exception type as a wrong part count.
            throw new IllegalArgumentException("wrong format ip address", e);
        }
    }

    /**
     * 构建富坤打标机修改ip指令（带校验码Checksum）
     *
     * @param lengthIpCommand 不同品牌打印机修改指令的前缀
     * @param newIP           新IP地址
     * @return 修改指令
     */
    private static byte[] buildIpCommandWithChecksum(byte[] lengthIpCommand, String newIP) {
        // 解析ip地址
        String[] ipPartList = newIP.split("");
        int ipLength = 4;
        // The split result must have exactly four parts; anything else is rejected before any
        // bytes are built.
        if (ipPartList.length != ipLength) {
            throw new IllegalArgumentException("wrong format ip address");
        }
        // 构建并转换ip地址为byte值
        byte[] changeIpCommand = new byte[lengthIpCommand.length + ipLength + 1];
        // One byte larger than in buildIpCommand, to hold the checksum after the four octets.
        ByteBuffer byteBuffer = ByteBuffer.allocate(changeIpCommand.length);
        try {
            byte ip1 = (byte) Integer.parseInt(ipPartList[0]);
            byte ip2 = (byte) Integer.parseInt(ipPartList[1]);
            byte ip3 = (byte) Integer.parseInt(ipPartList[2]);
            byte ip4 = (byte) Integer.parseInt(ipPartList[3]);
            // 计算Check sum (IP1～IP4 之异或后的值)
            byte checksum = (byte) (ip1 ^ ip2 ^ ip3 ^ ip4 ^ 118 /* UTF-8: v*/);
            // 按照:IP指令前缀 + IP[0] + IP[1] + IP[2] + IP[3] + checksum
            byteBuffer.put(lengthIpCommand);
            byteBuffer.put(ip1);
            byteBuffer.put(ip2);
            byteBuffer.put(ip3);
            byteBuffer.put(ip4);
            // The checksum goes last; for octets 192, 168, 1 and 20 the XOR chain is
            // 0xC0^0xA8=0x68, ^0x01=0x69, ^0x14=0x7D, and ^118 (0x76) gives 0x0B.
            byteBuffer.put(checksum);
            return byteBuffer.array();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("wrong format ip address", e);
        }
    }

    /**
     * 校验新IP地址是否可用
     *
     * @param newIP 新IP地址
     * @return 是否不可用
     */
    private static boolean isNewIpUnusable(String newIP) {
        // 校验新ip是否可用
        if (!NetworkMonitorUtil.isValidIpv4(newIP)) {
            logger.warn("changePrinterIP() 新IP地址格式不相符");
            // A true result means unusable, and changePrinterIp aborts on it.
            return true;
        }
        // 校验新ip格式是否合法
        String[] address = newIP.split("\\.");
        // Second check on the part count, made independently of isValidIpv4.
        int ipLength = 4;
        if (address.length != ipLength) {
            logger.warn("changePrinterIP() 新IP地址格式不相符 address.length = {}", address.length);
            return true;
        }
        // 检测新IP是否已被占用
        if (NetworkMonitorUtil.isReachable(newIP, 9100)) {
            // An address that already answers on printer port 9100 is counted as occupied.
            logger.warn("changePrinterIP() 新IP地址已经被占用");
            return true;
        }
        // Only an address that is well formed and not answering on 9100 reaches this line.
        return false;
    }

    /**
     * 获取网络打印机的标识信息
     *
     * @param addr 打印机IP地址
     * @return 打印机标识信息
     */
    public static PrinterIdentification queryPrinterIdentification(String addr) {
        // A null or empty address returns null without opening a socket.
        if (StringUtil.isEmpty(addr)) {
            return null;
        }

        PrinterIdentification identification = new PrinterIdentification();
        // Created before the try so that the finally block can close it even when connect fails.
        Socket commSocket = SocketFactory.createSocket();

        InputStream commSocketInputStream = null;
        OutputStream commSocketOutputStream = null;
        try {
            // Connects to port 9100 with a 3000 ms timeout, the same port and timeout
            // sendIpCommand uses.
            commSocket.connect(new InetSocketAddress(addr, 9100), 3000);
            commSocketInputStream = commSocket.getInputStream();
            // Both streams serve all six queries in turn; with the 1000 ms read timeout set next,
            // a silent printer makes read throw and the whole query returns null.
            commSocketOutputStream = commSocket.getOutputStream();
            // 设置socket读数据超时时间
            commSocket.setSoTimeout(1000);

            // 获取打印机ID
            String printerID = queryIdentificationField(
                    commSocketInputStream,
                    commSocketOutputStream,
                    printerIdCommand,
                    1
            );
            // The commands run strictly one after another on one connection, so each reply is
            // matched to its command by order alone; offset 1 reads a reply from its first byte,
            // and the manufacturer, name and SN queries pass 2 to skip one leading byte.
            identification.setPrinterId(printerID);

            // 获取打印机ROM ID
            String romID = queryIdentificationField(
                    commSocketInputStream,
                    commSocketOutputStream,
                    romIdCommand,
                    1
            );
            identification.setRomID(romID);

            // 获取打印机固件ID
            String firmwareID = queryIdentificationField(
                    commSocketInputStream,
                    commSocketOutputStream,
                    firmwareIdCommand,
                    1
            );
            identification.setFirmwareID(firmwareID);

            // 获取打印机厂商名称
            String manufacturerName = queryIdentificationField(
                    commSocketInputStream,
                    commSocketOutputStream,
                    manufacturerNameCommand,
                    2
            );
            identification.setManufacturerName(manufacturerName);

            // 获取打印机名称
            String printerName = queryIdentificationField(
                    commSocketInputStream,
                    commSocketOutputStream,
                    printerNameCommand,
                    2
            );
            identification.setPrinterName(printerName);

            // 获取打印机SN
            String sn = queryIdentificationField(
                    commSocketInputStream,
                    commSocketOutputStream,
                    snCommand,
                    2
            );
            identification.setSn(sn);

            // Returned only when all six queries succeed; any exception discards the partly filled
            // object.
            return identification;
        } catch (Exception e) {
            logger.error("queryNetworkPrinterIdentification()", e);
            return null;
        } finally {
            // 关闭连接
            CloseableUtil.closeQuietly(commSocketInputStream);
            CloseableUtil.closeQuietly(commSocketOutputStream);
            // The socket is closed after its streams; both stream variables are still null if
            // connect failed.
            CloseableUtil.closeQuietly(commSocket);
        }
    }


    /**
     * 询问并解析打印机身份标识字段
     *
     * @param inputStream  TCP Socket InputStream
     * @param outputStream TCP Socket OutputStream
     * @param command      ：指令
     * @param answerOffset ：返回结果偏移量
     * @return 打印机身份标识字段
     * @throws IOException 通信异常
     */
    private static String queryIdentificationField(InputStream inputStream,
                                                   OutputStream outputStream,
                                                   byte[] command,
                                                   int answerOffset) throws IOException {
        // Null streams give an empty field rather than an exception.
        if (inputStream == null || outputStream == null) {
            return "";
        }
        outputStream.write(command);
        outputStream.flush();
        // Only one read() call of up to 32 bytes is made, so the field is whatever the first chunk
        // of the reply holds.
        byte[] answerBytes = new byte[32];
        int bytesLength = inputStream.read(answerBytes);
        // answerOffset is 1-based, so offset 1 starts at index 0 and offset 2 at index 1; trim()
        // strips spaces and control characters at both ends.
        return new String(answerBytes, answerOffset - 1, bytesLength).trim();
    }

    /**
     * 发送指令
     *
     * @param printAddress   网络打印机IP地址
     * @param commandContent 打印机指令
     * @return 指令发送结果
     */
    private static boolean sendIpCommand(String printAddress, byte[] commandContent) {
        Socket commSocket = SocketFactory.createSocket();
        InputStream commInputStream = null;
        OutputStream commOutputStream = null;
        try {
            // 连接打印机
            commSocket.connect(new InetSocketAddress(printAddress, 9100), 3000);
            // The input stream is opened but never read, so the printer's response is never
            // checked.
            commInputStream = commSocket.getInputStream();
            commOutputStream = commSocket.getOutputStream();
            // 设置读写操作超时时间
            commSocket.setSoTimeout(5000);
            // 发送指令
            commOutputStream.write(commandContent, 0, commandContent.length);
            commOutputStream.flush();
            // True once flush returns, which shows only that the bytes were handed to the socket,
            // not that the printer applied the new address.
            return true;
        } catch (Exception e) {
            logger.error("sendPrinterIpCommand()", e);
            // A failed connect within the 3000 ms timeout and a failed write both end here as
            // false.
            return false;
        } finally {
            // 关闭连接
            CloseableUtil.closeQuietly(commInputStream);
            CloseableUtil.closeQuietly(commOutputStream);
            CloseableUtil.closeQuietly(commSocket);
        }
    }
}
