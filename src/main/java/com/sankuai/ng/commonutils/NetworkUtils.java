package com.sankuai.ng.commonutils;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NetworkUtils {

    /**
     * 获取局域网ipv4地址
     *
     * @return .
     */
    public static String getLocalIp() {
        return getHostIp(true);
    }

    /**
     * 获取所有局域网地址
     *
     * @return .
     */
    public static List<String> getAllLocalIps() {
        return getAllHostIps(true);
    }

    /**
     * 返回当前的ip地址
     *
     * @param isIPv4 true:ip4  false:ip6
     * @return .
     */
    public static String getHostIp(boolean isIPv4) {
        try {
            // The first matching address wins, and which address that is depends on the order in
            // which the system enumerates interfaces.
            for (NetworkInterface en : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(en.getInetAddresses())) {
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    String sAddr = inetAddress.getHostAddress();
                    if (sAddr == null || sAddr.length() == 0) {
                        continue;
                    }
                    boolean isIPv4Address = sAddr.indexOf(':') < 0;

                    if (isIPv4) {
                        if (isIPv4Address) {
                            return sAddr;
                        }
                    } else if (!isIPv4Address) {
                        int delim = sAddr.indexOf('%');
                        // The zone after '%' is cut off and the text uppercased, so
                        // "fe80::1%wlan0" becomes "FE80::1".
                        return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when no address of the requested family exists or the scan threw.
        return "127.0.0.1";
    }

    /**
     * 获得所有本地ip地址
     *
     * @param isIPv4 true:ip4  false:ip6
     * @return list ip
     */
    public static List<String> getAllHostIps(boolean isIPv4) {
        try {
            List<String> addrList = new ArrayList<>();
            for (NetworkInterface en : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(en.getInetAddresses())) {
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    String sAddr = inetAddress.getHostAddress();
                    if (sAddr == null || sAddr.length() == 0) {
                        continue;
                    }
                    boolean isIPv4Address = sAddr.indexOf(':') < 0;

                    if (isIPv4) {
                        if (isIPv4Address) {
                            addrList.add(sAddr);
                        }
                    } else if (!isIPv4Address) {
                        int delim = sAddr.indexOf('%');
                        addrList.add(delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase());
                    }
                }
            }
            return addrList;
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the caller gets Collections.emptyList(), which cannot be modified,
            // whereas the normal result is a modifiable ArrayList.
            return Collections.emptyList();
        }

    }

    /**
     * 获得wlan0 Mac地址
     *
     * @return wlan0 Mac
     */
    public static String getWlanMacAddress() {
        return getMacAddress("wlan0");
    }

    /**
     * 获得某网卡的Mac地址
     *
     * @param interfaceName 网卡名称
     * @return mac
     */
    public static String getMacAddress(String interfaceName) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // A null interfaceName matches the first interface enumerated. The name match
                // ignores case.
                if (interfaceName == null || networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] macBytes = MtWifiManagerAOP.getHardwareAddress2(networkInterface);
                    if (macBytes == null) {
                        // The search ends at the first matching interface, so a null address there
                        // returns "" without trying other interfaces.
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (int i = 0; i < macBytes.length; i++) {
                        // With a Byte argument, %02X prints the unsigned value, so -1 becomes
                        // "FF". Bytes {0x1A, 0x2B} build "1A:2B:", and the trailing colon is then
                        // removed.
                        res1.append(String.format("%02X:", macBytes[i]));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return "";
    }

    public static boolean isValidIpv4(String ip) {
        if (ip == null || ip.length() == 0) {
            return false;
        }
        // A negative limit keeps trailing empty strings, so a trailing dot yields five parts.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }

        return isValidIpv4Parts(parts[0], parts[1], parts[2], parts[3]);
    }

    private static boolean isValidIpv4Parts(String p1, String p2, String p3, String p4) {
        return isValidIpv4Octet(p1)
                && isValidIpv4Octet(p2)
                && isValidIpv4Octet(p3)
                && isValidIpv4Octet(p4);
    }

    private static boolean isValidIpv4Octet(String octetStr) {
        try {
            // Each part must parse as an int from 0 to 255. An empty part, as in "1..2.3", or text
            // such as "a" throws and yields false.
            int octet = Integer.parseInt(octetStr);
            return octet >= 0 && octet <= 255;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPortOpen(String ip, int port) {
        Socket socket = null;
        try {
            // A host name is resolved here. An unresolved name makes connect throw, and that is
            // reported as false.
            InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket = new Socket();
            // The connect waits at most 2 seconds (2 * 1000 ms), and a timeout or a refusal counts
            // as closed.
            socket.connect(socketAddress, 2 * 1000);
            return true;
        } catch (Exception ignore) {
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static boolean pingHost(String host) {
        Runtime runtime = Runtime.getRuntime();
        int w;
        try {
            // 以参数数组执行，host 不会被拆成额外的命令参数
            w = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", host}).waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // The interrupt flag is set again so callers can still see the interrupt.
            return false;
        } catch (IOException e) {
            // If the absolute path cannot be run, the command is retried by name through PATH.
            try {
                w = runtime.exec(new String[]{"ping", "-c", "1", host}).waitFor();
            } catch (InterruptedException e2) {
                Thread.currentThread().interrupt();
                // A failed retry leaves -1, which is not 0, so the host counts as unreachable.
                w = -1;
            } catch (IOException e2) {
                w = -1;
            }
        }
        return w == 0;
    }

    private NetworkUtils() {
        // do nothing
    }

}
