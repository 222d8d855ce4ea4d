/*
 * Static helpers for choosing the QUIC path and classifying URLs. canUseQuic combines a cached
 * 64-bit check with a scan of the process memory map. The other helpers compare URL strings
 * against prefixes or against a set of simple wildcard patterns.
 */
package com.dianping.nvnetwork.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Set;

/**
 * 类UtilTool
 */

public class UtilTool {
    private static final String HTTPS_PREFIX = "https://";
    private static final String HTTP_PREFIX = "http://";

    /**
     * 读取进程maps，先出现64位系统库时返回true，先出现32位系统库或未找到时返回false
     */
    private static boolean isSystemLibLoaded() {
        BufferedReader reader = null;
        boolean loaded = false;
        try {
            int currentPID = android.os.Process.myPid();
            File mapFile = new File("/proc/" + currentPID + "/maps");
            reader = new BufferedReader(new FileReader(mapFile));

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("/system/lib64/")) {
                    loaded = true;
                    break;
                }
                if (line.contains("/system/lib/")) {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
    /**
     * Whether the QUIC library can run here: a 64-bit process whose maps show the 64-bit system
     * libraries.
     */
    public static boolean canUseQuic() {
        return is64Bit() && isSystemLibLoaded();
    }

    /**
     * Cache for is64Bit: it holds -1 until the first call, then 1 for 64-bit and 0 otherwise, so
     * the platform check runs only once.
     */
    private static int abi64State = -1;
    public static boolean is64Bit() {
        if(abi64State >= 0) {
            return abi64State == 1;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            abi64State = android.os.Process.is64Bit() ? 1 : 0;
        } else {
            // Process.is64Bit does not exist before Android M, so the primary ABI name is searched
            // for "64", as in "arm64-v8a".
            abi64State = Build.CPU_ABI.contains("64") ? 1 : 0;
        }
        return abi64State == 1;
    }
    public static boolean startsWithIgnoreCase(String origin, String specific) {
        if(TextUtils.isEmpty(origin) || TextUtils.isEmpty(specific)) {
            return false;
        }
        String contrast = origin.length() > specific.length() ? origin.substring(0, specific.length()) : origin;
        return contrast.equalsIgnoreCase(specific);
    }

    public static boolean isHttpUrl(String url) {
        // These prefix checks are case-sensitive, unlike startsWithIgnoreCase.
        return TextUtils.isEmpty(url) ? false : (url.startsWith(HTTPS_PREFIX) || url.startsWith(HTTP_PREFIX));
    }

    public static boolean isHttpsUrl(String url) {
        return TextUtils.isEmpty(url) ? false : url.startsWith(HTTPS_PREFIX);
    }

    public static boolean matchesUrlPattern(String url, Set<String> patternsSet) {
        if(TextUtils.isEmpty(url) || patternsSet == null || patternsSet.isEmpty()){
            return false;
        }
        for(String eachPattern : patternsSet) {
            if(TextUtils.isEmpty(eachPattern)) {
                continue;
            }
            if(eachPattern.contains("*")) {
                if(eachPattern.equals("*")) {
                    return true;
                }
                String[] splitArr = eachPattern.split("\\*");
                if(splitArr.length == 1 && url.startsWith(splitArr[0])) {
                    return true;
                }
                if(splitArr.length == 2 && url.startsWith(splitArr[0]) && url.endsWith(splitArr[1])) {
                    return true;
                }
            } else {
                if(url.equals(eachPattern)) {
                    return true;
                }
            }
        }
        return false;
    }
}
