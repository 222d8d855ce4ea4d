/*
 * Reads Android connectivity and telephony state and turns it into int codes or text labels; it
 * also resolves host IPs, runs the system ping command and formats packed IPv4 ints.
 * getNetworkTypeName is the main classifier, and getNetworkType maps its label onto the NET_*
 * codes, while getMobileType classifies on its own from the active network's type and extra info.
 * Each method reads system services on every call, and no state is kept between calls.
 */
package com.meituan.banma.base.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.privacy.aop.MtTelephonyManagerAOP;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.permission.PermissionInspector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtil {
    /**
     * NET_* codes are returned by getNetworkType and getMobileType; NET_INVALID marks a label that
     * matches no known type.
     */
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_INVALID = -1;
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final String TAG = "NetUtil";

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // The service is looked up through the application context, and a null context or a
        // missing manager yields null, which the callers here treat as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(Context context) {
        // The label is converted in two steps, first to an index and then to a NET_* code; e.g.
        // "wifi" gives index 3 and returns NET_WIFI (1), and "4G" gives index 2 and returns NET_4G
        // (4). The labels "无网络" and "未知" are not empty, so they fall to the default and return
        // NET_INVALID (-1).
        String networkType = getNetworkTypeName(context);
        if (TextUtils.isEmpty(networkType)) {
            return 0;
        }
        int index;
        switch (networkType) {
            case "2G":
                index = 0;
                break;
            case "3G":
                index = 1;
                break;
            case "4G":
                index = 2;
                break;
            case "wifi":
                index = 3;
                break;
            default:
                index = -1;
                break;
        }
        switch (index) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 1;
            default:
                return -1;
        }
    }

    @SuppressLint({"DefaultLocale"})
    public static int getMobileType(Context context) {
        // Unlike getActiveNetworkInfo, this checks neither context nor the manager for null, and
        // it uses the given context rather than the application context.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isNoneMobileNetwork = true;
        if (activeNetworkInfo == null) {
            return NET_NONE;
        }
        // On mobile it returns NET_3G only when the extra info equals "cmnet" ignoring case;
        // otherwise it returns NET_2G. Wi-Fi and ethernet count as NET_WIFI.
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (activeNetworkInfo.getExtraInfo() == null || !activeNetworkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
                isNoneMobileNetwork = false;
            }
            if (!isNoneMobileNetwork) {
                return NET_2G;
            }
            return NET_3G;
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NET_WIFI;
        } else {
            return NET_NONE;
        }
    }

    @SuppressLint({"HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            // The device id is read only when READ_PHONE_STATE is granted; without that
            // permission, or on any exception (which is logged), the result is the empty string.
            if (PermissionInspector.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                deviceId = MtTelephonyManagerAOP.getDeviceId2((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            }
            return deviceId;
        } catch (Exception e) {
            LogUtils.logError(TAG, "getDeviceIdEx: " + e.getMessage());
            return deviceId;
        }
    }

    public static String getHostIp(String hostUrl) {
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(Uri.parse(hostUrl).getHost());
        } catch (UnknownHostException e) {
            LogUtils.logError(TAG, e.toString());
        } catch (SecurityException e) {
            LogUtils.logError(TAG, e.toString());
        }
        // Resolution failures are logged and reported as the empty string rather than thrown.
        if (inetAddress == null) {
            return "";
        }
        return inetAddress.getHostAddress().toString();
    }

    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // SIM operator codes map to three fixed labels, and 46000, 46002 and 46007 share one
        // label; a missing manager, a null code or any other code gives "未知".
        if (telephonyManager == null) {
            return "未知";
        }
        String operator = MtTelephonyManagerAOP.getSimOperator2(telephonyManager);
        if (operator == null) {
            return "未知";
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            return "中国移动";
        }
        if (operator.equals("46001")) {
            return "中国联通";
        }
        if (operator.equals("46003")) {
            return "中国电信";
        }
        return "未知";
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // An active network that reports itself unavailable counts the same as having none.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return "无网络";
        }
        // Every type other than Wi-Fi, ethernet included, goes through the cellular subtype
        // switch.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any subtype not listed maps to "未知".
        switch (networkInfo.getSubtype()) {
            // Subtypes are grouped by generation; note that HSPAP is grouped with LTE under "4G".
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "4G";
            default:
                return "未知";
        }
    }

    /**
     * Returns true if any network is connected; on failure assumes connected.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            // Every network the manager reports is checked, not only the active one, so a single
            // CONNECTED entry is enough for true; a null or empty list gives false.
            NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();
            if (networkInfos == null || networkInfos.length <= 0) {
                return false;
            }
            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        } catch (Throwable th) {
            LogUtils.logError(TAG, "Exception:" + Log.getStackTraceString(th));
            return true;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Unlike hasNetwork, this also requires the active network to report isAvailable(); a null
        // context gives false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        }
        return false;
    }

    public static String ping(String hostName, int times) {
        String pingInfo = "";
        try {
            Runtime r = Runtime.getRuntime();
            // The arguments go in as an array, so hostName stays a single argument and is not
            // split by a shell; "-c times" sets how many echo requests are sent.
            Process p = r.exec(new String[]{"ping", "-c", String.valueOf(times), hostName});
            // The process must finish before its stdout is read, so this call blocks for the whole
            // ping run; an IO or interrupt failure is printed and the result stays the empty
            // string.
            p.waitFor();
            InputStream output = p.getInputStream();
            BufferedReader inBr = new BufferedReader(new InputStreamReader(output));
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[4096];
            // Standard output is read in chunks of up to 4096 chars until read reports end of
            // stream; standard error is not collected.
            while (true) {
                int avail = inBr.read(buf);
                if (avail <= 0) {
                    break;
                }
                sb.append(buf, 0, avail);
            }
            pingInfo = sb.toString();
            inBr.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        return pingInfo;
    }

    public static boolean hasNetwork(Context context) {
        // True whenever an active network exists, even one that is not yet available or connected.
        return getActiveNetworkInfo(context) != null;
    }

    public static String intToIp(int ipInt) {
        return (ipInt & 255) + "." + ((ipInt >> 8) & 255) + "." + ((ipInt >> 16) & 255) + "." + ((ipInt >> 24) & 255);
    }
}
