/*
 * Collects device facts for metrics: the size of the app's reference profile, CPU feature flags
 * from /proc/cpuinfo, whether an su binary is executable, and build and display values. The build
 * and display getters cache their value in an instance field on first use and read it again
 * whenever the cached string is empty. The other methods compute a fresh value on each call.
 */
package com.meituan.metrics.sys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class CommonStatus {
    /**
     * The profile path is built as PROFILE_DIR, then the package name, then PROFILE_FILE_NAME.
     */
    private static final String PROFILE_DIR = "/data/misc/profiles/ref/";
    private static final String PROFILE_FILE_NAME = "primary.prof";

    private String brand;
    private String manufacturer;
    private String model;
    private String density;
    private String screenHeight;
    private String screenWidth;

    /**
     * Static, so no instance is needed; returns -1 when the file is absent, otherwise its length
     * in bytes.
     */
    public static long getProfileSize(Context context) {
        File profileFile = new File(new File(PROFILE_DIR, context.getPackageName()), PROFILE_FILE_NAME);

        if (!profileFile.exists()) {
            return -1;
        }

        return profileFile.length();
    }

    /**
     * Scans lines up to the first one containing Features. If none matches, line ends as null,
     * TextUtils.isEmpty is true and "unknown" is returned; any read error gives the same result.
     */
    public String getCpuFeatures() {
        String cpuInfo = "unknown";

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));

            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains("Features")) {
                    break;
                }
            }

            if (!TextUtils.isEmpty(line)) {
                String[] lineParts = line.split(":");

                if (lineParts.length > 1) {
                    // Only the text between the first and second colon is kept, trimmed, so
                    // "Features : fp asimd" gives "fp asimd".
                    cpuInfo = lineParts[1].trim();
                }
            }
        } catch (Throwable ignore) {
        } finally {
            // Runs on both success and failure; reader is still null if opening the file threw.
            IOUtils.closeQuietly(reader);
        }

        return cpuInfo;
    }

    /**
     * Checks two fixed su locations and returns true if either exists and is executable.
     */
    public boolean isRooted() {
        File file = new File("/system/bin/su");

        if (file.exists() && file.canExecute()) {
            return true;
        }

        file = new File("/system/xbin/su");

        return file.exists() && file.canExecute();
    }

    public String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }

        return brand;
    }

    public String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
        }

        return manufacturer;
    }

    public String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }

        return model;
    }

    public String getDensity() {
        if (TextUtils.isEmpty(density)) {
            // The float is turned into text, so 2.75f becomes "2.75"; values come from the system
            // resources, not from an app context.
            density = Resources.getSystem().getDisplayMetrics().density + "";
        }

        return density;
    }

    public String getScreenHeight() {
        if (TextUtils.isEmpty(screenHeight)) {
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels + "";
        }

        return screenHeight;
    }

    public String getScreenWidth() {
        if (TextUtils.isEmpty(screenWidth)) {
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels + "";
        }

        return screenWidth;
    }

    public String[] getSupportedAbis() {
        return Build.SUPPORTED_ABIS;
    }

    public int getBitness() {
        // Any 64-bit ABI makes the result 64, otherwise 32.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 64 : 32;
    }
}
