/*
 * Static helpers that tell whether a host answers and list this machine's IPv4 addresses. pingIcmp
 * delegates to an ICMP implementation held in a static field. isPortReachable opens a TCP socket,
 * then closes it. isReachable chains the two, so setIcmp must run before pingIcmp or isReachable
 * is used. Local addresses come from walking the network interfaces and skipping loopback, down
 * and virtual ones. isValidIpv4 is the textual check shared by the filtering and validation
 * methods.
 */
package com.sankuai.erp.core.net;

import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.SocketFactory;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * 网络监控工具类
 */
public class NetworkMonitorUtil {
    private static final Logger logger = LoggerFactory.getLogger("NetworkMonitorUtil");

    /**
     * Shared by every caller and stays null until setIcmp runs, which makes pingIcmp throw rather
     * than report a dead host.
     */
    private static ICMP icmp;

    /**
     * Ping ping某个ip地址
     * @param host host
     * @return boolean boolean
     */
    public static boolean pingIcmp(String host) {
        if (icmp == null) {
            throw new IllegalStateException("No ICMP ！ You must onInit an ICMP");
        }
        return icmp.ping(host);
    }

    /**
     * 通过Socket连接检测端口是否可达
     * @param host host
     * @param port port
     * @param timeout timeout
     * @return boolean boolean
     */
    public static boolean isPortReachable(final String host, final int port, int timeout) {
        // Stays false unless connect returns; any exception is swallowed and reported as
        // unreachable, such as an unknown host, a refused connection, a timeout after timeout
        // milliseconds, or a port outside 0..65535.
        boolean isReachable = false;
        Socket socket = null;
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            socket = SocketFactory.createSocket();
            socket.connect(socketAddress, timeout);
            isReachable = true;
        } catch (Exception e) {
            // ignore
        } finally {
            // Runs on success too, because the socket is only a probe and is never handed to the
            // caller.
            CloseableUtil.closeQuietly(socket);
        }
        return isReachable;
    }

    /**
     * 过滤出本机可用的IPv4地址
     * @return 可用的本机ip列表
     */
    public static List<String> filterAvailableLocalIps() {
        List<String> localIps = getLocalIps();
        // An empty result becomes an immutable empty list, while a non-empty one is filtered in
        // place through the iterator and returned as the same mutable list.
        if (CollectionsUtil.isEmpty(localIps)) {
            return Collections.emptyList();
        }
        Iterator<String> iterator = localIps.iterator();
        while (iterator.hasNext()) {
            String localIP = iterator.next();
            if (StringUtil.isEmpty(localIP) || !isValidIpv4(localIP)) {
                logger.info("filterAvailableLocalIp() localIP : {}", localIP);
                iterator.remove();
            }
        }
        return localIps;
    }

    /**
     * 获取本机所有可用的IPv4地址
     * @return 本机ip列表
     */
    public static List<String> getLocalIps() {
        List<String> localIps = new ArrayList<>();
        try {
            // 获取所有可用网卡
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return localIps;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                // isLoopback and isUp can throw SocketException; the outer catch then returns the
                // addresses gathered so far.
                if (nif == null || nif.isLoopback() || !nif.isUp() || nif.isVirtual()) {
                    continue;
                }
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    // Skips addresses already collected from an earlier interface, so each address
                    // appears once.
                    if (StringUtil.isEmpty(inetAddress.getHostAddress()) || localIps.contains(inetAddress.getHostAddress())) {
                        continue;
                    }
                    // Only IPv4 is kept; IPv6 addresses on the same interface are dropped.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        localIps.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Throwable e) {
            logger.error("getLocalIpAddress()", e);
        }
        return localIps;
    }

    /**
     * 获取本机第一个可用的IPv4地址
     * @return 本机ip，没有时为null
     */
    public static String getLocalIp() {
        // Uses the same interface filters as getLocalIps but returns the first match in the
        // platform's enumeration order, with no duplicate or empty-string check needed.
        try {
            // 获取所有可用网卡
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if(interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                if (nif == null || nif.isLoopback() || !nif.isUp() || nif.isVirtual()) {
                    continue;
                }
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address){
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            logger.error("getLocalIpAddress()", e);
        }
        return null;
    }

    /**
     * 只有ip为空时返回false，格式不合法时仅记录日志
     * @param ip ip
     * @return boolean
     */
    public static boolean isIpValid2(String ip) {
        // Example: null or "" gives false, while "1.2.3" only logs a warning and still gives true.
        if (StringUtil.isEmpty(ip)) {
            logger.warn("isIpValid() ip is null");
            return false;
        }

        if (!isValidIpv4(ip)) {
            logger.warn("isIpValid() ip is invalid, ip -> {}", ip);
        }

        return true;
    }


    /**
     * 判断是否为合法的IPv4地址
     * @param ip ip
     * @return boolean
     */
    public static boolean isValidIpv4(String ip){
        if (StringUtil.isEmpty(ip)) {
            return false;
        }
        // The -1 limit keeps trailing empty strings, so "1.2.3.4." splits into five parts and is
        // rejected; the default split would drop the empty tail and accept it.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            try {
                // Each part must parse into 0..255. An empty part, as in "1..2.3.4", throws
                // NumberFormatException and fails, while "010" parses to 10 and passes.
                int num = Integer.parseInt(part);
                if(num <0 || num >255 ){
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查网络打印机9100端口是否打开
     * @param ip print ip
     * @return boolean boolean
     */
    public static boolean isPrinterPortOpen(String ip) {
        // The 500 ms connect timeout bounds the wait on an unreachable printer to about half a
        // second.
        return isPortReachable(ip, 9100, 500);
    }

    /**
     * Socket连接是否打开
     * @param ip ip
     * @param port port
     * @return boolean
     */
    public static boolean isPortOpen(final String ip, final int port) {
        return isPortReachable(ip, port, 2000);
    }

    /**
     * 先ping icmp，不通再检测端口
     * @param ip ip
     * @param port port
     * @return boolean
     */
    public static boolean isReachable(final String ip, final int port) {
        // Short-circuits, so the port probe runs only when ping fails; with no ICMP set, pingIcmp
        // throws before the port is tried.
        return pingIcmp(ip) || isPortOpen(ip, port);
    }

    /**
     * Replaces any earlier implementation for all callers, and passing null makes pingIcmp throw
     * again.
     */
    public static void setIcmp(ICMP icmp) {
        NetworkMonitorUtil.icmp = icmp;
    }
}
