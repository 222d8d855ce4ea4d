package com.meituan.metrics.util;

import android.app.ActivityManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Device facts used by the metrics: CPU cores, the CPU's highest frequency, total memory, device
 * level, root.
 */
public final class DeviceUtil {

    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");
    private static volatile int cpuCoreCount;

    private DeviceUtil() {
    }

    /**
     * Number of CPU cores: the cpuN folders under /sys/devices/system/cpu, or the processors the
     * runtime reports when those cannot be listed.
     */
    public static int getCpuCoreCount() {
        int count = cpuCoreCount;
        if (count > 0) {
            return count;
        }
        try {
            File[] cores = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return CPU_DIR.matcher(file.getName()).matches();
                }
            });
            count = cores == null ? 0 : cores.length;
        } catch (SecurityException e) {
            count = 0;
        }
        if (count <= 0) {
            count = Runtime.getRuntime().availableProcessors();
        }
        cpuCoreCount = count;
        return count;
    }

    /**
     * How capable the device is, from its RAM and CPU cores.
     */
    public enum LEVEL {
        UN_KNOW(-1), BAD(0), LOW(1), MIDDLE(2), HIGH(3), BEST(4);

        private final int value;

        LEVEL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final long GB = 1024L * 1024L * 1024L;

    /**
     * UN_KNOW when the RAM cannot be read; else by RAM (under 1 GB bad, 2 GB low, 4 GB middle,
     * 6 GB high, more best), one step lower when there are fewer than 4 cores.
     */
    public static LEVEL getDeviceLevel(Context context) {
        if (context == null) {
            return LEVEL.UN_KNOW;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return LEVEL.UN_KNOW;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        long total = info.totalMem;
        if (total <= 0) {
            return LEVEL.UN_KNOW;
        }
        int step;
        if (total < GB) {
            step = 0;
        } else if (total <= 2 * GB) {
            step = 1;
        } else if (total <= 4 * GB) {
            step = 2;
        } else if (total <= 6 * GB) {
            step = 3;
        } else {
            step = 4;
        }
        if (getCpuCoreCount() < 4 && step > 0) {
            step--;
        }
        return LEVEL.values()[step + 1];
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/su/bin/su"};

    /**
     * True when an su binary is found in one of the usual places.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The most heap this app's Java VM may use, in bytes, as text.
     */
    public static String getMaxMemoryApp(Context context) {
        return String.valueOf(Runtime.getRuntime().maxMemory());
    }

    /**
     * The heap this app's Java VM holds now, in bytes, as text.
     */
    public static String getTotalMemoryApp(Context context) {
        return String.valueOf(Runtime.getRuntime().totalMemory());
    }

    /**
     * The device's total RAM, as {@link #getTotalMemory(Context)} gives it.
     */
    public static String getTotalMemoryPhone(Context context) {
        return getTotalMemory(context);
    }

    /**
     * The ABIs the device supports, most preferred first, joined by ",".
     */
    public static String getAbiList() {
        return android.text.TextUtils.join(",", android.os.Build.SUPPORTED_ABIS);
    }

    /**
     * The device's total RAM in bytes, as text; "N/A" when it cannot be read.
     */
    public static String getTotalMemory(Context context) {
        long total = getTotalMemoryBytes(context);
        return total > 0 ? String.valueOf(total) : "N/A";
    }

    /**
     * The device's total RAM in bytes; 0 when it cannot be read.
     */
    public static long getTotalMemoryBytes(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Math.max(memoryInfo.totalMem, 0);
    }

    /**
     * Stores the CPU part scores (part name to core score) as a JSON object.
     */
    public static final ICIPSerializer<ConcurrentHashMap<String, Double>> PART_SCORES_SERIALIZER =
            new ICIPSerializer<ConcurrentHashMap<String, Double>>() {
                @Override
                public String serializeAsString(ConcurrentHashMap<String, Double> scores) {
                    return new Gson().toJson(scores);
                }

                @Override
                public ConcurrentHashMap<String, Double> deserializeFromString(String text) {
                    return new Gson().fromJson(text, new TypeToken<ConcurrentHashMap<String, Double>>() {
                    }.getType());
                }
            };

    /**
     * One entry of /proc/meminfo (its key with the colon, e.g. "MemTotal:") in bytes; -1 when it
     * can't be read.
     */
    public static long readMemInfo(final String key) {
        final long[] value = {-1L};
        FileUtils.readLines("/proc/meminfo", new FileUtils.LineVisitor() {
            @Override
            public boolean visit(String line) {
                if (!line.startsWith(key)) {
                    return true;
                }
                try {
                    value[0] = Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) * 1024L;
                } catch (NumberFormatException ignored) {
                    // stays -1
                }
                return false;
            }
        });
        return value[0];
    }

    /**
     * Highest maximum frequency over all cores, in kHz, as cpufreq reports it; 0 when no core
     * reports one.
     */
    public static long getCpuMaxFreq() {
        long max = 0;
        int cores = getCpuCoreCount();
        for (int i = 0; i < cores; i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.canRead()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                if (line != null) {
                    max = Math.max(max, Long.parseLong(line.trim()));
                }
            } catch (IOException | NumberFormatException e) {
                // this core gives no value
            }
        }
        return max;
    }
}
