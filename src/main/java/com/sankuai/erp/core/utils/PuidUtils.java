/*
 * Builds, classifies and takes apart printer puids, the string keys that identify printers of
 * different driver types. detectDriverType is the central classifier, and several parsers, such as
 * parseDeviceId, parseReliableSn and stripDriverPrefix, act only when it reports the matching
 * type. Network puids use the host:port form built by buildPuid. resolveIp and resolvePuidAddress
 * convert between puids and IP addresses, consulting NsdManager first and then DriverManager for a
 * registered driver.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.DriverManager;
import com.sankuai.erp.core.NsdManager;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.annotation.CallFromOutside;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.nsd.NetworkPrintInfo;
import com.sankuai.ng.commonutils.Pair;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * puid工具类 根据 puid 进行打印机驱动处理和判定
 */
public class PuidUtils {
    /**
     * Returned in place of a puid or puid part when the input is missing or of the wrong type.
     */
    public static final String EMPTY_PREFIX = "";

    private static final Logger logger = LoggerFactory.getLogger("PuidUtils");


    private static final int DEFAULT_VERSION = 1;

    /**
     * 构建puid
     *
     * @param host 地址
     * @param port 端口
     * @return puid
     */
    public static String buildPuid(String host, int port) {
        if (StringUtil.isEmpty(host)) {
            return EMPTY_PREFIX;
        }
        return host + ":" + port;
    }

    /**
     * 构建服务类puid
     * 网络打印机puid由serviceName构建
     *
     * @param serviceName 服务名称
     * @return 打印机puid
     */
    public static String buildNsdPrinterPuid(String serviceName) {
        if (StringUtil.isEmpty(serviceName)) {
            // Unlike the other builders, this one returns null for an empty serviceName rather
            // than EMPTY_PREFIX.
            logger.warn("buildNsdPrinterPuid -> serviceName is Empty");
            return null;
        }
        // A name that already carries the prefix passes through unchanged, so building twice never
        // doubles the prefix.
        if (serviceName.startsWith(DriverType.NSD_DRIVER.getPrefix())) {
            return serviceName;
        } else {
            return DriverType.NSD_DRIVER.prefix + serviceName;
        }
    }

    /**
     * 构建私有协议puid
     * 私有协议只需要拼接协议头即可返回
     *
     * @param serviceName 服务名称
     * @return 打印机puid
     */
    public static String buildPrivateProtoPuid(String serviceName) {
        if (StringUtil.isEmpty(serviceName)) {
            return EMPTY_PREFIX;
        }
        // There is no check for an existing prefix here, unlike buildNsdPrinterPuid.
        return DriverType.PRIVATE_PROTO.prefix + serviceName;
    }

    /**
     * 构建私有协议puid，格式为 PRIV-PROTO:{hardwareId}_{sn}
     *
     * @param hardwareId 设备ID
     * @param sn         设备SN
     * @return puid
     */
    public static String buildPuidFromParts(String hardwareId, String sn) {
        // Both parts are required; if either is missing the result is EMPTY_PREFIX.
        if (StringUtil.isEmpty(hardwareId)) {
            return EMPTY_PREFIX;
        }
        if (StringUtil.isEmpty(sn)) {
            return EMPTY_PREFIX;
        }
        return buildPrivateProtoPuid(hardwareId + "_" + sn);
    }

    /**
     * 构建路径字符串
     *
     * @param pid     pid
     * @param vid     vid
     * @param reserve 保留字
     * @return path string
     */
    public static String buildPathString(int pid, int vid, String reserve) {
        StringBuilder serialNumber = new StringBuilder();
        // pid is written before vid: pid 8, vid 1155 and reserve "a" give "/8/1155/a", while an
        // empty reserve leaves "/8/1155".
        serialNumber.append("/").append(pid).append("/").append(vid);
        if (!StringUtil.isEmpty(reserve)) {
            serialNumber.append("/").append(reserve);
        }
        return serialNumber.toString();
    }

