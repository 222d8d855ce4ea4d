/*
 * Rates the device's CPU and memory and caches the result in memory and in the
 * "metrics_device_config_sp" preferences. Scoring reads each core's maximum frequency from sysfs
 * and each core's CPU part from /proc/cpuinfo. It maps each part to a weight, using overrides from
 * a storage channel ahead of a built-in table. The score is the sum over cores of weight times
 * frequency in GHz, plus total memory in GB. Core frequencies and core weights are computed lazily
 * once per process into static arrays, and frequencies must be loaded before per-core weights
 * because the per-core JSON indexes them. Reading the cores also saves a JSON description of them,
 * which getCpuInfo later serves.
 */
package com.meituan.metrics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.metricx.utils.Logger;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.common.utils.NumberUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDeviceLevel {
    private static final String TAG = "NewDeviceLevel";

    private static final String CPU_CORES_KEY = "cpuCores";
    private static final String CPU_PART_KEY = "cpuPart";
    private static final String CPU_FREQUENCY_KEY = "cpuFrequency";
    private static final String CPU_SCORE_KEY = "cpuScore";
    private static final String CPU_INFO_KEY = "cpuInfo";
    static final String ENABLE_SCORE_KEY = "enableScore";

    private static final String SCORE_KEY = "score";
    static final String NEW_LEVEL_KEY = "newLevel";
    static final String USE_NEW_LEVEL_KEY = "useNewLevel";

    /**
     * Placeholder for cores that no "CPU part" line reached; being negative, it makes computeScore
     * return -1.
     */
    private static final int UNSET_SCORE_INT = -2;
    /**
     * Returned as the CPU score when computeScore throws, so a failed computation is never
     * mistaken for a valid positive score.
     */
    private static final int INVALID_SCORE_INT = -2;
    private static final int UNKNOWN_FREQUENCY = -1;
    /**
     * A value of 0 means nothing is cached yet; a negative value here still counts as cached in
     * getDeviceScore.
     */
    private static float cachedScore = 0.0f;
    private static volatile long[] cpuMaxFrequencies = null;
    private static volatile double[] coreScores = null;

    private static volatile String cpuInfoCache = null;

    /**
     * CPU part 到核分数的映射，为空时从 CIPStorage（cpu_part_scores / cpuPartScores）加载
     */
    static Map<String, Double> partScores = new ConcurrentHashMap<>();


    /**
     * Returns an override from partScores when one is present and non-null, mapping any negative
     * override to -1; otherwise it falls back to the built-in table. An empty or null part gives
     * -1.
     */
    private static double getPartScore(String cpuPart) {
        double score = -1;

        if (!TextUtils.isEmpty(cpuPart)) {
            if (partScores.containsKey(cpuPart)) {
                Double cpuPartScore = partScores.get(cpuPart);
                if (cpuPartScore != null) {
                    score = cpuPartScore < 0 ? -1 : cpuPartScore;
                    return score;
                }
            }
            score = scoreForCpuPart(cpuPart);
        }
        return score;
    }


    private static JSONObject buildCpuCoreJson(long maxFrequency, String cpuPart) throws JSONException {
        JSONObject cpuCore = new JSONObject();
        cpuCore.put(CPU_PART_KEY, cpuPart);
        cpuCore.put(CPU_FREQUENCY_KEY, maxFrequency);
        cpuCore.put(CPU_SCORE_KEY, getPartScore(cpuPart));
        return cpuCore;
    }


    //读取cpu每个核的型号得到cpu信息
    private static double[] readCoreScores(Context context) {

        // Every core starts at UNSET_SCORE_INT, so any core left unassigned makes the whole score
        // unknown.
        double[] scores = new double[DeviceUtil.getCpuCoreCount()];

        JSONObject cpuInfo = new JSONObject();
        JSONArray cpuCores = new JSONArray();

        Set<Integer> coreSet = new HashSet<>(DeviceUtil.getCpuCoreCount());

        // buildCpuCoreJson indexes cpuMaxFrequencies by core, so they must be loaded before
        // parsing.
        initMaxFrequencies();

        Arrays.fill(scores, UNSET_SCORE_INT);

        BufferedReader fileReader = null;

        try {
            fileReader = new BufferedReader(new FileReader("/proc/cpuinfo"));

            String line;
            JSONObject[] cpuCoreJsons = new JSONObject[DeviceUtil.getCpuCoreCount()];
            boolean hasIdenticalCore = true;

            while ((line = fileReader.readLine()) != null) {
                // "processor\t: " is 12 characters long, so the core index starts at offset 12;
                // cores are collected until the next "CPU part" line assigns them.
                if (line.startsWith("processor\t: ")) {
                    int coreId = Integer.parseInt(line.substring(12));
                    coreSet.add(coreId);
                } else if (line.startsWith("CPU part\t: ")) {
                    String cpuPartVal = line.substring(11);
                    double partScore = getPartScore(cpuPartVal);

                    // The first part line fills every core, so a cpuinfo that lists a single part
                    // still covers all cores. Later part lines overwrite only the cores collected
                    // since the previous one. For example, with processors 0..3 each followed by
                    // its own part line, the first part line sets all four cores, and each later
                    // line rewrites one core.
                    if (hasIdenticalCore) {
                        hasIdenticalCore = false;

                        Arrays.fill(scores, partScore);
                        for (int i = 0; i < cpuCoreJsons.length; i++) {
                            cpuCoreJsons[i] = buildCpuCoreJson(cpuMaxFrequencies[i], cpuPartVal);
                        }
                    } else {
                        for (Integer core : coreSet) {
                            // Core ids beyond the core count are skipped, so they cannot index
                            // past the arrays.
                            if (core == null || core >= DeviceUtil.getCpuCoreCount()) {
                                continue;
                            }
                            scores[core] = partScore;
                            cpuCoreJsons[core] = buildCpuCoreJson(cpuMaxFrequencies[core], cpuPartVal);
                        }
                    }

                    // Clearing the set ties each part line only to the processor lines that came
                    // just before it.
                    coreSet.clear();
                }
            }

            for (JSONObject core : cpuCoreJsons) {
                cpuCores.put(core);
            }
            cpuInfo.put(CPU_CORES_KEY, cpuCores);
            // Total memory is shifted from bytes to MB and then divided by 1024 to get GB; for
            // example, 8 GiB gives 8192 / 1024.0 = 8.0.
            cpuInfo.put("memory", (DeviceUtil.getTotalMemoryBytes(context) >> 20) / 1024.0);
        } catch (IOException | JSONException e) {
        } finally {
            IOUtils.closeQuietly(fileReader);
        }

        // This runs even after an I/O or JSON failure, so the stored cpu info may then be an empty
        // object.
        saveCpuInfo(context, cpuInfo);

        return scores;
    }

    /**
     * The order of checks is: the disabled flag first (returns -1), then the in-memory cache, then
     * a positive persisted score. Only when none of these applies is the score computed.
     */
    public static double getDeviceScore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("metrics_device_config_sp", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(ENABLE_SCORE_KEY, true)) {
            return -1;
        }

        if (cachedScore != 0) {
            return cachedScore;
        }

        if (sharedPreferences.contains(SCORE_KEY)) {
            cachedScore = sharedPreferences.getFloat(SCORE_KEY, 0);
            if (cachedScore > 0.0f) {
                return cachedScore;
            }
        }

        return updateDeviceScore(context);
    }

    /**
     * A failed read (null, unparsable or non-positive) copies the last good frequency. The first
     * good read fills the whole array, so earlier failed cores inherit it. For example, reads of
     * fail, 1800000, fail, 2400000 give [1800000, 1800000, 1800000, 2400000]. If every read fails,
     * all entries stay 0.
     */
    private static long[] readMaxFrequencies() {
        long[] frequencyArray = new long[DeviceUtil.getCpuCoreCount()];

        final int coresCount = DeviceUtil.getCpuCoreCount();
        boolean hasIdenticalCore = true;
        long lastMaxFrequency = UNKNOWN_FREQUENCY;

        for (int i = 0; i < coresCount; i++) {
            String coreFrequencyStr = readCoreMaxFrequency(i);
            long curCoreFrequency = coreFrequencyStr == null ? UNKNOWN_FREQUENCY : NumberUtils.parseLong(coreFrequencyStr, 0L);
            if (curCoreFrequency <= 0) {
                //读取失败
                if (lastMaxFrequency > 0) {
                    frequencyArray[i] = lastMaxFrequency;
                }
                continue;
            }

            if (hasIdenticalCore) {
                hasIdenticalCore = false;
                Arrays.fill(frequencyArray, curCoreFrequency);
            } else {
                frequencyArray[i] = curCoreFrequency;
            }

            lastMaxFrequency = curCoreFrequency;
        }

        return frequencyArray;
    }

    /**
     * Reads the file by running cat in a child process and returns its first line, or null if the
     * file is absent or the call fails.
     */
    private static String readCoreMaxFrequency(int coreNum) {
        String path = "/sys/devices/system/cpu/cpu" + coreNum + "/cpufreq/cpuinfo_max_freq";
        if (!new File(path).exists()) {
            return null;
        }

        String[] commands = new String[]{"cat", path};

        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(commands);

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The timed waitFor exists only from API 26, where the wait is limited to one second;
            // older versions wait with no limit.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (!process.waitFor(1, TimeUnit.SECONDS)) {
                    process.destroy();
                }
            } else {
                process.waitFor();
            }

            return reader.readLine();
        } catch (IOException | InterruptedException ignored) {
        } finally {
            // The process is destroyed on every path, including the normal return.
            if (process != null) {
                process.destroy();
            }
            IOUtils.closeQuietly(reader);
        }

        return null;
    }

    private static void initMaxFrequencies() {
        if (cpuMaxFrequencies == null) {
            cpuMaxFrequencies = readMaxFrequencies();
        }
    }

    /**
     * Storage overrides are loaded only while partScores is empty and before the core reading, so
     * getPartScore can see them.
     */
    private static void initCoreScores(Context context) {
        if (coreScores == null) {
            if (partScores.isEmpty()) {
                partScores = CIPStorageCenter.instance(context, "cpu_part_scores")
                        .getObject("cpuPartScores", DeviceUtil.PART_SCORES_SERIALIZER, new ConcurrentHashMap<String, Double>());
            }

            coreScores = readCoreScores(context);
        }
    }

    /**
     * Falls back to the persisted JSON when this process has not read the cores yet, and returns
     * null if it was never saved.
     */
    public static String getCpuInfo(Context context) {
        if (cpuInfoCache == null) {
            cpuInfoCache = context.getSharedPreferences("metrics_device_config_sp", Context.MODE_PRIVATE)
                    .getString(CPU_INFO_KEY, null);
        }
        return cpuInfoCache;
    }

    private static void saveCpuInfo(Context context, JSONObject cpuInfo) {
        cpuInfoCache = cpuInfo.toString();
        context.getSharedPreferences("metrics_device_config_sp", Context.MODE_PRIVATE)
                .edit()
                .putString(CPU_INFO_KEY, cpuInfoCache)
                .apply();
    }

    /**
     * The sysfs frequency is in kHz, so dividing by 1,000,000 gives GHz. For example, a weight of
     * 15.8 at 2400000 kHz adds 15.8 × 2.4 = 37.92. Any negative core weight makes the whole result
     * -1.
     */
    private static double computeScore(Context context) {
        initMaxFrequencies();
        initCoreScores(context);

        double cpuScore = 0;
        for (int i = 0; i < DeviceUtil.getCpuCoreCount(); i++) {
            double coreScore = coreScores[i];
            if (coreScore < 0) {
                // 存在未知的核分数时返回-1
                return -1;
            }

            // The divisor 1000 * 1000 is an int product, and the multiplication by a double keeps
            // the division in floating point.
            cpuScore += coreScore * cpuMaxFrequencies[i] / (1000 * 1000);
        }
        return cpuScore;
    }

    /**
     * Recomputes the score even when a cached value exists; callers reach it directly or through
     * getDeviceScore.
     */
    static double updateDeviceScore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("metrics_device_config_sp", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(ENABLE_SCORE_KEY, true)) {
            return -1;
        }

        double cpuScore = INVALID_SCORE_INT;
        try {
            cpuScore = computeScore(context);
        } catch (Exception e) {
        }

        // A positive score only ever raises cachedScore, so a lower recomputation never replaces a
        // higher cached value. A non-positive result (-1 or -2) is kept only when nothing positive
        // is cached.
        if (cpuScore > 0) {
            final float deviceScore = (float) (cpuScore + (DeviceUtil.getTotalMemoryBytes(context) >> 20) / 1024.0F);
            if (deviceScore > cachedScore) {
                cachedScore = deviceScore;
            }
        } else if (cachedScore <= 0f) {
            cachedScore = (float) cpuScore;
        }
        // Only positive scores are persisted, so a failure is retried on the next launch rather
        // than read back from the preferences.
        if (cachedScore > 0) {
            sharedPreferences.edit()
                    .putFloat(SCORE_KEY, cachedScore)
                    .apply();
        }

        Logger.getDefaultLogger().print(TAG, "updateDeviceScore: " + cachedScore);
        return cachedScore;
    }

    // score weight of each CPU part, unknown parts give -1
    private static double scoreForCpuPart(String cpuPart) {
        // Each weight is multiplied by the core's maximum frequency in GHz. Parts mapped to 0
        // contribute nothing but keep the score valid, while unlisted parts return -1 and make
        // computeScore give -1.
        switch (cpuPart) {
            case "0x803":
                return 3.1;
            case "0xd02":
                return 2.1;
            case "0x804":
                return 15.8;
            case "0xd09":
                return 9.6;
            case "0x805":
                return 3.1;
            case "0x801":
                return 2.6;
            case "0x205":
                return 7.4;
            case "0x802":
                return 11.7;
            case "0xd08":
                return 7.4;
            case "0xd03":
                return 2.6;
            case "0xd0a":
                return 11.7;
            case "0xd40":
                return 15.8;
            case "0x940":
            case "0x920":
            case "0x922":
            case "0x926":
            case "0x946":
            case "0x966":
            case "0xa20":
            case "0xa22":
            case "0xa26":
            case "0xb02":
            case "0xb36":
            case "0xb56":
            case "0xb76":
                return 0;
            case "0xd05":
                return 3.1;
            case "0xd04":
                return 2.1;
            case "0xd07":
                return 3.9;
            case "0xd0c":
            case "0xd4a":
            case "0xd49":
                return 15.8;
            case "0xd0b":
                return 15.8;
            case "0xd0d":
                return 19;
            case "0xd41":
                return 20;
            case "0xd44":
                return 25;
            case "0xd4d":
                return 25;
            case "0xd46":
                return 8.6;
            case "0xd47":
                return 22;
            case "0xd48":
                return 29;
            case "0xd4e":
                return 32;
            case "0x001":
                return 10.5;
            case "0x002":
                return 12.2;
            case "0x003":
                return 18.9;
            case "0x004":
                return 21.7;
            case "0xc09":
                return 1.5;
            case "0x00f":
                return 1.0;
            case "0x211":
                return 2.6;
            case "0x810":
                return 0.0;
            case "0x02d":
            case "0xc07":
                return 1.5;
            case "0xc05":
                return 1.0;
            case "0xc08":
                return 1.2;
            case "0xd01":
                return 2.1;
            case "0xc0e":
            case "0x04d":
                return 2;
            case "0xc0f":
                return 2.1;
            case "0xc0d":
                return 1.6;
            case "0x800":
                return 9.6;
            case "0x06f":
                return 2.0;
            case "0x201":
                return 3.9;
            default:
                return -1;
        }
    }
}
