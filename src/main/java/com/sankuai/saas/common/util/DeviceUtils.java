/*
 * Gathers hardware and memory figures about the device: CPU frequency limits from per-core sysfs
 * files, available and total RAM from ActivityManager, the Wi-Fi MAC address, and per-process
 * memory from Debug.MemoryInfo. CPU limits and total memory are cached in static fields, and a
 * cached value is used only when it is positive, so a zero or failed reading is tried again on the
 * next call. getMacAddress falls back from the Wi-Fi manager to scanning network interfaces, and
 * the GB and MB helpers round up getTotalMemory using the Context from SaContext. Failures are
 * logged or swallowed and reported as 0, -1, null or an empty string instead of being thrown.
 */
package com.sankuai.saas.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;
import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.NumberUtils;
import com.sankuai.saas.common.util.log.SaLogger;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtils {
    
    /**
     * 产品名前缀
     */
    private static final String PRODUCT_PREFIX = "TPS";
    public static final String MEM_TOTAL_KEY = "MemTotal:";
    private static final String MEMINFO_PATH = "/proc/meminfo";
    private static final int DEFAULT_INT = 0;
    
    /**
     * Cached readings; 0 means nothing usable has been read yet, which makes the matching getter
     * read again.
     */
    private static long cachedTotalMem;
    private static long cachedMinCpuFreq;
    private static long cachedMaxCpuFreq;
    
    public static long getMaxCpuFreq() {
        long maxFreq = cachedMaxCpuFreq;
        if (maxFreq > 0) {
            return maxFreq;
        }
        
        // Takes the highest cpuinfo_max_freq over cores 0 to count-1; a missing or unparsable file
        // parses to 0 and so never wins. Cores reporting 1800000 and 2400000 give 2400000.
        maxFreq = 0;
        for (int i = 0; i < DeviceUtil.getCpuCoreCount(); i++) {
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            long freq = NumberUtils.parseLong(FileUtils.readFile(path), 0);
            if (maxFreq < freq) {
                maxFreq = freq;
            }
        }
        cachedMaxCpuFreq = maxFreq;
        return maxFreq;
    }
    
    public static long getMinCpuFreq() {
        long minFreq = cachedMinCpuFreq;
        if (minFreq > 0) {
            return minFreq;
        }
        
        // Starting at Long.MAX_VALUE lets any positive reading replace it; absent files and
        // readings of 0 are skipped, so a core with no value cannot pull the minimum down to 0.
        minFreq = Long.MAX_VALUE;
        for (int i = 0; i < DeviceUtil.getCpuCoreCount(); i++) {
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_min_freq";
            if (new File(path).exists()) {
                long freq = NumberUtils.parseLong(FileUtils.readFile(path), 0);
                if (freq < minFreq && freq > 0) {
                    minFreq = freq;
                }
            }
        }
        if (minFreq == Long.MAX_VALUE) { // 未读取到cpu频率
            return 0;
        }
        // Cached only when at least one core gave a positive value; the not-found case above
        // returns 0 without caching.
        cachedMinCpuFreq = minFreq;
        return minFreq;
    }
    
    public static long getAvailableMemory(Context context) {
        // -1 is returned only when the query throws; when the ActivityManager is null, the
        // unfilled MemoryInfo is read and its default availMem of 0 is returned.
        long availMem = -1;
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            availMem = memoryInfo.availMem;
        } catch (Throwable e) {
            SaLogger.errorWithThrowable("CommonUtil", "getFreeMemorySystem error", e);
        }
        return availMem;
    }
    
    @Nullable
    public static String getMacAddress() {
        String macAddress = null;
        final Context context = SaContext.getContext();
        WifiManager wifiManager =
                (WifiManager)
                        context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi manager is asked only when Wi-Fi is on and ACCESS_WIFI_STATE is granted;
        // otherwise macAddress stays null and the interface fallback below runs.
        if (wifiManager != null
                && wifiManager.isWifiEnabled()
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_WIFI_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            try {
                macAddress = MtWifiManagerAOP.getMacAddress2(MtWifiManagerAOP.getConnectionInfo2(wifiManager));
            } catch (Exception e) {
                SaLogger.debugWithThrowable("CommonUtil", "fetch mac address fail", e);
            }
        }
        // 未取到或取到系统占位地址时，改从网卡读取
        if (TextUtils.isEmpty(macAddress) || TextUtils.equals(macAddress, "02:00:00:00:00:00")) {
            // The fallback result replaces macAddress only when it is non-empty, so the value from
            // the Wi-Fi manager is kept if the scan finds nothing.
            String mac = getMacAddressFromInterface();
            if (!TextUtils.isEmpty(mac)) {
                macAddress = mac;
            }
        }
        return macAddress;
    }
    
    /**
     * Returns the address of the first interface named wlan0 that has a non-empty hardware
     * address, or null when none matches or enumeration throws.
     */
    private static String getMacAddressFromInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    NetworkInterface ni = interfaces.nextElement();
                    byte[] macBytes = MtWifiManagerAOP.getHardwareAddress2(ni);
                    if (macBytes != null
                            && macBytes.length > 0
                            && TextUtils.equals(ni.getName(), "wlan0")) {
                        StringBuilder buf = new StringBuilder();
                        for (byte p : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon; %X treats a
                            // Byte as unsigned, so -1 prints FF. Six bytes give 18 characters
                            // before the trailing colon is removed.
                            buf.append(String.format("%02X:", p));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        return buf.toString();
                    }
                }
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable("CommonUtil", "fetch mac address fail", e);
        }
        return null;
    }
    
    /**
     * A cached positive total is returned even for a null context; otherwise a null context yields
     * 0, and a failed query leaves the cache at 0 so that the next call tries again.
     */
    public static long getTotalMemory(final Context context) {
        if (cachedTotalMem > 0) {
            return cachedTotalMem;
        }
        
        if (context != null) {
            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memoryInfo);
                cachedTotalMem = memoryInfo.totalMem;
            } catch (Throwable ignore) {
            }
            return cachedTotalMem;
        }
        
        return 0;
    }
    
    // 汇总当前进程各部分的内存占用
    public static String getMemoryDetail() {
        // On API 23 and later each figure is the kilobyte string from getMemoryStat for a summary
        // key. Older versions use the private-dirty fields and estimate System as total PSS minus
        // private dirty and private clean. Any Throwable gives an empty string.
        try {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            Debug.getMemoryInfo(info);
            StringBuilder builder = new StringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.append(" Java Heap:");
                builder.append(info.getMemoryStat("summary.java-heap"));
                builder.append(" Native Heap:");
                builder.append(info.getMemoryStat("summary.native-heap"));
                builder.append(" Code:");
                builder.append(info.getMemoryStat("summary.code"));
                builder.append(" Stack:");
                builder.append(info.getMemoryStat("summary.stack"));
                builder.append(" Graphics:");
                builder.append(info.getMemoryStat("summary.graphics"));
                builder.append(" Private Other:");
                builder.append(info.getMemoryStat("summary.private-other"));
                builder.append(" System:");
                builder.append(info.getMemoryStat("summary.system"));
                builder.append(" TOTAL SWAP:");
                builder.append(info.getMemoryStat("summary.total-swap"));
                builder.append(" TOTAL:");
                builder.append(info.getMemoryStat("summary.total-pss"));
            } else {
                builder.append(" Java Heap:");
                builder.append(info.dalvikPrivateDirty);
                builder.append(" Native Heap:");
                builder.append(info.nativePrivateDirty);
                builder.append(" Private Other:~ ");
                builder.append(info.otherPrivateDirty);
                builder.append(" System:");
                builder.append(
                        info.getTotalPss() - info.getTotalPrivateDirty() - info.getTotalPrivateClean());
                builder.append(" TOTAL:");
                builder.append(info.getTotalPss());
            }
            return builder.toString();
        } catch (Throwable ignore) {
        }
        return "";
    }
    
    // 判断是否 tps 产品
    public static boolean isTpsProduct() {
        // Case-sensitive prefix test of Build.PRODUCT.
        return Build.PRODUCT.startsWith(PRODUCT_PREFIX);
    }
    
    public static int getTotalMemoryGb() {
        long totalMemory = getTotalMemory(SaContext.getContext());
        // Divides bytes by 1024³ in floating point and rounds up, so 3.7 GiB reports 4 and an
        // unknown total of 0 reports 0.
        return (int) Math.ceil(totalMemory / (1024. * 1024. * 1024.));
    }
    
    public static String getTotalMemoryGbText() {
        return getTotalMemoryGb() + "GB";
    }
    
    public static int getTotalMemoryMb() {
        long totalMemory = getTotalMemory(SaContext.getContext());
        // Same ceiling at MiB scale: 1,500,000 bytes is about 1.43 MiB and reports 2.
        return (int) Math.ceil(totalMemory / (1024.0 * 1024.0));
    }
    
    public static long getTotalPssMb() {
        try {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            Debug.getMemoryInfo(info);
            // getTotalPss is in kilobytes, so integer division by 1024 gives whole megabytes,
            // truncated: 2047 kB becomes 1.
            return info.getTotalPss() / 1024;
        } catch (Throwable ignore) {
        }
        return 0;
    }
}
