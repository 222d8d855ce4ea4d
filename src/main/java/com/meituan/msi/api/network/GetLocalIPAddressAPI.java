/*
 * Reports the device's IPv4 address and netmask on the interface named wlan0. getLocalIPAddress
 * walks the network interfaces, stops at the first one that is up and has that name, and reads its
 * IPv4 address and prefix length. prefixToNetmask turns the prefix length into dotted form. The
 * response goes back through the MsiContext, and it is sent as an error only when an exception is
 * thrown.
 */
package com.meituan.msi.api.network;

import androidx.annotation.VisibleForTesting;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class GetLocalIPAddressAPI implements IMsiApi {
    static final String ANY_ADDRESS = "0.0.0.0";
    static final String BROADCAST_ADDRESS = "255.255.255.255";
    public static final int IPV4_VERSION = 1;

    /**
     * Convert a network prefix length to an IPv4 netmask string. eg: 27 --> 255.255.255.224
     *
     * @param prefixLength 24
     * @return String 255.255.255.0
     */
    @VisibleForTesting
    String prefixToNetmask(int prefixLength) {
        // Lengths outside 0 to 32 are logged and answered with the all-ones mask instead of an
        // exception.
        if (prefixLength < 0 || prefixLength > 32) {
            ApiLog.log("getLocalIPAddress invalid prefix length: " + prefixLength);
            return BROADCAST_ADDRESS;
        }
        // Zero needs its own case because Java masks an int shift count to five bits, so a shift
        // by 32 would leave 0xffffffff. For a prefix of 27 the shift is 5, which gives 0xffffffe0.
        int value = (prefixLength == 0) ? 0 : 0xffffffff << (32 - prefixLength);
        // Because >> keeps the sign bit, each octet is masked with 0xff; 0xffffffe0 becomes
        // 255.255.255.224.
        return ((value >> 24) & 0xff) + "." + ((value >> 16) & 0xff) + "." + ((value >> 8) & 0xff) + "." + (value & 0xff);
    }

    @MsiApiMethod(name = "getLocalIPAddress", response = GetLocalIPAddressResponse.class)
    public void getLocalIPAddress(MsiContext context) {
        GetLocalIPAddressResponse ret = new GetLocalIPAddressResponse();
        try {
            //Get all the available NetworkInterfaces.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    //Check the current NetworkInterface.
                    NetworkInterface networkInterface = interfaces.nextElement();
                    // Only the first up interface named wlan0 is read, and the loop breaks after
                    // it even if that interface had no IPv4 address.
                    if (networkInterface != null
                            && networkInterface.isUp()
                            && "wlan0".equals(networkInterface.getName())) {
                        //Get all InterfaceAddress of the current NetworkInterface.
                        List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                        //loop InterfaceAddress to get IPv4
                        for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                            InetAddress inetAddress = interfaceAddress.getAddress();
                            // When there are several IPv4 addresses, each one overwrites both
                            // fields, so the last one wins.
                            if (inetAddress instanceof Inet4Address) {
                                ret.localip = inetAddress.getHostAddress();
                                ret.netmask = prefixToNetmask(interfaceAddress.getNetworkPrefixLength());
                            } else {
                                ApiLog.log("getLocalIPAddress not v4: " + inetAddress.getHostAddress());
                            }

                        }
                        //we find it, so break the loop
                        break;
                    }
                }
            }
            // Also reached when no wlan0 interface is found; localip and netmask then keep their
            // defaults.
            context.onSuccess(ret);
        } catch (Exception e) {
            ApiLog.log("getLocalIPAddress error: " + ApiLog.throwableToString(e));
            context.onError(500, e.getMessage(), new com.meituan.msi.api.Error(2, 1));
        }
    }
}
