/*
 * Caches device facts in static fields: display refresh rate, HDR support, screen size and total
 * memory. Each getter returns the cached value once it is positive (or, for HDR, once checked) and
 * otherwise queries the system again. A failed query or a null context leaves the sentinel in
 * place, so the next call retries. Errors are swallowed and the current cached value is returned.
 */
package com.sankuai.meituan.player.vodlibrary.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DeviceInfo {

    private static boolean hdrChecked = false;
    private static boolean hdrSupported = false;
    /**
     * -1 marks a refresh rate not yet read; getRefreshRate2 returns it unchanged when no context
     * is given or the query throws.
     */
    private static float refreshRate = -1;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static long totalMemBytes = 0;
    private static float totalMemMb = 0;

    public static float getRefreshRate2(Context context) {
        if (refreshRate > 0) {
            return refreshRate;
        }

        if (context == null) {
            return refreshRate;
        }

        try {
            refreshRate = ((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
        } catch (Throwable ignore) {

        }
        return refreshRate;
    }

    /**
     * With a context it asks ActivityManager for total RAM; without one it parses /proc/meminfo
     * instead. A zero result is not treated as cached, so it is retried.
     */
    private static long getTotalMemBytes(Context context) {
        if (totalMemBytes > 0) {
            return totalMemBytes;
        }

        if (context != null) {
            try {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                am.getMemoryInfo(mi);
                totalMemBytes = mi.totalMem;
            } catch (Throwable ignore) {

            }
        } else {
            totalMemBytes = readProcMemTotal();
        }
        return  totalMemBytes;
    }

    public static float getTotalMemMb(Context context) {
        if (totalMemMb > 0) {
            return totalMemMb;
        }

        if (context == null) {
            return totalMemMb;
        }
        try {
            // Converts bytes to mebibytes: 4294967296 bytes becomes 4096.0.
            totalMemMb = getTotalMemBytes(context) * 1.0f / 1024 / 1024;
        } catch (Throwable ignore) {

        }
        return totalMemMb;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight > 0) {
            return screenHeight;
        }

        if (context == null) {
            return screenHeight;
        }
        try {
            // Both dimensions are filled together, so the first call to either getter also primes
            // the other.
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;;
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        } catch (Throwable ignore) {

        }
        return screenHeight;
    }
    public static int getScreenWidth(Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        }

        if (context == null) {
            return screenWidth;
        }
        try {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;;
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        } catch (Throwable ignore) {

        }
        return screenWidth;
    }

    /**
     * Scans lines until one whose first whitespace-separated token is MemTotal:, whose value is in
     * kilobytes, so "MemTotal: 3855672 kB" yields 3855672 * 1024 bytes. Returns 0 if the file is
     * missing, has no such line, or the number does not parse.
     */
    private static long readProcMemTotal() {
        long mem = 0;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), "UTF-8"));
            String line = br.readLine();
            while(line != null) {
                String[] tokens = line.split("\\s+");
                if("MemTotal:".equals(tokens[0])) {
                    // The 1024L multiplier makes the product a long, so large kilobyte counts do
                    // not overflow int.
                    mem = Integer.parseInt(tokens[1]) * 1024L;
                    break;
                } else {
                    line = br.readLine();
                }
            }
        } catch (Exception ignore) {

        } finally {
            IOUtils.closeQuietly(br);
        }
        return mem;
    }

    /**
     * hdrChecked is set only after a successful query on API 26 or later, so older devices and
     * failed queries return the current hdrSupported each time without caching it.
     */
    public static boolean isHdr2(Context context) {
        if (hdrChecked) {
            return hdrSupported;
        }

        // Display.isHdr is available only from API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return hdrSupported;
        }

        if (context == null) {
            return false;
        }

        try {
            WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getRefreshRate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hdrSupported = windowManager.getDefaultDisplay().isHdr();
                hdrChecked = true;
            }
        } catch (Throwable ignore){

        }
        return hdrSupported;
    }

}