    /**
     * 判断私有协议puid的设备ID是否有指定的分段数
     *
     * @param puid        打印机puid
     * @param segmentsNum 以"."分隔的分段数
     * @return true:puid为私有协议格式且分段数相符
     */
    private static boolean hasPrivateProtoSegments(String puid, int segmentsNum) {
        // Non-private puids return false before any parsing takes place.
        if (DriverType.PRIVATE_PROTO != detectDriverType(puid)) {
            return false;
        }
        String ipAndPort = parseDeviceId(puid);
        return segmentsNum == ipAndPort.split("\\.").length;
    }

    /**
     * 解析出后缀
     *
     * @param puid puid
     * @return 后缀
     */
    public static String parseSuffix(String puid) {
        if (!StringUtil.isEmpty(puid) && puid.contains("")) {
            String[] separateArr = puid.split("");
            if (separateArr.length > 1) {
                return separateArr[separateArr.length - 1];
            }
        }
        return EMPTY_PREFIX;
    }


    /**
     * 构建蓝牙打印机 puid
     *
     * @param puid puid
     * @return 加上蓝牙前缀的puid
     */
    public static String buildBluetoothPuid(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return "";
        }
        // The dash after BLUETOOTH is the full-width character U+FF0D, not an ASCII hyphen.
        return "BLUETOOTH－" + puid;
    }


    /**
     * 根据puid解析Ip地址
     *
     * @param puid puid
     * @return 设备IP
     */
    public static String resolveIp(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return null;
        }
        try {
            // Printers found through NSD are answered from the discovery record, but only when a
            // driver is also registered under this puid.
            NetworkPrintInfo printInfo = NsdManager.getPrintInfoByPuid(puid);
            if (printInfo != null && DriverManager.getDriver(puid) != null) {
                return printInfo.getIp();
            } else {
                // 私有协议puid的设备ID为IP地址时直接返回
                String newPrivateDriverPuid = PuidUtils.parseDeviceId(puid);
                // A private-protocol puid whose device ID has four dot parts returns that ID as
                // the IP without any driver lookup.
                if (PuidUtils.isPrivateProtoQuadSegment(puid)) {
                    return newPrivateDriverPuid;
                }
                // 按 host:port 格式解析
                String address = PuidUtils.parseHost(puid, null);
                if (DriverManager.getDriver(puid) != null) {
                    return address;
                }
            }
        } catch (PrinterException e) {
            // A PrinterException from the managers is logged, and the method falls through to
            // null.
            logger.warn("", e);
        }
        return null;
    }

    /**
     * 解析打印机puid，将COMM和并口驱动的puid转为去除前缀和 \\.\ 的地址，其他类型原样返回
     *
     * @param puid 原生puid
     * @return 标准地址
     */
    public static String toPrinterAddress(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return puid;
        }
        DriverType type = PuidUtils.detectDriverType(puid);

        // Only parallel and COMM puids are rewritten: after the driver prefix is stripped, the
        // Windows device form \\.\COM3 becomes COM3.
        if (DriverType.PARALLEL_DRIVER == type) {
            String addr = PuidUtils.stripDriverPrefix(puid);
            return addr.replace("\\\\.\\", "");
        }

        if (DriverType.COMM_DRIVER == type) {
            return PuidUtils.stripDriverPrefix(puid).replace("\\\\.\\", "");
        }

        // Every other type, network and private-protocol puids included, comes back unchanged.
        return puid;
    }

    /**
     * 根据地址解析实体PUID
     *
     * @param address 地址
     * @return 实体puid
     */
    public static String resolvePuidAddress(String address) {
        if (StringUtil.isEmpty(address)) {
            return null;
        }
        try {
            // Reverse of resolveIp: an NSD puid is preferred when discovery knows this IP and a
            // driver is registered for it.
            String nsdFoundPuid = NsdManager.findPuidByIp(address);
            if (!StringUtil.isEmpty(nsdFoundPuid) && DriverManager.getDriver(nsdFoundPuid) != null) {
                return nsdFoundPuid;
            } else {
                String defaultPuid = buildPuid(address, 9100);
                if (DriverManager.getDriver(defaultPuid) != null) {
                    return defaultPuid;
                }
            }
        } catch (PrinterException e) {
            logger.warn("", e);
        }
        // If neither candidate has a driver, or a lookup throws, the input address itself is
        // returned, so non-empty input never yields null.
        return address;
    }


    /**
     * 判断puid是否为单段设备ID的私有协议puid
     *
     * @param puid puid
     * @return 是否为私有协议puid且设备ID只有一个分段
     */
    public static boolean isPrivateProtoSingleSegment(String puid) {
        // Guard is needed because detectDriverType calls puid.contains with no null check.
        if (puid == null) {
            return false;
        }
        return hasPrivateProtoSegments(puid, 1);
    }

    /**
     * 判断puid是否为设备ID为IP地址的私有协议puid
     *
     * @param puid puid
     * @return 是否为 PRIV-PROTO:{ip}_{sn} 格式
     */
    public static boolean isPrivateProtoQuadSegment(String puid) {
        // Same null guard as isPrivateProtoSingleSegment, for the same reason.
        if (puid == null) {
            return false;
        }
        return hasPrivateProtoSegments(puid, 4);
    }


    /**
     * 检测driverType
     *
     * @param puid puid
     * @return DriverType
     */
    @CallFromOutside
    public static DriverType detectDriverType(String puid) {
        // Order matters: seven types match anywhere in the puid through contains, USB matches a
        // leading slash or its prefix, four types match only a puid exactly equal to their prefix,
        // and the rest match by startsWith. Anything unmatched is classed as NETWORK, and a null
        // puid throws NullPointerException here.
        if (puid.contains(DriverType.SERIAL.getPrefix())) {
            return DriverType.SERIAL;
        }
        if (puid.contains(DriverType.BLUETOOTH.getPrefix())) {
            return DriverType.BLUETOOTH;
        }
        if (puid.contains(DriverType.SUNMI.getPrefix())) {
            return DriverType.SUNMI;
        }
        if (puid.contains(DriverType.SED.getPrefix())) {
            return DriverType.SED;
        }
        if (puid.contains(DriverType.HISTONE.getPrefix())) {
            return DriverType.HISTONE;
        }
        if (puid.contains(DriverType.VELLEREL.getPrefix())) {
            return DriverType.VELLEREL;
        }
        if (puid.contains(DriverType.CENTERM_PRINTER.getPrefix())) {
            return DriverType.CENTERM_PRINTER;
        }
        // Any puid beginning with "/" counts as USB, the same leading slash that buildPathString
        // produces.
        if (puid.startsWith("/") || puid.startsWith(DriverType.USB.getPrefix())) {
            return DriverType.USB;
        }
        if (CommonUtils.isEqualNullSafe(puid, DriverType.ACR.getPrefix())) {
            return DriverType.ACR;
        }
        if (CommonUtils.isEqualNullSafe(puid, DriverType.MTS4S.getPrefix())) {
            return DriverType.MTS4S;
        }
        if (CommonUtils.isEqualNullSafe(puid, DriverType.MTS4Sp.getPrefix())) {
            return DriverType.MTS4Sp;
        }
        if (CommonUtils.isEqualNullSafe(puid, DriverType.MTServiceDriver.getPrefix())) {
            return DriverType.MTServiceDriver;
        }
        if (puid.startsWith(DriverType.WIN_DRIVER.getPrefix())) {
            return DriverType.WIN_DRIVER;
        }
        if (puid.startsWith(DriverType.NSD_DRIVER.getPrefix())) {
            return DriverType.NSD_DRIVER;
        }
        if (puid.startsWith(DriverType.COMM_DRIVER.getPrefix())) {
            return DriverType.COMM_DRIVER;
        }
        if (puid.startsWith(DriverType.PRIVATE_PROTO.getPrefix())) {
            return DriverType.PRIVATE_PROTO;
        }
        if (puid.startsWith(DriverType.PARALLEL_DRIVER.getPrefix())) {
            return DriverType.PARALLEL_DRIVER;
        }
        return DriverType.NETWORK;
    }

    /**
     * 解析IP
     *
     * @param puid      puid
     * @param defaultIp 默认IP
     * @return Ip地址
     */
    public static String parseHost(String puid, String defaultIp) {
        if (!puid.contains(":")) {
            return defaultIp;
        }
        return puid.split(":")[0];
    }

    /**
     * 解析端口
     *
     * @param puid        puid
     * @param defaultPort 默认端口
     * @return 端口地址
     */
    public static int parsePort(String puid, int defaultPort) {
        int port = defaultPort;
        if (!puid.contains(":")) {
            return port;
        }
        // Only the part after the first colon is parsed: "host:9100" gives 9100, "host:abc" logs
        // the error and keeps defaultPort, and "host:" splits into one part and also keeps it.
        String[] portSpl = puid.split(":");
        if (portSpl.length < 2) {
            return port;
        }
        try {
            port = Integer.parseInt(portSpl[1]);
        } catch (NumberFormatException e) {
            logger.error("parsePortFromPuid()", e);
        }
        return port;
    }

    /**
     * 解析私有协议puid中的设备SN，即最后一个"_"之后的部分
     *
     * @param puid 私有协议puid
     * @return sn，非私有协议或解析失败时返回空串
     */
    public static String parseReliableSn(String puid) {
        DriverType type = detectDriverType(puid);
        if (DriverType.PRIVATE_PROTO != type) {
            return EMPTY_PREFIX;
        } else {
            // The SN is whatever follows the last underscore, so a private-protocol puid ending in
            // dev_ABC123 gives ABC123; with more underscores only the final part is kept.
            String[] spl = puid.split("_");
            // Fewer than two parts means the puid has no underscore at all.
            if (spl == null || spl.length < 2) {
                logger.error("parseReliableSn -> sn解析错误");
                return EMPTY_PREFIX;
            }
            return spl[spl.length - 1];
        }
    }


    /**
     * 解析私有协议puid中的设备ID，即去除 PRIV-PROTO: 前缀后第一个"_"之前的部分
     *
     * @param puid puid
     * @return 设备ID，非私有协议时返回空串
     */
    public static String parseDeviceId(String puid) {
        if (DriverType.PRIVATE_PROTO != detectDriverType(puid)) {
            return EMPTY_PREFIX;
        } else {
            String deviceId =
                    puid.replaceFirst("PRIV-PROTO:", "").split("_")[0];
            return deviceId;
        }
    }


    /**
     * 将puid拆分为两部分
     *
     * @param puid puid
     * @return Pair（第一段, 第二段）
     */
    public static Pair<String, String> parsePuidPair(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return Pair.of(EMPTY_PREFIX, EMPTY_PREFIX);
        }
        String[] splitPoint = puid.split("");
        if (splitPoint.length <= 0) {
            return Pair.of(EMPTY_PREFIX, EMPTY_PREFIX);
        }

        if (splitPoint.length == 1) {
            return Pair.of(splitPoint[0], "");
        }

        return Pair.of(splitPoint[0], splitPoint[1]);
    }

    /**
     * 剥离带有类型前缀的puid
     *
     * @param puid puid
     * @return 去除WinDriver、CommDriver、ParallelDriver前缀的puid
     */
    public static String stripDriverPrefix(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return puid;
        }

        // Each type is tested separately and only the first occurrence of its prefix is removed;
        // replaceFirst treats the prefix as a regular expression, so any metacharacters in it take
        // effect.
        if (DriverType.WIN_DRIVER == detectDriverType(puid)) {
            return puid.replaceFirst(DriverType.WIN_DRIVER.getPrefix(), EMPTY_PREFIX);
        }

        if (DriverType.COMM_DRIVER == detectDriverType(puid)) {
            return puid.replaceFirst(DriverType.COMM_DRIVER.prefix, EMPTY_PREFIX);
        }

        if (DriverType.PARALLEL_DRIVER == detectDriverType(puid)) {
            return puid.replaceFirst(DriverType.PARALLEL_DRIVER.prefix, EMPTY_PREFIX);
        }
        // Puids of any other type are returned as they are.
        return puid;
    }

    /**
     * 开关开启时为puid拼接后缀
     *
     * @param puid   puid
     * @param suffix 后缀
     * @return 拼接后的puid
     */
    public static String appendSuffixIfEnabled(String puid, String suffix) {
        // The suffix is appended only while HornUtil.isUsbPuidAdapter() is true at call time, so
        // the same puid can come back with or without it depending on that switch.
        return HornUtil.isUsbPuidAdapter() ? (puid + "" + suffix) : puid;
    }
}
