/*
 * Measures how many days ago each DIO file under a fixed set of per-business asset directories in
 * the app data directory was last accessed, and sends the results to metrics.
 * recordAllBusinessAccess picks the enabled businesses and recordBusinessAccess resolves each
 * one's directory. scanDirectory then walks it, filling a path-to-days map and a
 * day-bucket-to-bytes array, which reportAccessMetrics turns into dimensions and a JSON body. Ages
 * are measured from a first-access timestamp kept in a CIPStorageCenter store, and
 * shouldReportAccess uses the same store to limit reporting to once every 12 hours.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import android.util.SparseLongArray;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.utils.Logger;
import com.meituan.android.cipstoragemetrics.FileMetricsUtil;
import com.meituan.dio.DioReader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.O)
public class DioAccessRecorder {
    /**
     * Each path is appended to the data directory's absolute path, so it needs the leading slash.
     * scanDirectory also searches for it as a prefix to strip from reported file paths.
     */
    static final String gameAssetsDir = "/files/cips/common/ddload/assets/game";
    static final String mrnAssetsDir = "/files/cips/common/mrn_default/assets/mrn_dio";
    static final String mmpAssetsDir = "/files/cips/common/mtplatform_mmp/assets/hera/app";
    static final String mscAssetsDir = "/files/cips/common/ddload/assets/msc";
    static final String knbAssetsDir = "/files/cips/common/ddload/assets/titansx";

    final static String ACCESS_METRIC_NAME = "cips.dio.access";
    private final static String LAST_REPORT_TS_KEY = "cips.dio.access.last.ts";
    private final static String FIRST_ACCESS_KEY = "cips.dio.access_first";
    private final static String FILE_PREFIX = "dio_access_";
    /**
     * 86,400,000 ms; day counts come from integer division by this value, so partial days are
     * dropped.
     */
    final static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
    private final CIPStorageCenter storageCenter;
    private final Context context;
    private final long firstAccessTime;
    private final Gson gson = new Gson();

    private final ICIPSerializer<Map<Integer, Set<String>>> mapSerializer = new ICIPSerializer<Map<Integer, Set<String>>>() {
        @Override
        public Map<Integer, Set<String>> deserializeFromString(String value) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds
            // integer-keyed string sets instead of a raw map.
            Type objectType = new TypeToken<Map<Integer, Set<String>>>() {
            }.getType();
            return gson.fromJson(value, objectType);
        }

        @Override
        public String serializeAsString(Map<Integer, Set<String>> value) {
            return gson.toJson(value);
        }
    };

    public DioAccessRecorder(Context context) {
        this.context = context;
        storageCenter = CIPStorageCenter.instance(context, ACCESS_METRIC_NAME);
        // Any non-positive stored value counts as unset. The first construction stores the current
        // time, and later instances reuse it, so the baseline survives restarts.
        long firstTime = storageCenter.getLong(FIRST_ACCESS_KEY, -1);
        if (firstTime <= 0) {
            firstTime = System.currentTimeMillis();
            storageCenter.setLong(FIRST_ACCESS_KEY, firstTime);
        }
        firstAccessTime = firstTime;
    }

    /**
     * Recurses into subdirectories and ignores files that are not DIO. A missing, non-directory or
     * empty dir adds nothing, which leaves the caller with an empty map and no report.
     */
    private void scanDirectory(File dir, Map<String, Integer> frequencyMap, SparseLongArray lastAccessSizeMap, String removedPrefix) {
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file, frequencyMap, lastAccessSizeMap, removedPrefix);
                continue;
            }
            if (!isDioFile(file)) {
                continue;
            }
            // This is an age in days, not a count of accesses, and the call may touch the file as
            // a side effect.
            int freq = getAccessAgeDays(file);
            String path = file.getAbsolutePath();
            // 截断前缀 ，只保留业务内的相对路径
            int idx = path.indexOf(removedPrefix);
            // For example, ".../assets/game/a/b.dio" with the game prefix becomes "a/b.dio"; the
            // +1 skips the separator after the prefix. Paths where the prefix is not found (idx
            // -1) stay absolute.
            if (idx > 0) {
                path = path.substring(idx + removedPrefix.length() + 1);
            }
            frequencyMap.put(path, freq);
            // The byte buckets are capped while the per-file map keeps the exact age. A 45-day-old
            // file is stored as 45 in frequencyMap but adds its size to bucket 31.
            if (freq > 30) {
                // 超过一个月，归到31天
                freq = 31;
            }
            long totalSize = lastAccessSizeMap.get(freq, 0);
            totalSize += file.length();
            lastAccessSizeMap.put(freq, totalSize);
        }
    }

    /**
     * 收集某个业务的 dio 文件最近访问时间分布情况， 透传到 metrics 平台
     */
    private void recordBusinessAccess(String business, String businessAssetsDir) {
        Map<String, Integer> frequencyMap = new HashMap<>();
        // Without a data directory there is nothing to scan and no metric is sent.
        File dataDir = FileMetricsUtil.getAppDataDir(context);
        if (dataDir == null) {
            return;
        }

        File dir = new File(dataDir.getAbsolutePath() + businessAssetsDir);
        SparseLongArray lastAccessSizeMap = new SparseLongArray();
        scanDirectory(dir, frequencyMap, lastAccessSizeMap, businessAssetsDir);
        reportAccessMetrics(business, frequencyMap, lastAccessSizeMap);
    }

    /**
     * Returns the file's last access time (atime) in milliseconds.
     * <p>
     * Note that many file systems are mounted with the noatime or relatime options, so the
     * atime is updated much less often than the file is actually accessed.
     * <p>
     * Falls back to the last modification time if stat fails.
     *
     * @param file file
     * @return access time
     */
    public static long getLastAccessTime(File file) {
        try {
            StructStat fileStat = Os.stat(file.getAbsolutePath());
            // st_atime is in whole seconds, so the result is a multiple of 1000 ms.
            return fileStat.st_atime * 1000;
        } catch (ErrnoException e) {
            Logger.getInstance().logJoined("getLastAccessTimeMillis error", e.getMessage());
            e.printStackTrace();
            // 返回修改时间
            return file.lastModified();
        }
    }

    /**
     * Turns each integer key into a string JSON key. If one put fails, it is logged and that key
     * is left out.
     */
    static JSONObject sparseArrayToJson(SparseLongArray sparseArray) {
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < sparseArray.size(); i++) {
            int key = sparseArray.keyAt(i);
            long value = sparseArray.get(key);
            try {
                jsonObject.put(String.valueOf(key), value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    private void reportAccessMetrics(String business, Map<String, Integer> frequencyMap, SparseLongArray lastAccessSizeMap) {
        // An empty map means no DIO files were found, so businesses with no files send nothing.
        if (frequencyMap.size() <= 0) {
            // no dio files, do nothing
            return;
        }
        Map<String, Object> dims = new HashMap<>();
        dims.put("framework", business);
        dims.put("firstHasAccessTime", firstAccessTime);
        dims.put("now", System.currentTimeMillis());
        dims.put("lfls", CIPSStrategy.isLowFreqAndStorageUser() ? 1 : 0);
        FileMetricsUtil.AppStorageStats storageStats = FileMetricsUtil.getAppStorageStats(context);
        if (storageStats != null) {
            dims.put("app_storage_data", storageStats.dataBytes);
        }

        // 构造上报的 JSON 内容
        JSONObject jsonBody = new JSONObject();
        JSONObject fileAccessTimeMap = new JSONObject();
        // This uses the uncapped ages, so maxAccessInterval can be above the 31 used for byte
        // buckets.
        int maxFreq = 0;
        for (Map.Entry<String, Integer> entry : frequencyMap.entrySet()) {
            String key = entry.getKey();
            int value = entry.getValue();
            if (value > maxFreq) {
                maxFreq = value;
            }
            try {
                fileAccessTimeMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dims.put("maxAccessInterval", maxFreq);
        try {
            jsonBody.put("files", fileAccessTimeMap);
            jsonBody.put("atimes", sparseArrayToJson(lastAccessSizeMap));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bucket sum equals the total size of every DIO file scanned, and it is reported as
        // the metric value.
        long totalSize = 0;
        for (int i = 0; i < lastAccessSizeMap.size(); i++) {
            totalSize += lastAccessSizeMap.get(lastAccessSizeMap.keyAt(i));
        }
        CIPSMetricsContext.reportDetailed(
                ACCESS_METRIC_NAME, "", totalSize,
                dims, false, "m2", jsonBody.toString());
    }

    /**
     * Checks only the five fixed keys, in a fixed order, and ignores any other entries. Each
     * enabled business runs its own full recursive scan and report.
     */
    public void recordAllBusinessAccess(Map<String, ICIPSStrategyController.BusinessLRUConfig> businessConfigs) {
        if (businessConfigs == null) {
            return;
        }
        if (businessConfigs.size() <= 0) {
            return;
        }
        ICIPSStrategyController.BusinessLRUConfig config = businessConfigs.get("mgc");
        if (config != null) {
            if (config.enabled) {
                recordBusinessAccess("mgc", gameAssetsDir);
            }
        }
        config = businessConfigs.get("mrn");
        if (config != null) {
            if (config.enabled) {
                recordBusinessAccess("mrn", mrnAssetsDir);
            }
        }

        config = businessConfigs.get("mmp");
        if (config != null) {
            if (config.enabled) {
                recordBusinessAccess("mmp", mmpAssetsDir);
            }
        }
        config = businessConfigs.get("msc");
        if (config != null) {
            if (config.enabled) {
                recordBusinessAccess("msc", mscAssetsDir);
            }
        }

        config = businessConfigs.get("knb");
        if (config != null) {
            if (config.enabled) {
                recordBusinessAccess("knb", knbAssetsDir);
            }
        }
    }

    /**
     * An atime earlier than the recorded first access, or an unset baseline, makes the file count
     * as just accessed. It returns 0 and touches the file, so files already present begin aging
     * from the first scan. The day count is truncated, so 47 hours gives 1.
     */
    public int getAccessAgeDays(File file) {
        long lastAccessTime = getLastAccessTime(file);
        if (lastAccessTime < firstAccessTime || firstAccessTime <= 0) {
            lastAccessTime = System.currentTimeMillis();
            com.meituan.dio.utils.FileUtil.touch(file);
        }
        long delta = System.currentTimeMillis() - lastAccessTime;
        return (int) (delta / MILLIS_PER_DAY);
    }

    /**
     * Returns 0 when no baseline is set; otherwise whole days since it, truncated.
     */
    public int getDaysSinceFirstAccess() {
        if (firstAccessTime <= 0) {
            return 0;
        }
        long delta = System.currentTimeMillis() - firstAccessTime;
        return (int) (delta / MILLIS_PER_DAY);
    }

    /**
     * Both bounds are inclusive. Unlike getAccessAgeDays, a file whose atime is before the
     * baseline returns false here, though it is still touched, so later checks see a fresh atime.
     */
    public boolean isAccessedBetween(File file, long startMillis, long endMillis) {
        long lastAccessTime = getLastAccessTime(file);
        if (lastAccessTime < firstAccessTime || firstAccessTime <= 0) {
            // 访问时间早于首次记录时间或首次记录时间无效时，一律当做过期
            com.meituan.dio.utils.FileUtil.touch(file);
            return false;
        }
        return lastAccessTime >= startMillis && lastAccessTime <= endMillis;
    }

    public boolean shouldReportAccess() {
        long lastReportTime = storageCenter.getLong(LAST_REPORT_TS_KEY, 0);
        long now = System.currentTimeMillis();
        // 12 小时内最多上报一次
        if (lastReportTime == 0 || now - lastReportTime >= 43200000L) {
            storageCenter.setLong(LAST_REPORT_TS_KEY, now);
            return true;
        }
        return false;
    }

    public static boolean isDioFile(File file) {
        // Checks the name suffix first, so archive detection runs only on files without a ".dio"
        // ending.
        return file.getName().endsWith(".dio") || DioReader.isDioArchive(file);
    }
}
