/*
 * Cleans a game cache tree under the app data directory, driven by remote configuration and
 * persisted timestamps. The constructor loads or seeds a first-access time and reads an enable
 * flag from a second store. clean takes one of two paths. When the all-clean config is enabled, it
 * wipes whole per-game cache and capture folders once their combined size passes a limit.
 * Otherwise it parses a per-game config, optionally removes "temp" folders, records a config key,
 * and at most once every 12 hours walks each game directory in traverseAndClean, which builds
 * access and modification age histograms, deletes expired files, trims by size, prunes
 * cacheList.json files and reports metrics. Whole folders go through
 * DioCleanerManager.renameAndCollect and are then deleted and reported by reportDeletedFiles,
 * while cleanAsync runs clean on a background-priority thread.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseLongArray;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.cipstorage.utils.Logger;
import com.meituan.android.cipstoragemetrics.FileMetricsUtil;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.NumberUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启访问记录后, Mgc缓存清理策略
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class MgcCacheCleaner {

    private static final String logTag = "MgcCacheCleaner";
    private static final String gameStateStoreName = "mgc_game_state";
    private static final String updateAtimeKey = "mgc_update_atime";
    /**
     * Start time of the last full walk; clean skips the walk while less than 12 hours have passed
     * since this value.
     */
    private static final String lastAccessTsKey = "cips.mgc.access.last.ts";
    /**
     * First time tracking began; daysSince never measures a file's age from before this time.
     */
    private static final String accessFirstKey = "cips.mgc.access_first";
    /**
     * Metrics keys: deletion reports (whole-folder wipe and the walk's "refine" report),
     * temp-folder deletion, and usage totals.
     */
    private static final String cleanRecordKey = "cips.mgc.clean";
    private static final String tempRecordKey = "cips.mgc.temp";
    private static final String utlzRecordKey = "cips.mgc.utlz";
    private static final String cacheConfigKey = "cips.mgc.cache.config.key";
    /**
     * Replaced by a game directory name in whitelist and delete-list paths, so one entry can cover
     * every game.
     */
    private static final String mgcIdPlaceholder = "{mgcId}";
    /**
     * Scope values inside cacheSyncList; either one enables cache-list pruning for every game, and
     * allForceScope also prunes games that lost no bytes.
     */
    private static final String allScope = "all";
    private static final String allForceScope = "all_force";
    private static final long oneHourMillis = 1000L * 60 * 60;

    private final Context context;
    /**
     * Read once at construction; when false, the walk never runs and getCacheConfigKey returns
     * null.
     */
    private final boolean updateAtimeEnabled;

    private final CIPStorageCenter storage;
    /**
     * Always positive after construction, because the constructor keeps only a stored value above
     * zero or else seeds the current time.
     */
    private final long firstAccessTime;

    public MgcCacheCleaner(Context context) {
        this.context = context;
        this.storage = CIPStorageCenter.instance(context, "cips.dio.access"); // 提前初始化

        // 提前初始化首次访问时间
        long ts = this.storage.getLong(accessFirstKey, -1);
        // A missing (-1) or reset value seeds now, so file ages start counting from the first
        // cleaner built after tracking was enabled.
        if (ts <= 0) {
            this.firstAccessTime = System.currentTimeMillis();
            this.storage.setLong(accessFirstKey, this.firstAccessTime);
        } else {
            this.firstAccessTime = ts;
        }

        CIPStorageCenter atimeStore = CIPStorageCenter.instance(context, gameStateStoreName);
        this.updateAtimeEnabled = atimeStore.getBoolean(updateAtimeKey, false);
        // With recording off, the stored first time is reset to -1 and the config key removed.
        // This instance keeps the value it read or seeded, but the next cleaner built while the
        // flag is on seeds a fresh time.
        if (!this.updateAtimeEnabled) {
            this.storage.setLong(accessFirstKey, -1); // 重置首次访问时间
            this.storage.remove(cacheConfigKey);
        }
    }

    /**
     * 清理cacheList中的残留记录.
     * 缓存列表中被清理后, 需要从缓存字典中删除.
     */
    private static boolean pruneCacheList(File cacheListFile) {
        // Drops entries under "files" whose "url" names a path that no longer exists, and rewrites
        // the file only when at least one entry was dropped. It returns true exactly then. Entries
        // with an empty url are kept. Any failure, such as an unreadable file, bad JSON or an
        // entry that is not an object, is logged and yields false.
        try {
            long lastModifyTs = cacheListFile.lastModified();
            String jsonStr = FileUtils.readString(cacheListFile);
            JSONObject jo = new JSONObject(jsonStr);
            JSONObject filesJo = jo.optJSONObject("files");
            int num = 0;
            if (filesJo != null) {
                // Keys are collected first and removed after the loop, so the key iterator is not
                // changed while in use.
                List<String> pendingRemoveKeys = new ArrayList<>();
                Iterator<String> it = filesJo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String url = filesJo.optJSONObject(key).optString("url");
                    if (!TextUtils.isEmpty(url) && !new File(url).exists()) {
                        Logger.getInstance().logJoined(logTag, url, "not exit, remove", key);
                        pendingRemoveKeys.add(key);
                        num++;
                    }
                }
                for (String key : pendingRemoveKeys) {
                    filesJo.remove(key);
                }
            }
            if (num > 0) {
                // The lastModified comparison only feeds the log line; the file is rewritten
                // either way.
                long newLastModifyTs = cacheListFile.lastModified();
                boolean modified = newLastModifyTs != lastModifyTs;
                Logger.getInstance().logJoined(logTag, "writeFile cacheList", num, modified);
                FileUtils.writeString(cacheListFile, jo.toString(), false);
                return true;
            }
        } catch (Throwable throwable) {
            Logger.getInstance().logJoined(logTag, "cacheListSync error", Log.getStackTraceString(throwable));
        }
        return false;
    }

    /**
     * Returns false, meaning protected, when the file's absolute path equals a whitelist entry or,
     * for an entry ending in "*", starts with the entry minus the star. {mgcId} is replaced by
     * gameId first. Example: "/base/{mgcId}/usr*" with gameId "g1" protects
     * "/base/g1/usr/save.dat". A null or empty list protects nothing.
     */
    private static boolean isNotProtected(String gameId, List<String> whiteList, File file) {
        // 是否在白名单中, 是则不删除
        if (whiteList != null && whiteList.size() > 0) {
            for (String configPath : whiteList) {
                if (TextUtils.isEmpty(configPath)) {
                    continue;
                }
                if (configPath.contains(mgcIdPlaceholder)) {
                    configPath = configPath.replace(mgcIdPlaceholder, gameId);
                }
                // 精确匹配
                if (file.getAbsolutePath().equals(configPath)) {
                    return false;
                }
                // 前缀匹配
                if (configPath.length() > 1 && configPath.endsWith("*")) {
                    String prefix = configPath.substring(0, configPath.length() - 1);
                    if (file.getAbsolutePath().startsWith(prefix)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void deleteAllCacheFiles(File dataDir, int totalMaxSize, List<String> whiteList) {
        long startTime = SystemClock.elapsedRealtime();
        File mgcDioBaseDir = new File(dataDir.getAbsolutePath()
                + "/files/cips/common/ddload/assets/game");
        File mgcCacheBaseDir = new File(dataDir.getAbsolutePath()
                + "/files/cips/common/mtplatform_mgc/assets/MtGame/gameCache");

        File mgcCaptureBaseDir = new File(dataDir.getAbsolutePath()
                + "/files/cips/common/mtplatform_mgc/assets/MtGame/images/capture");

        // Only the cache and capture trees count toward the limit, not the dio tree. The limit is
        // in MB: 300 gives 314,572,800 bytes.
        long sizeGameCache = CIPUtil.getFileSize(mgcCacheBaseDir);
        long sizeCaptureCache = CIPUtil.getFileSize(mgcCaptureBaseDir);
        long gameCacheSize = sizeGameCache + sizeCaptureCache;
        if (gameCacheSize < totalMaxSize * 1024 * 1024L) {
            Logger.getInstance().logJoined(logTag, "deleteAllCacheFiles 游戏缓存未超过",
                    totalMaxSize, "M，直接返回");
            return;
        }

        Logger.getInstance().logJoined(logTag, "start deleteAllCacheFiles",
                totalMaxSize, whiteList);
        // Collects folders that are either already marked from an earlier run or handed to
        // renameAndCollect here. All are deleted and reported together at the end.
        List<File> renamedDeleteFiles = new ArrayList<>();

        if (mgcCacheBaseDir.exists() && mgcCacheBaseDir.isDirectory()) {
            File[] gameDirs = mgcCacheBaseDir.listFiles();
            if (gameDirs != null && gameDirs.length > 0) {
                for (File dir :
                        gameDirs) {
                    String gameId = dir.getName();
                    // A folder already marked for deletion is collected without the recent-access
                    // check.
                    if (DioCleanerManager.isMarkedForDelete(dir)) {
                        renamedDeleteFiles.add(dir);
                        continue;
                    }
                    // checkCacheCanDelete may also add the game's already-marked dio folder to the
                    // list, so that folder is deleted as well.
                    if (checkCacheCanDelete(gameId, mgcDioBaseDir, renamedDeleteFiles)) {
                        DioCleanerManager.renameAndCollect(whiteList, renamedDeleteFiles, dir);
                    }
                }
            }
        }

        // Capture subfolders are also treated as named by game id and checked against the same dio
        // tree.
        if (mgcCaptureBaseDir.exists() && mgcCaptureBaseDir.isDirectory()) {
            File[] gameDirs = mgcCaptureBaseDir.listFiles();
            if (gameDirs != null && gameDirs.length > 0) {
                for (File dir :
                        gameDirs) {
                    String gameId = dir.getName();
                    if (DioCleanerManager.isMarkedForDelete(dir)) {
                        renamedDeleteFiles.add(dir);
                        continue;
                    }
                    if (checkCacheCanDelete(gameId, mgcDioBaseDir, renamedDeleteFiles)) {
                        DioCleanerManager.renameAndCollect(whiteList, renamedDeleteFiles, dir);
                    }
                }
            }
        }

        // Only rename time is measured here; deletion time is measured inside reportDeletedFiles.
        long renameCost = SystemClock.elapsedRealtime() - startTime;
        Logger.getInstance().logJoined(logTag, "deleteAllCacheFiles renamedDeleteFiles",
                renamedDeleteFiles, "cost", renameCost);
        reportDeletedFiles(renamedDeleteFiles, renameCost, totalMaxSize, cleanRecordKey, "allCache");
    }

    /**
     * Deletes the file if it exists and records its deleted size under a path relative to the
     * given root. Example: root "/d/gameCache" and file "/d/gameCache/g1/a.bin" give key
     * "g1/a.bin", since the +1 skips the separator. If the root is not in the path, the absolute
     * path is kept. Files that do not exist are neither deleted nor recorded.
     */
    private void putFileSize(File file, String gameRootPathWithoutMgcId, JSONObject recordObj) {

        if (file.exists()) {
            String deleteFilePath = file.getAbsolutePath();
            Logger.getInstance().logJoined(logTag, "mgcConfig.deleteList to delete", deleteFilePath);
            long fileSize = FileUtil.deleteFile(file);
            try {
                int startIndex = deleteFilePath.indexOf(gameRootPathWithoutMgcId);
                if (startIndex >= 0) {
                    deleteFilePath = deleteFilePath.substring(startIndex +
                            gameRootPathWithoutMgcId.length() + 1);
                }
                recordObj.put(deleteFilePath, fileSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes only entries that are still marked or whose name contains "mgc_delete_temp". Entries
     * already gone or not renamed are skipped. A null or empty list returns without sending any
     * report.
     */
    private void reportDeletedFiles(List<File> fileList, long renameCost,
                                    int totalMaxSize, String metricsKey, String tag) {
        if (fileList == null || fileList.size() <= 0) {
            return;
        }
        long startTime = SystemClock.elapsedRealtime();
        long totalSize = 0;

        JSONObject recordObj = new JSONObject();
        for (File deleteFilePath : fileList) {
            if (DioCleanerManager.isMarkedForDelete(deleteFilePath)
                    || isRenamedDeleteFile(deleteFilePath)) {
                String path = deleteFilePath.getAbsolutePath();
                Logger.getInstance().logJoined(logTag, "deleteRenamedFile", path);
                long size = FileUtil.deleteFile(deleteFilePath);
                // Only positive sizes are summed and listed in the per-path detail.
                if (size > 0) {
                    totalSize += size;
                    try {
                        recordObj.put(path, size);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        long deleteCost = SystemClock.elapsedRealtime() - startTime;
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("lfls", CIPSStrategy.isLowFreqAndStorageUser() ? 1 : 0);
        extraMap.put("deleteCost", deleteCost);
        extraMap.put("renameCost", renameCost);
        extraMap.put("maxSize", totalMaxSize);

        String mtDetail = recordObj.toString();
        // The report carries the total bytes deleted, the per-path sizes as JSON, both timings and
        // the size limit (0 when none applies).
        CIPSMetricsContext.reportDetailed(metricsKey, tag, totalSize, extraMap, false, "m2", mtDetail);
    }

    /**
     * Scans the direct children of each game cache folder. Already-marked or renamed children are
     * collected. A child named exactly "temp" is renamed when the game passes checkCacheCanDelete.
     * No whitelist applies here.
     */
    private void deleteTempCacheFiles(File dataDir) {
        long startTime = SystemClock.elapsedRealtime();
        File mgcDioBaseDir = new File(dataDir.getAbsolutePath()
                + "/files/cips/common/ddload/assets/game");
        File mgcCacheBaseDir = new File(dataDir.getAbsolutePath()
                + "/files/cips/common/mtplatform_mgc/assets/MtGame/gameCache");

        Logger.getInstance().logJoined(logTag, "start deleteTempCacheFiles");
        List<File> pendingDeleteFiles = new ArrayList<>();
        if (mgcCacheBaseDir.exists() && mgcCacheBaseDir.isDirectory()) {
            File[] gameDirs = mgcCacheBaseDir.listFiles();
            if (gameDirs != null && gameDirs.length > 0) {
                for (File dir : gameDirs) {
                    String gameId = dir.getName();
                    if (!dir.isDirectory()) {
                        continue;
                    }
                    File[] files = dir.listFiles();
                    if (files == null || files.length <= 0) {
                        continue;
                    }
                    for (File deleteFilePath : files) {
                        if (DioCleanerManager.isMarkedForDelete(deleteFilePath)
                                || isRenamedDeleteFile(deleteFilePath)) {
                            pendingDeleteFiles.add(deleteFilePath);
                            continue;
                        }
                        String folderName = deleteFilePath.getName();
                        // The name test runs first, so the dio folder is only listed for "temp"
                        // children.
                        if ("temp".equals(folderName) && checkCacheCanDelete(gameId, mgcDioBaseDir, pendingDeleteFiles)) {
                            DioCleanerManager.renameAndCollect(null, pendingDeleteFiles, deleteFilePath);
                        }
                    }
                }
            }
        }

        long renameCost = SystemClock.elapsedRealtime() - startTime;
        Logger.getInstance().logJoined(logTag, "deleteTempCacheFiles renamedDeleteFiles",
                pendingDeleteFiles, "cost", renameCost);
        reportDeletedFiles(pendingDeleteFiles, renameCost, 0, tempRecordKey, "");
    }

    /**
     * Whole days since the later of lastAccessTime and firstAccessTime. Example: tracking began 10
     * days ago and a file was last read 40 days ago, so the result is 10. Integer division
     * truncates partial days; a non-positive firstAccessTime gives 0.
     */
    private int daysSince(long lastAccessTime) {
        return (int) ((System.currentTimeMillis()
                - (this.firstAccessTime <= 0 ? System.currentTimeMillis() :
                (lastAccessTime < this.firstAccessTime ? this.firstAccessTime : lastAccessTime)))
                / (1000 * 60 * 60 * 24));
    }

    /**
     * 获取缓存清理配置key
     */
    public static String getCacheConfigKey() {
        MgcCacheCleaner mgcCacheCleaner = new MgcCacheCleaner(CIPSMetricsContext.appContext);
        if (!mgcCacheCleaner.updateAtimeEnabled) {
            return null;
        }
        CIPStorageCenter cipStorageCenter = mgcCacheCleaner.storage;
        return cipStorageCenter.getString(cacheConfigKey, "");
    }

    /**
     * Returns a JSON array string of game ids whose cacheList.json was pruned, or null when none
     * were. Without allForce, games with no expiry-deleted bytes in the walk are skipped.
     * Size-trimmed deletions are not in deleteSizeMap, so they do not count here.
     */
    private String buildCacheSyncList(MgcConfig mgcConfig,
                                      File mgcCacheBaseDir, Set<String> gameIds,
                                      Map<String, Long> deleteSizeMap, boolean allForce) {
        JSONArray arr = new JSONArray();
        if (!CollectionUtils.isEmpty(mgcConfig.cacheSyncList)) {
            for (String gameId :
                    gameIds) {
                if (!allForce && deleteSizeMap.getOrDefault(gameId, 0L) <= 0) {
                    continue;
                }
                File cacheListFile = new File(mgcCacheBaseDir, gameId + "/usr/gamecaches/cacheList.json");
                // The checks short-circuit, so pruning runs only for an existing file in a game
                // enabled for sync.
                if (cacheListFile.exists() && isCacheSyncEnabled(mgcConfig, gameId) && pruneCacheList(cacheListFile)) {
                    arr.put(gameId);
                }
            }
        }

        return arr.length() > 0 ? arr.toString() : null;
    }

    /**
     * Deletes each configured path, already prefixed with the base directory by parseMgcConfig.
     * Entries containing {mgcId} expand to one path per game id. Returns JSON of relative path to
     * deleted bytes, or null when nothing existed to delete.
     */
    private String buildDeleteList(MgcConfig mgcConfig, String mgcCacheBaseDir, Set<String> gameIds) {
        JSONObject deleteObj = new JSONObject();
        if (!CollectionUtils.isEmpty(mgcConfig.deleteList)) {
            for (String file : mgcConfig.deleteList) {
                if (file.contains(mgcIdPlaceholder)) {
                    putMgcIdPathSizes(file, gameIds, mgcCacheBaseDir, deleteObj);
                } else {
                    // The base directory string, passed as the third argument, is the root that
                    // putFileSize strips from recorded paths.
                    putSinglePathSize(file, mgcCacheBaseDir, deleteObj);
                }
            }
        }

        return deleteObj.length() > 0 ? deleteObj.toString() : null;
    }

    private void putSinglePathSize(String targetPath, String gameId, JSONObject deleteObj) {
        File file = new File(targetPath);
        putFileSize(file, gameId, deleteObj);
    }

    private void putMgcIdPathSizes(String targetPath, Set<String> gameIds, String gameId, JSONObject deleteObj) {
        for (String id :
                gameIds) {
            // Example: "/base/{mgcId}/log" with ids {"g1","g2"} deletes "/base/g1/log" and
            // "/base/g2/log" if they exist.
            File file = new File(targetPath.replace(mgcIdPlaceholder, id));
            putFileSize(file, gameId, deleteObj);
        }
    }

    private static boolean isCacheSyncEnabled(MgcConfig mgcConfig, String mgcId) {
        // True when the list names this game id or holds either scope value; false for a null
        // config or an empty list.
        return mgcConfig != null && !CollectionUtils.isEmpty(mgcConfig.cacheSyncList)
                && (mgcConfig.cacheSyncList.contains(mgcId)
                || mgcConfig.cacheSyncList.contains(allScope) || mgcConfig.cacheSyncList.contains(allForceScope));
    }

    /**
     * Matches by name only; a missing or null file is never counted as renamed.
     */
    private boolean isRenamedDeleteFile(File cacheFile) {
        if (cacheFile == null || !cacheFile.exists()) {
            return false;
        }
        String name = cacheFile.getName();
        return name.contains("mgc_delete_temp");
    }

    /**
     * Missing fields default to maxSize 0, duration 0 and strategy "duration_lru". Every config
     * built here shares the same whitelist.
     */
    private static CIPSStrategy.LRUConfig parseLruConfig(JSONObject jo, List<String> whiteList) {
        if (jo == null) {
            return null;
        }
        int maxSize = jo.optInt("maxSize", 0);
        int duration = jo.optInt("duration", 0);
        String strategy = jo.optString("strategy", "duration_lru");
        return new CIPSStrategy.LRUConfig(maxSize, duration, whiteList, strategy);
    }

    /**
     * The prefix is joined with no separator, so entry "/g1/x" under base "/d/gameCache" becomes
     * "/d/gameCache/g1/x". An element that fails to read is printed and skipped. A null array
     * gives an empty list.
     */
    private static List<String> parsePathList(JSONArray pathArr, String filterPrefix) {
        List<String> filePaths = new ArrayList<>();
        for (int i = 0; pathArr != null && i < pathArr.length(); i++) {
            try {
                if (!TextUtils.isEmpty(filterPrefix)) {
                    filePaths.add(filterPrefix + pathArr.getString(i));
                } else {
                    filePaths.add(pathArr.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return filePaths;
    }

    /**
     * Returns null unless "mgcConfig" has enable set to true. Whitelist and delete-list paths get
     * the base directory prefix. cacheSyncList holds bare ids or scope words, so it gets none.
     */
    private static MgcConfig parseMgcConfig(String mgcCacheBaseDir) {
        JSONObject mgcJo = CIPSMetricsContext.strategyController.getConfigValue("mgcConfig", new JSONObject());
        if (mgcJo != null && mgcJo.optBoolean("enable", false)) {
            boolean utlzReport = mgcJo.optBoolean("utlzReport", false);
            boolean tempDelete = mgcJo.optBoolean("tempDelete", false);
            boolean detailsReport = mgcJo.optBoolean("detailsReport", false);
            List<String> whitelist = parsePathList(mgcJo.optJSONArray("whitelist"), mgcCacheBaseDir);
            List<String> deleteList = parsePathList(mgcJo.optJSONArray("deleteList"), mgcCacheBaseDir);
            List<String> cacheSyncList = parsePathList(mgcJo.optJSONArray("cacheSyncList"), null);
            // 解析lastActiveConfigs
            Map<Integer, CIPSStrategy.LRUConfig> lastActiveConfigMap = null;
            JSONObject lastActiveConfigsJo = mgcJo.optJSONObject("lastActiveConfigs");
            if (lastActiveConfigsJo != null && lastActiveConfigsJo.length() > 0) {
                lastActiveConfigMap = new HashMap<>();
                Iterator<String> it = lastActiveConfigsJo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Only keys that parse to a non-negative integer are kept. A value that is not
                    // an object maps to a null config.
                    int index = NumberUtils.parseInt(key, -1);
                    if (index >= 0) {
                        lastActiveConfigMap.put(index, parseLruConfig(
                                lastActiveConfigsJo.optJSONObject(key), whitelist));
                    }
                }
            }
            return new MgcConfig(
                    true,
                    parseLruConfig(mgcJo.optJSONObject("ssu"), whitelist),
                    parseLruConfig(mgcJo.optJSONObject("lfls"), whitelist),
                    parseLruConfig(mgcJo.optJSONObject("ghfhs"), whitelist),
                    parseLruConfig(mgcJo.optJSONObject("normal"), whitelist),
                    lastActiveConfigMap, whitelist,
                    deleteList, cacheSyncList, utlzReport, detailsReport, tempDelete);
        }

        return null;
    }

    /**
     * Joins the parts present with "_". Example: dio duration 7, an mgc config with duration 30
     * and maxSize 500, and totalMaxSize -1 give "dio_7_mgcCache_<strategy>_30_500". With a null
     * mgcConfig and totalMaxSize 300 the result is "dio_7_mgc_all_300". An empty result leaves the
     * stored key unchanged.
     */
    private void updateCacheConfigKey(MgcConfig mgcConfig, int totalMaxSize,
                                      ICIPSStrategyController.BusinessLRUConfig ddLoadLRUConfig) {
        StringBuilder sb = new StringBuilder();
        CIPSStrategy.LRUConfig ddLoadConfig = CIPSStrategy.resolveLruConfig(ddLoadLRUConfig, null, true);
        if (ddLoadConfig != null) {
            sb.append("dio_");
            sb.append(ddLoadConfig.duration);
        }

        if (mgcConfig != null && mgcConfig.enabled) {
            CIPSStrategy.LRUConfig config = CIPSStrategy.resolveLruConfig(mgcConfig,
                    mgcConfig.lastActiveConfigs, true);
            if (config != null) {
                if (sb.length() > 0) {
                    sb.append("_");
                }
                sb.append("mgcCache_");
                sb.append(config.strategy);
                sb.append("_");
                sb.append(config.duration);
                sb.append("_");
                sb.append(config.maxSize);
            }
        }
        if (totalMaxSize > 0) {
            if (sb.length() > 0) {
                sb.append("_");
            }
            sb.append("mgc_all_");
            sb.append(totalMaxSize);
        }
        if (sb.length() > 0) {
            storage.setString(cacheConfigKey, sb.toString());
        }
    }

    /**
     * For each top-level entry of the cache directory, walks its tree to build histograms and
     * delete expired files. It then trims by size, prunes cache lists, applies the delete list and
     * sends the reports.
     */
    private void traverseAndClean(File dataDir, String mgcCacheBaseDir, MgcConfig mgcConfig)
            throws IOException {
        long startTime = SystemClock.elapsedRealtime();
        File targetDir = new File(dataDir.getAbsolutePath() + mgcCacheBaseDir);
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            return;
        }
        boolean utlzReport = mgcConfig.utlzReport;
        CIPSStrategy.LRUConfig config = CIPSStrategy.resolveLruConfig(mgcConfig, mgcConfig.lastActiveConfigs, true);
        // Deletion happens only with a resolved config whose duration is positive; utlzReport
        // alone walks and reports without deleting.
        boolean shouldClean = config != null && config.duration > 0;

        if (!utlzReport && !shouldClean) {
            Logger.getInstance().logJoined(logTag, "utlzReport", utlzReport, "shouldClean", shouldClean);
            return;
        }

        int cleanDays = 0;
        TreeSet<FileInfo> fileBuffer = null;
        long totalSizeLimit = 0;

        List<String> whiteList = null;
        if (shouldClean) {
            whiteList = config.whitelist;
            cleanDays = config.duration;
            // Size trimming applies only when strategy is 6 and maxSize is positive. The limit is
            // in MB: 500 gives 524,288,000 bytes.
            if (config.strategy == 6 && config.maxSize > 0) {
                fileBuffer = new TreeSet<>();
                totalSizeLimit = (long) config.maxSize * 1024 * 1024;
            }
        }

        // Single-element arrays let the anonymous visitor add to totals that stay readable after
        // each walk.
        long[] totalSize = {0};
        long[] deleteSize = {0};
        long[] whiteListSize = {0};
        long[] usedSize = {0};
        File[] files = targetDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        Map<String, SparseLongArray> atimeMap = new HashMap<>();
        Map<String, SparseLongArray> mtimeMap = new HashMap<>();
        Map<String, Long> totalSizeByDirMap = new HashMap<>();
        Map<String, Long> deleteSizeByDirMap = new HashMap<>();
        Map<String, Long> usedSizeByDirMap = new HashMap<>();
        for (File file : files) {
            String dirName = file.getName();
            SparseLongArray atimeArray = new SparseLongArray();
            SparseLongArray mtimeArray = new SparseLongArray();
            atimeMap.put(dirName, atimeArray);
            mtimeMap.put(dirName, mtimeArray);
            // Totals are recorded before each entry is walked, so each entry's share can be taken
            // as a difference after its walk.
            long lastTotalSize = totalSize[0];
            long lastDeleteSize = deleteSize[0];
            long lastUsedSize = usedSize[0];
            // The anonymous visitor can only capture effectively final locals, so these copies are
            // taken.
            List<String> finalWhiteList = whiteList;
            int finalCleanDays = cleanDays;
            TreeSet<FileInfo> finalFileBuffer = fileBuffer;
            Files.walkFileTree(file.toPath(), new FileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException {
                    File dir = path.toFile();
                    // A whitelisted directory is counted as total and whitelist size and skipped
                    // whole, so nothing inside it is aged or deleted.
                    if (!isNotProtected(dirName, finalWhiteList, dir)) {
                        long dirSize = CIPUtil.getFileSize(dir);
                        whiteListSize[0] += dirSize;
                        totalSize[0] += dirSize;
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                    // 最近修改时间小于一小时的文件夹, 认为正在使用
                    long lastModifyTime = attrs.lastModifiedTime().toMillis();
                    // Directories modified within the hour before the manager's start time count
                    // as used and are skipped whole.
                    if (lastModifyTime > (DioCleanerManager.START_TIME_MS - oneHourMillis)) {
                        long dirSize = CIPUtil.getFileSize(dir);
                        usedSize[0] += dirSize;
                        totalSize[0] += dirSize;
                        return FileVisitResult.SKIP_SUBTREE;
                    }

                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
                    long lastAccessTime = attrs.lastAccessTime().toMillis();
                    // The atime bucket is whole days, capped: 0 to 30 are kept as is, and anything
                    // older goes into 31. Example: 45 days goes to bucket 31.
                    int atime = daysSince(lastAccessTime);
                    long fileSize = attrs.size();

                    totalSize[0] += fileSize;
                    int atimeIndex = atime > 30 ? 31 : atime;
                    atimeArray.put(atimeIndex, atimeArray.get(atimeIndex, 0) + fileSize);
                    // 上次访问时间早于一个小时, 认为非正在使用
                    if (shouldClean && lastAccessTime < (DioCleanerManager.START_TIME_MS - oneHourMillis)
                            && isNotProtected(dirName, finalWhiteList, path.toFile())) {
                        if (atime >= finalCleanDays) {
                            Logger.getInstance().logJoined(logTag, "delete", path.toString());
                            FileUtil.deleteFile(path.toFile());
                            deleteSize[0] += fileSize;
                        } else if (finalFileBuffer != null) {
                            finalFileBuffer.add(new FileInfo(path.toFile(), lastAccessTime, fileSize));
                        }
                    }
                    // Modification age is in 30-day months, not floored at firstAccessTime.
                    // Buckets 0 to 12 are kept, and anything older goes into 13.
                    int mtime = (int) ((System.currentTimeMillis()
                            - attrs.lastModifiedTime().toMillis()) / (1000L * 60 * 60 * 24 * 30));
                    int mtimeIndex = mtime > 12 ? 13 : mtime;
                    mtimeArray.put(mtimeIndex, mtimeArray.get(mtimeIndex, 0) + fileSize);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path path, IOException e) throws IOException {
                    Logger.getInstance().logJoined(logTag, "visitFileFailed", path, e);
                    // An unreadable entry is logged and the walk goes on rather than stopping the
                    // whole game directory.
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path path, @Nullable IOException e) throws IOException {
                    File dir = path.toFile();
                    // After its contents are visited, an unprotected directory that is now empty
                    // is removed, including a top-level game folder left empty.
                    if (isNotProtected(dirName, finalWhiteList, dir)) {
                        String[] subFiles = dir.list();
                        if (subFiles != null && subFiles.length == 0) {
                            FileUtil.deleteNonWebView(dir);
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
            });

            totalSizeByDirMap.put(dirName, totalSize[0] - lastTotalSize);
            deleteSizeByDirMap.put(dirName, deleteSize[0] - lastDeleteSize);
            usedSizeByDirMap.put(dirName, usedSize[0] - lastUsedSize);
        }

        // This size excludes expiry deletions; trimming below lowers it further.
        long currentSize = totalSize[0] - deleteSize[0];
        if (fileBuffer != null && currentSize > totalSizeLimit) {
            // The oldest-read files are removed first, in FileInfo order, until the size is at or
            // under the limit or the buffer is empty. Example: limit 500 MB, 520 MB current, and
            // the oldest file is 30 MB, so one deletion leaves 490 MB. The length is read before
            // the delete.
            while (currentSize > totalSizeLimit) {
                FileInfo fileInfo = fileBuffer.pollFirst();
                if (fileInfo == null) {
                    break;
                }
                File file = fileInfo.file;
                currentSize -= file.length();
                Logger.getInstance().logJoined(logTag, "delete", file.getAbsolutePath());
                file.delete();
                File parentDir = file.getParentFile();
                if (parentDir != null && parentDir.isDirectory()) {
                    String[] subFiles = parentDir.list();
                    if (subFiles != null && subFiles.length == 0) {
                        FileUtil.deleteNonWebView(parentDir);
                    }
                }
            }
        }

        boolean allForce = !CollectionUtils.isEmpty(mgcConfig.cacheSyncList) &&
                mgcConfig.cacheSyncList.contains(allForceScope);
        String cacheSyncStr = null;
        // By Java precedence, this is (shouldClean and bytes were removed) or allForce.
        if (shouldClean && totalSize[0] > currentSize || allForce) {
            cacheSyncStr = buildCacheSyncList(mgcConfig, targetDir,
                    atimeMap.keySet(), deleteSizeByDirMap, allForce);
        }

        String deleteStr = null;
        // The configured delete list runs only when cleaning is on, not for a usage report alone.
        if (shouldClean) {
            deleteStr = buildDeleteList(mgcConfig, targetDir.getAbsolutePath(), atimeMap.keySet());
        }

        // Both reports share this map, so the usage report also carries the clean figures.
        Map<String, Object> mtExtraMap = new HashMap<>();
        mtExtraMap.put("lfls", CIPSStrategy.isLowFreqAndStorageUser() ? 1 : 0);
        mtExtraMap.put("cost", SystemClock.elapsedRealtime() - startTime);
        mtExtraMap.put("totalSize", totalSize[0]);
        mtExtraMap.put("currentSize", currentSize);
        mtExtraMap.put("expiredSize", deleteSize[0]);
        mtExtraMap.put("whiteListSize", whiteListSize[0]);
        mtExtraMap.put("mcgFirstTime", firstAccessTime);

        if (config != null) {
            mtExtraMap.put("strategy", config.strategy);
            mtExtraMap.put("maxSize", config.maxSize);
            mtExtraMap.put("cleanDuration", config.duration);
        }

        if (!TextUtils.isEmpty(cacheSyncStr)) {
            mtExtraMap.put("cacheSync", cacheSyncStr);
        }
        if (!TextUtils.isEmpty(deleteStr)) {
            mtExtraMap.put("deleteList", deleteStr);
        }

        JSONObject recordObj = new JSONObject();
        // One entry per top-level name with its two histograms and its total, expiry-deleted and
        // in-use bytes.
        for (Map.Entry<String, SparseLongArray> entry : atimeMap.entrySet()) {
            String dirName = entry.getKey();
            SparseLongArray atimeArray = entry.getValue();
            SparseLongArray mtimeArray = mtimeMap.get(dirName);
            JSONObject sub = new JSONObject();
            try {
                sub.put("atime", DioAccessRecorder.sparseArrayToJson(atimeArray));
                sub.put("mtime", DioAccessRecorder.sparseArrayToJson(mtimeArray));
                sub.put("total", totalSizeByDirMap.getOrDefault(dirName, 0L));
                sub.put("delete", deleteSizeByDirMap.getOrDefault(dirName, 0L));
                sub.put("used", usedSizeByDirMap.getOrDefault(dirName, 0L));
                recordObj.put(dirName, sub);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Unlike deleteSize, this also includes bytes removed by size trimming.
        long realDeleteSize = totalSize[0] - currentSize;
        if (shouldClean && realDeleteSize > 0) {
            CIPSMetricsContext.reportDetailed(MgcCacheCleaner.cleanRecordKey, "refine",
                    realDeleteSize, mtExtraMap, false, "m2", recordObj.toString());
        }

        // Sent whenever enabled, even when nothing was deleted, with the full pre-deletion total.
        if (utlzReport) {
            CIPSMetricsContext.reportDetailed(MgcCacheCleaner.utlzRecordKey, "",
                    totalSize[0], mtExtraMap, false, "m2", recordObj.toString());
        }
    }

    /**
     * Looks in mgcDioBaseDir/mgc_<id>_<id>, for example ".../game/mgc_g1_g1". Returns false only
     * when a ".dio" file one folder below it was read within the hour before the start time. A
     * missing base, missing folder or empty folder returns true.
     */
    boolean checkCacheCanDelete(String gameId, File mgcDioBaseDir, List<File> renamedDeleteFiles) {
        if (!mgcDioBaseDir.exists() || !mgcDioBaseDir.isDirectory()) {
            Logger.getInstance().logJoined(logTag, "checkCacheIfCanDelete mgcDioBaseDir不存在或不是文件夹:",
                    mgcDioBaseDir.getAbsolutePath());
            return true;
        }
        File dioDir = new File(mgcDioBaseDir.getAbsolutePath() + File.separator + "mgc_" + gameId + "_" + gameId);
        if (!dioDir.exists() || !dioDir.isDirectory()) {
            Logger.getInstance().logJoined(logTag, "checkCacheIfCanDelete dioDir不存在或不是文件夹:",
                    dioDir.getAbsolutePath());
            return true;
        }
        // An already-marked dio folder is queued in the caller's list so it is deleted with the
        // game's cache.
        if (DioCleanerManager.isMarkedForDelete(dioDir)) {
            Logger.getInstance().logJoined(logTag, "checkCacheIfCanDelete already Renamed",
                    dioDir.getAbsolutePath());
            renamedDeleteFiles.add(dioDir);
            return true;
        }
        File[] dioFiles = dioDir.listFiles();
        if (dioFiles == null || dioFiles.length <= 0) {
            Logger.getInstance().logJoined(logTag, "checkCacheIfCanDelete dioDir里的文件为空", dioDir.getAbsolutePath());
            return true;
        }

        boolean hasDio = false;
        for (File dioFile :
                dioFiles) {
            // Only files inside subfolders are checked; a plain file here lists as null and is
            // skipped.
            File[] files = dioFile.listFiles();
            if (files == null || files.length <= 0) {
                continue;
            }
            for (File file : files) {
                if (file.getName().endsWith(".dio")) {
                    hasDio = true;
                    long accessTime = DioAccessRecorder.getLastAccessTime(file);
                    // 最近一小时访问的文件无需清理
                    if (accessTime > (DioCleanerManager.START_TIME_MS - oneHourMillis)) {
                        Logger.getInstance().logJoined(logTag, "checkCacheIfCanDelete 最近一小时访问过该游戏，不清理相应缓存:", file.getAbsolutePath());
                        return false;
                    }
                }
            }
        }

        if (!hasDio) {
            Logger.getInstance().logJoined(logTag, "checkCacheIfCanDelete has no dio", dioDir.getAbsolutePath());
        }

        return true;
    }

    /**
     * Runs one cleaning pass on the calling thread; cleanAsync calls it on a new thread.
     */
    public void clean(ICIPSStrategyController.BusinessLRUConfig ddloadLRUConfig) {
        // 获取应用数据目录
        File dataDir = FileMetricsUtil.getAppDataDir(context);
        if (dataDir == null) {
            Logger.getInstance().logJoined(logTag, "dataDir null");
            return;
        }

        JSONObject allCleanConfig = CIPSMetricsContext.strategyController.getConfigValue(
                "gameCacheAllCleanConfig", new JSONObject());
        // The all-clean path takes precedence and returns. It ignores the recording flag and the
        // 12-hour throttle, and its size defaults to 300 MB.
        if (allCleanConfig != null && allCleanConfig.optBoolean("enable", false)) {
            int allSize = allCleanConfig.optInt("size", 300);
            updateCacheConfigKey(null, allSize, ddloadLRUConfig);
            JSONArray whiteListArr = allCleanConfig.optJSONArray("whitelist");
            List<String> whiteList = parsePathList(whiteListArr, null);
            deleteAllCacheFiles(dataDir, allSize, whiteList);
            return;
        }
        // The base path passed here becomes the prefix for whitelist and delete-list entries.
        MgcConfig mgcConfig = parseMgcConfig(dataDir.getAbsolutePath()
                + "/files/cips/common/mtplatform_mgc/assets/MtGame/gameCache");
        if (mgcConfig == null || !mgcConfig.enabled) {
            Logger.getInstance().logJoined(logTag, "mgcConfig false");
            return;
        }

        // Temp folders are handled before the recording check, so they are removed even when
        // access recording is off.
        if (mgcConfig.tempDelete) {
            deleteTempCacheFiles(dataDir);
        }

        // 未开启访问记录，不清理MGC目录
        if (!updateAtimeEnabled) {
            Logger.getInstance().logJoined(logTag, "mgcUpdateAtimeEnable false");
            return;
        }

        // 更新统计key
        updateCacheConfigKey(mgcConfig, -1, ddloadLRUConfig);

        // 控制清理频率 12小时一次
        long lastAccessMillis = storage.getLong(lastAccessTsKey, 0);
        long now = System.currentTimeMillis();
        // The timestamp keeps its stored value on throttled calls. A full walk therefore happens
        // once 12 hours (43,200,000 ms) have passed since the last walk started.
        if (lastAccessMillis > 0 && now - lastAccessMillis < 12 * 60 * 60 * 1000) {
            Logger.getInstance().logJoined(logTag, "last clean was less than 12 hour ago");
            return;
        }
        // Saved before the walk, so a walk that throws still counts for the 12-hour throttle.
        storage.setLong(lastAccessTsKey, now);

        try {
            traverseAndClean(dataDir, "/files/cips/common/mtplatform_mgc/assets/MtGame/gameCache", mgcConfig);
        } catch (Exception e) {
            Logger.getInstance().logJoined(logTag, "traverseCountAndClean", e);
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread per call. It lowers priority to background while clean runs and restores
     * the thread's earlier priority in finally. Any Throwable is logged.
     */
    public void cleanAsync(ICIPSStrategyController.BusinessLRUConfig ddloadLRUConfig) {
        Jarvis.newThread("mgcCacheClean", new Runnable() {
            @Override
            public void run() {
                int priority = Process.getThreadPriority(Process.myTid());
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    clean(ddloadLRUConfig);
                } catch (Throwable e) {
                    Logger.getInstance().logJoined(logTag, "start error", e);
                } finally {
                    Process.setThreadPriority(priority);
                }
            }
        }).start();
    }

    /**
     * Orders size-trim candidates for the TreeSet: earlier access first, then larger size first,
     * then path.
     */
    static class FileInfo implements Comparable<FileInfo> {

        File file;
        long accessTime;
        long size;

        public FileInfo(File file, long accessTime, long size) {
            this.file = file;
            this.accessTime = accessTime;
            this.size = size;
        }

        @Override
        public int compareTo(FileInfo o) {
            int result = Long.compare(this.accessTime, o.accessTime);
            if (result != 0) return result;
            result = Long.compare(o.size, this.size);
            if (result != 0) return result;
            // 使用文件路径作为最终的比较依据
            return this.file.getPath().compareTo(o.file.getPath());
        }
    }

    /**
     * Adds game-specific flags, the delete and sync lists, and per-index configs to the base LRU
     * config. lastActiveConfigs is passed alongside this config to CIPSStrategy.resolveLruConfig.
     */
    static class MgcConfig extends ICIPSStrategyController.BusinessLRUConfig {

        boolean utlzReport;
        boolean detailsReport;
        boolean tempDelete;
        List<String> deleteList;
        List<String> cacheSyncList;
        Map<Integer, CIPSStrategy.LRUConfig> lastActiveConfigs;

        public MgcConfig(boolean enabled, CIPSStrategy.LRUConfig brandSSUConfig,
                         CIPSStrategy.LRUConfig lowMemConfig,
                         CIPSStrategy.LRUConfig brandGHFHSConfig,
                         CIPSStrategy.LRUConfig normalConfig,
                         Map<Integer, CIPSStrategy.LRUConfig> lastActiveConfigs,
                         List<String> whiteList, List<String> deleteList,
                         List<String> cacheSyncList,
                         boolean utlzReport, boolean detailsReport, boolean tempDelete) {
            super(enabled, brandSSUConfig, lowMemConfig, brandGHFHSConfig, normalConfig, whiteList);
            this.utlzReport = utlzReport;
            this.detailsReport = detailsReport;
            this.tempDelete = tempDelete;
            this.deleteList = deleteList;
            this.cacheSyncList = cacheSyncList;
            this.lastActiveConfigs = lastActiveConfigs;
        }
    }
}
