/*
 * Measures the on-disk size of fixed sets of directories tied to a framework code and, when the
 * total exceeds a configured cap, sends a detailed metrics event. It scans and reports only;
 * nothing is deleted here. cleanByFramework is the entry point: it returns at once unless the
 * static enabled flag is set, then picks a path list from the framework string and passes it to
 * cleanPaths. cleanPaths scans each path, sums the sizes and reports the scan result as JSON,
 * together with the cleanup figures passed in by the caller.
 */
package com.meituan.android.cipstorage;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LRUExceptionReporter {
    /**
     * Off by default. While it is false, cleanByFramework does nothing.
     */
    public static boolean enabled = false;
    static final int DEFAULT_TYPE = 1;
    static final String EVENT_NAME = "cipsm.lruclean.ex";

    /**
     * Each list below is scanned as a whole, and its node sizes are summed into one total.
     */
    static final List<String> MRN_PATHS = Arrays.asList(
            "/internal/files/cips/common/mrn_default/assets/mrn_dio",
            "/internal/files/cips/common/mrn_default/assets/mrn_attachment",
            "/internal/files/cips/common/mrn_cache/code_cache");

    static final List<String> HERA_PATHS = Arrays.asList(
            "/internal/files/cips/common/mtplatform_mmp/assets/hera/app",
            "/internal/files/cips/common/mtplatform_mmp/assets/hera/framework/pkgsource");

    static final List<String> MSC_PATHS = Arrays.asList(
            "/internal/files/cips/common/ddload/assets/msc",
            "/internal/files/cips/common/ddload/assets/mscsdk",
            "/internal/files/cips/common/mtplatform_msc/assets/PackageAttachment");

    static final List<String> TITANS_PATHS = Arrays.asList(
            "/internal/files/cips/common/ddload/assets/titansx");

    static final List<String> MACH_PATHS = Arrays.asList(
            "/internal/files/cips/common/wm_mach/assets/mach/template/prod",
            "/internal/files/cips/common/wm_mach/assets/machpro/template/prod");


    /**
     * Framework codes "1" and "2" match only by number. "3"/"msc", "4"/"titansx" and "6"/"mach"
     * match by number or by name. Any other value, such as "5" or null, reports nothing.
     */
    static void cleanByFramework(String framework,
                                 CIPSStrategy.LRUConfig lruConfig,
                                 long cleanDataMaxSize,
                                 long totalRemovedSize,
                                 long totalFailedSize) {
        if (!enabled) {
            return;
        }
        if (TextUtils.equals(framework, String.valueOf(1))) {
            cleanPaths(framework, MRN_PATHS, lruConfig, cleanDataMaxSize, totalRemovedSize, totalFailedSize);
        } else if (TextUtils.equals(framework, String.valueOf(2))) {
            cleanPaths(framework, HERA_PATHS, lruConfig, cleanDataMaxSize, totalRemovedSize, totalFailedSize);
        } else if (TextUtils.equals(framework, String.valueOf(3)) || TextUtils.equals(framework, "msc")) {
            cleanPaths(framework, MSC_PATHS, lruConfig, cleanDataMaxSize, totalRemovedSize, totalFailedSize);
        } else if (TextUtils.equals(framework, String.valueOf(4)) || TextUtils.equals(framework, "titansx")) {
            cleanPaths(framework, TITANS_PATHS, lruConfig, cleanDataMaxSize, totalRemovedSize, totalFailedSize);
        } else if (TextUtils.equals(framework, String.valueOf(6)) || TextUtils.equals(framework, "mach")) {
            cleanPaths(framework, MACH_PATHS, lruConfig, cleanDataMaxSize, totalRemovedSize, totalFailedSize);
        }
    }

    private static void cleanPaths(String framework,
                                   List<String> paths,
                                   CIPSStrategy.LRUConfig lruConfig,
                                   long cleanDataMaxSize,
                                   long totalRemovedSize,
                                   long totalFailedSize) {
        List<CIPSStorageOwnerTask.FileNode> fileNodes = new ArrayList<>();
        long size = 0;
        // Start time for collect_cost, the elapsed milliseconds spent scanning.
        long start = SystemClock.elapsedRealtime();
        for (String path : paths) {
            // A path whose scan returns null is left out of both the JSON and the total.
            CIPSStorageOwnerTask.FileNode fileNode = CIPSStorageOwnerTask.FileNode.create(path).scan(DEFAULT_TYPE);
            if (fileNode != null) {
                fileNodes.add(fileNode);
                size += fileNode.size;
            }
        }
        // maxSize is scaled by 1024 * 1024, so 100 becomes 104,857,600, and a total of 110,000,000
        // would be reported. The L suffixes keep the product in long arithmetic.
        if (size > lruConfig.maxSize * 1024L * 1024L) {
            String data = CIPSStorageOwnerTask.FileNode.toJsonString(fileNodes);
            Map<String, Object> maps = new HashMap<>();
            maps.put("totalRemovedSize", totalRemovedSize);
            maps.put("totalFailedSize", totalFailedSize);
            maps.put("cleanDataMaxSize", cleanDataMaxSize);
            maps.put("maxSize", lruConfig.maxSize);
            maps.put("duration", lruConfig.duration);
            maps.put("collect_cost", SystemClock.elapsedRealtime() - start);
            // A boolean from CIPSStrategy, sent as 1 or 0.
            maps.put("lfls", CIPSStrategy.isLowFreqAndStorageUser() ? 1 : 0);
            maps.put("framework", framework);
            maps.put("user_storage_type", CIPSStrategy.getDefaultUserStorageType());
            maps.put("autoCleanABTestKey", CIPSStrategy.getAbTestKey(framework));
            // The summed size is passed as the event value, and the JSON of the scanned nodes goes
            // along as the final data argument.
            CIPSMetricsContext.reportDetailed(EVENT_NAME, "", size, maps, false, "m2", data);
        }
    }

}
