/*
 * Finds long-unaccessed dio files under several per-business folders of the app data directory and
 * deletes them, and separately counts the games whose dio files were accessed yesterday.
 * initDioLruTask is the entry point: it reads the override LRU configs, builds one
 * DioCleanerManager around a shared DioAccessRecorder, may clean knb at once, and then schedules a
 * delayed background pass that records access and calls runCleaner for each business in a fixed
 * order. Each cleaner walks its directory and renames expired entries with a ".delete" suffix
 * through renameAndCollect. reportDeletedFiles then deletes only the entries that carry that
 * marker and reports their total size. The static baseDir must be set from a context before any
 * cleaner's clean runs.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.meituan.android.cipstorage.CIPSStrategy.LRUConfig;
import com.meituan.android.cipstorage.ICIPSStrategyController.BusinessLRUConfig;
import com.meituan.android.cipstorage.utils.CIPSMetricsUtil;
import com.meituan.android.cipstorage.utils.Logger;
import com.meituan.android.cipstoragemetrics.FileMetricsUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.统计昨日活跃游戏数量。
 * 2.删除长时间未访问的Dio文件:由dio访问记录和清理策略共同决定
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class DioCleanerManager {
    /**
     * Metric key under which reportDeletedFiles reports the bytes deleted by each cleaner.
     */
    public static final String DIO_CLEAN_METRIC = "cips.dio.clean";
    public static final String MGC_BIZ = "mgc";
    public static final String MGC_DIO_BIZ = "mgc_dio";
    public static final String MMP_BIZ = "mmp";
    public static final String MRN_BIZ = "mrn";
    public static final String MSC_BIZ = "msc";
    public static final String KNB_BIZ = "knb";

    public static final String LOG_TAG = "DioCleaner";
    /**
     * Static and shared by every cleaner, which build their absolute paths from it; it is
     * overwritten by the constructor, countLastActiveGame and initDioLruTask. A null value makes
     * both static entry points return early.
     */
    private static File baseDir;
    /**
     * Marker added by renameForDelete. isMarkedForDelete accepts it at either end of a name, so a
     * marked entry left over from an interrupted run is collected and deleted on a later run.
     */
    private static final String DELETE_SUFFIX = ".delete";
    private static final String PLACEHOLDER_GAME_ID = "mgc1w3ep8j576ufw";
    private final Context context;
    private final DioAccessRecorder recorder;
    /**
     * Captured when the class loads. The size-limit passes only evict dio files last accessed
     * before this moment, so files used since the process started are not evicted for size.
     */
    static final long START_TIME_MS = System.currentTimeMillis();

    /**
     * Refreshes the shared static baseDir, so cleaners created from this instance resolve paths
     * against this context's data directory.
     */
    public DioCleanerManager(Context context, DioAccessRecorder recorder) {
        this.context = context;
        this.recorder = recorder;
        baseDir = FileMetricsUtil.getAppDataDir(context);
    }

    /**
     * Despite the parameter name, callers pass one game's directory. It expects the layout
     * game/version/dio and returns true at the first dio file the recorder saw accessed inside the
     * window. It returns false when the directory is missing or empty, or when no dio file
     * qualifies.
     */
    private static boolean checkGameDioAccess(File mgcDioDir, long startMillis, long endMillis, DioAccessRecorder recorder) {
        if (mgcDioDir.exists() && mgcDioDir.isDirectory()) {
            File[] gameDirs = mgcDioDir.listFiles();
            if (gameDirs != null && gameDirs.length > 0) {
                for (File gameDir : gameDirs) {
                    File[] dioFiles = gameDir.listFiles();
                    if (dioFiles != null && dioFiles.length > 0) {
                        for (File dioFile : dioFiles) {
                            if (DioAccessRecorder.isDioFile(dioFile)) {
                                if (recorder.isAccessedBetween(dioFile, startMillis, endMillis)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            } else {
                Logger.getInstance().logJoined(LOG_TAG, "checkGameDioAccessTime mgcDioDir is empty", mgcDioDir.getAbsolutePath());
                return false;
            }
        } else {
            Logger.getInstance().logJoined(LOG_TAG, "checkGameDioAccessTime mgcDioDir not exists", mgcDioDir.getAbsolutePath());
            return false;
        }
    }

    /**
     * 统计昨日活跃游戏数
     */
    public static void countLastActiveGame(Context context) {
        // The window is yesterday's start and end, so a game counts only if one of its dio files
        // was accessed during that day.
        long startYesterdayMillis = CIPSMetricsUtil.getYesterdayStartMillis();
        long endYesterdayMillis = CIPSMetricsUtil.getYesterdayEndMillis();
        CIPStorageCenter statisticsStorage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
        long lastCountTimestamp = statisticsStorage.getLong("last_active_game_count_timestamp", 0l);
        // The stored value is yesterday's start from the last count, so a second call on the same
        // day returns here. The default of 0 never matches, so the first run always counts.
        if (lastCountTimestamp == startYesterdayMillis) {
            Logger.getInstance().logJoined(LOG_TAG, "countLastActiveGame 今天已统计过昨日游戏活跃数，不再统计");
            return;
        }
        baseDir = FileMetricsUtil.getAppDataDir(context);
        if (baseDir == null) {
            return;
        }
        Logger.getInstance().logJoined(LOG_TAG, "countLastActiveGame begin");
        int gameCount = 0;
        DioAccessRecorder recorder = new DioAccessRecorder(context);
        File mgcDioDir = new File(baseDir.getAbsolutePath() + "/files/cips/common/ddload/assets/game");
        if (mgcDioDir.exists() && mgcDioDir.isDirectory()) {
            File[] gameDirs = mgcDioDir.listFiles();
            if (gameDirs != null && gameDirs.length > 0) {
                for (File gameDir : gameDirs) {
                    // Example: "mgc_abc_abc" splits into three parts with abc twice and is
                    // counted. "mgc_abc_sub1" also has three parts, but the second and third
                    // differ, so that sub-game folder is skipped.
                    String[] nameSplits = gameDir.getName().split("_"); //mgc_game_game
                    if (nameSplits.length == 3) {
                        String gameId = nameSplits[1];
                        if (!TextUtils.equals(PLACEHOLDER_GAME_ID, gameId)) { // 跳过占位目录
                            String gameId1 = nameSplits[2];
                            if (TextUtils.equals(gameId, gameId1)) { // mgc_game_game && game only
                                if (checkGameDioAccess(gameDir, startYesterdayMillis, endYesterdayMillis, recorder)) {
                                    Logger.getInstance().logJoined(LOG_TAG, "countLastActiveGame 游戏", gameId, "昨天被访问");
                                    gameCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Written even when the game directory is missing or empty, in which case a count of 0 is
        // stored and the same-day guard above still applies.
        statisticsStorage.setLong("last_active_game_count_timestamp", startYesterdayMillis);
        statisticsStorage.setInteger("last_active_game_count", gameCount);
        Logger.getInstance().logJoined(LOG_TAG, "countLastActiveGame end，last_active_game_count:", gameCount);
    }

    /**
     * mgc resolves its config through resolveLruConfig; every other business uses getLruConfig.
     * When the config is null or biz matches no branch, nothing runs. mgc and mgc_dio share
     * MgcCleaner and differ only in dioOnly. mrn cleans one flat folder with DioFileCleaner, and
     * msc and knb clean nested folders with DDDDioCleaner. Only those last two cleaner types
     * receive the whole LRUConfig, so only they see strategy and maxSize.
     */
    public static void runCleaner(String biz, DioCleanerManager cleanerManager, Map<String, BusinessLRUConfig> dioLRUConfig) {
        BusinessLRUConfig businessLRUConfig = dioLRUConfig.get(biz);
        boolean isMgc = TextUtils.equals(biz, MGC_BIZ);
        LRUConfig lruConfig = isMgc ? CIPSStrategy.resolveLruConfig(businessLRUConfig, null, true) : CIPSStrategy.getLruConfig(businessLRUConfig);
        BaseDioCleaner cleaner = null;
        if (lruConfig != null) {
            if (TextUtils.equals(biz, MGC_BIZ)) {
                cleaner = cleanerManager.new MgcCleaner(biz, lruConfig.duration, lruConfig.whitelist, false);
            } else if (TextUtils.equals(biz, MGC_DIO_BIZ)) {
                cleaner = cleanerManager.new MgcCleaner(biz, lruConfig.duration, lruConfig.whitelist, true);
            } else if (TextUtils.equals(biz, MMP_BIZ)) {
                cleaner = cleanerManager.new MMPCleaner(lruConfig.duration, lruConfig.whitelist);
            } else if (TextUtils.equals(biz, MRN_BIZ)) {
                cleaner = cleanerManager.new DioFileCleaner(biz, lruConfig, "/files/cips/common/mrn_default/assets/mrn_dio");
            } else if (TextUtils.equals(biz, MSC_BIZ)) {
                cleaner = cleanerManager.new DDDDioCleaner(biz, lruConfig, "/files/cips/common/ddload/assets/msc");
            } else if (TextUtils.equals(biz, KNB_BIZ)) {
                cleaner = cleanerManager.new DDDDioCleaner(biz, lruConfig, "/files/cips/common/ddload/assets/titansx");
            }
        }
        if (cleaner != null) {
            cleaner.clean();
        }
    }

    /**
     * When knb's strategy is 6 (disk limit), knb is cleaned right away on the calling thread.
     * Returning true tells the delayed task to skip knb so it is not cleaned twice.
     */
    private static boolean cleanKnbIfNeeded(DioCleanerManager cleanerManager, Map<String, BusinessLRUConfig> dioLRUConfig) {
        final BusinessLRUConfig knbConfig = dioLRUConfig.get(KNB_BIZ);
        LRUConfig knbLRUConfig = CIPSStrategy.getLruConfig(knbConfig);
        if (knbLRUConfig != null && knbLRUConfig.strategy == 6) {
            runCleaner(KNB_BIZ, cleanerManager, dioLRUConfig);
            return true;
        }
        return false;
    }

    /**
     * 满足条件时，延迟执行各业务的Dio清理任务
     */
    public static void initDioLruTask(final Context context) {
        // Returns without scheduling anything when there are no override configs or when the
        // recorder says access should not be reported yet.
        final Map<String, BusinessLRUConfig> dioLRUConfig = CIPSMetricsContext.strategyController.getOverrideLruConfigs();
        final DioAccessRecorder recorder = new DioAccessRecorder(context);
        if (dioLRUConfig == null || !recorder.shouldReportAccess()) {
            Logger.getInstance().logJoined(LOG_TAG, "initDioLruTask returned, because",
                    (dioLRUConfig == null ? "dioLRUConfig null" : "last clean was less than 12 hour ago"));
            return;
        }
        baseDir = FileMetricsUtil.getAppDataDir(context);
        if (baseDir == null) {
            return;
        }
        final DioCleanerManager cleanerManager = new DioCleanerManager(context, recorder);
        // Runs synchronously before scheduling, and its result is captured for the delayed task.
        final boolean knbCleaned = cleanKnbIfNeeded(cleanerManager, dioLRUConfig);
        final MgcCacheCleaner mgcCacheCleaner = new MgcCacheCleaner(context);
        // The task runs once, about 15000 ms later, on the thread created by scheduleTask.
        scheduleTask(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The current priority is saved so the finally block can restore it even if a
                    // cleaner throws.
                    int priority = Process.getThreadPriority(Process.myTid());
                    // The configs are read again when the task runs, so these may differ from the
                    // ones used for the knb check above.
                    Map<String, BusinessLRUConfig> ddConfig = CIPSMetricsContext.strategyController.getOverrideLruConfigs();
                    try {
                        if (ddConfig != null) {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            // Access records are updated before any cleaner reads access ages from
                            // the shared recorder.
                            recorder.recordAllBusinessAccess(ddConfig);
                            runCleaner(MGC_BIZ, cleanerManager, ddConfig);
                            // The dio-only mgc pass runs only when the strategy is enabled. It
                            // uses the mgc_dio config, which may carry a different duration and
                            // whitelist from the mgc config.
                            if (CIPSStrategy.isStrategyEnabled()) {
                                runCleaner(MGC_DIO_BIZ, cleanerManager, ddConfig);
                            }
                            // The game cache cleaner gets the plain mgc business config, not the
                            // resolved LRUConfig.
                            mgcCacheCleaner.cleanAsync(ddConfig.get(MGC_BIZ));
                            runCleaner(MRN_BIZ, cleanerManager, ddConfig);
                            runCleaner(MMP_BIZ, cleanerManager, ddConfig);
                            runCleaner(MSC_BIZ, cleanerManager, ddConfig);
                            if (!knbCleaned) {
                                runCleaner(KNB_BIZ, cleanerManager, ddConfig);
                            }
                        }
                    } finally {
                        Process.setThreadPriority(priority);
                    }
                }
            }
        }, 15000);
    }

    /**
     * 是否待删文件
     */
    static boolean isMarkedForDelete(File file) {
        // Requires an existing file. Example: "a.dio.delete" ends with the marker and so counts,
        // while a missing file never counts.
        if (file != null && file.exists()) {
            String name = file.getName();
            return name.startsWith(DioCleanerManager.DELETE_SUFFIX) || name.endsWith(DioCleanerManager.DELETE_SUFFIX);
        }
        return false;
    }

    /**
     * Cleans mini-program packages stored one directory per app id under hera/app. Only duration
     * and whitelist are passed in, so strategy stays at its default and the size limit never
     * applies.
     */
    class MMPCleaner extends BaseDioCleaner {

        public MMPCleaner(int cleanDuration, List<String> whiteList) {
            super(MMP_BIZ, cleanDuration, whiteList);
        }

        /**
         * Expects appDir/pkgsource/version/dio. It returns false for an app directory excluded by
         * the whitelist. When some dio file is still fresh, it renames only the expired dio files
         * into renameFileList and returns false. If every dio file is expired, or pkgsource has
         * versions but no dio file, it returns true. A missing or empty pkgsource also returns
         * true, so the caller renames the whole app directory.
         */
        private boolean isMmpDirExpired(File appDir, List<File> renameFileList) {
            if (!CIPSMetricsUtil.isNotExcluded(whiteList, appDir, true)) {
                return false;
            }
            boolean canClean = true;
            boolean hasDioFile = false;
            boolean hasAllClearFile = true;
            if (appDir.exists() && appDir.isDirectory()) {
                File pkgsource = new File(appDir.getAbsolutePath() + File.separator + "pkgsource");
                if (pkgsource.exists() && pkgsource.isDirectory()) {
                    File[] versionDirs = pkgsource.listFiles();
                    if (versionDirs != null && versionDirs.length > 0) {
                        List<File> oldDioFiles = new ArrayList<>();
                        for (File versionDir : versionDirs) {
                            File[] files = versionDir.listFiles(); // dio集合
                            if (files != null) {
                                for (File dioFile : files) {
                                    if (DioAccessRecorder.isDioFile(dioFile)) {
                                        hasDioFile = true;
                                        // Example: with cleanDuration 7, a file last accessed 3
                                        // days ago keeps the app directory, while one accessed 10
                                        // days ago is only collected as old.
                                        long deltaDays = recorder.getAccessAgeDays(dioFile);
                                        if (deltaDays < cleanDuration) {
                                            canClean = false;
                                            hasAllClearFile = false;
                                        } else {
                                            oldDioFiles.add(dioFile);
                                        }
                                    }
                                }
                            }
                        }
                        // 仍有未过期的dio时，只清理其中已过期的dio文件
                        if (!canClean) {
                            for (File oldDioFile : oldDioFiles) {
                                renameAndCollect(whiteList, renameFileList, oldDioFile);
                            }
                        }
                        if (!hasDioFile) {
                            Logger.getInstance().logJoined("MMPCleaner has no dio", appDir);
                        }
                        return hasAllClearFile;
                    }
                }
            }
            return canClean;
        }

        @Override
        protected void clean() {
            long startTime = SystemClock.elapsedRealtime();
            // Nothing is cleaned until the recorder has a record history at least cleanDuration
            // days long, and a non-positive duration turns the cleaner off.
            if (this.cleanDuration <= 0 || recorder.getDaysSinceFirstAccess() < cleanDuration) {
                return;
            }
            String mmpDioPath = baseDir.getAbsolutePath() + "/files/cips/common/mtplatform_mmp/assets/hera/app";
            File mmpDioDir = new File(mmpDioPath);
            if (mmpDioDir.exists() && mmpDioDir.isDirectory()) {
                File[] appIds = mmpDioDir.listFiles();
                if (appIds != null && appIds.length > 0) {
                    List<File> renamedDeleteFiles = new ArrayList<>();
                    for (File appDir : appIds) {
                        // Entries already marked in an earlier run go straight to the delete list
                        // without being checked again.
                        if (isMarkedForDelete(appDir)) {
                            renamedDeleteFiles.add(appDir);
                        } else {
                            if (isMmpDirExpired(appDir, renamedDeleteFiles)) {
                                renameAndCollect(whiteList, renamedDeleteFiles, appDir);
                            }
                        }
                    }
                    long renameCost = SystemClock.elapsedRealtime() - startTime;
                    Logger.getInstance().logJoined("MMPCleaner", "renamedDeleteFiles", renamedDeleteFiles, "cost", renameCost);
                    reportDeletedFiles(renamedDeleteFiles, renameCost);
                }
            }
        }
    }

    /**
     * When dioOnly is false, it first walks the gameCache and capture folders. Each is named by
     * game id, and each game's dio folder decides whether that cache or capture folder may be
     * renamed. A final pass over the dio root handles games seen in neither folder. When dioOnly
     * is true, only that final pass runs.
     */
    class MgcCleaner extends BaseDioCleaner {
        static final String GAME_CACHE_DIR = "/files/cips/common/mtplatform_mgc/assets/MtGame/gameCache";
        static final String CAPTURE_DIR = "/files/cips/common/mtplatform_mgc/assets/MtGame/images/capture";
        final boolean dioOnly;

        public MgcCleaner(String biz, int cleanDuration, List<String> whiteList, boolean dioOnly) {
            super(biz, cleanDuration, whiteList);
            this.dioOnly = dioOnly;
        }

        @Override
        protected void clean() {
            long startTime = SystemClock.elapsedRealtime();
            if (this.cleanDuration <= 0 || recorder.getDaysSinceFirstAccess() < cleanDuration) {
                return;
            }
            File mgcDioDir = new File(baseDir.getAbsolutePath() + "/files/cips/common/ddload/assets/game");
            File gameCacheDir = new File(baseDir.getAbsolutePath() + GAME_CACHE_DIR);
            File capture = new File(baseDir.getAbsolutePath() + CAPTURE_DIR);

            List<File> renamedDeleteFiles = new ArrayList<>();
            // Game ids already handled through the cache or capture folders, so the final dio pass
            // does not process them again.
            Set<String> hasGameCacheGames = new HashSet<>();

            if (!dioOnly) {
                if (gameCacheDir.exists() && gameCacheDir.isDirectory()) {
                    File[] gameCacheDirs = gameCacheDir.listFiles();
                    if (gameCacheDirs != null && gameCacheDirs.length > 0) {
                        for (File gameDir : gameCacheDirs) {
                            String gameId = gameDir.getName();
                            hasGameCacheGames.add(gameId);
                            if (isMarkedForDelete(gameDir)) {
                                renamedDeleteFiles.add(gameDir);
                            } else {
                                // This call also renames the game's dio folder, or its expired
                                // parts. Only when it reports the whole game as expired is the
                                // cache folder renamed too.
                                boolean canClean = cleanMgcGameDir(gameId, mgcDioDir, renamedDeleteFiles);
                                if (canClean) {
                                    renameAndCollect(whiteList, renamedDeleteFiles, gameDir);
                                }
                            }
                        }
                    }
                }
            }
            if (!dioOnly) {
                if (capture.exists() && capture.isDirectory()) {
                    File[] captureDirs = capture.listFiles();
                    if (captureDirs != null && captureDirs.length > 0) {
                        for (File gameDir : captureDirs) {
                            String gameId = gameDir.getName();
                            hasGameCacheGames.add(gameId);
                            if (isMarkedForDelete(gameDir)) {
                                renamedDeleteFiles.add(gameDir);
                            } else {
                                // A game present in both folders reaches here after its dio folder
                                // was renamed on the gameCache pass. The original path then no
                                // longer exists, cleanMgcGameDir returns true, and the capture
                                // folder is renamed as well.
                                boolean canClean = cleanMgcGameDir(gameId, mgcDioDir, renamedDeleteFiles);
                                if (canClean) {
                                    renameAndCollect(whiteList, renamedDeleteFiles, gameDir);
                                }
                            }
                        }
                    }
                }
            }
            if (mgcDioDir.exists() && mgcDioDir.isDirectory()) {
                File[] gameDirs = mgcDioDir.listFiles();
                if (gameDirs != null && gameDirs.length > 0) {
                    for (File gameDir : gameDirs) {
                        // Same naming rule as in countLastActiveGame: only "mgc_<id>_<id>" folders
                        // qualify, and the placeholder id is skipped.
                        String[] nameSplits = gameDir.getName().split("_"); //mgc_game_id_game_id
                        if (isMarkedForDelete(gameDir)) {
                            renamedDeleteFiles.add(gameDir);
                        } else if (nameSplits.length == 3 && !TextUtils.equals(PLACEHOLDER_GAME_ID, nameSplits[1])
                                && TextUtils.equals(nameSplits[1], nameSplits[2]) && !hasGameCacheGames.contains(nameSplits[1])) {
                            // The result is ignored because no cache or capture folder depends on
                            // it in this pass.
                            cleanMgcGameDir(nameSplits[1], mgcDioDir, renamedDeleteFiles);
                        }
                    }
                }
            }
            long renameCost = SystemClock.elapsedRealtime() - startTime;
            Logger.getInstance().logJoined("MgcCleaner", "renamedDeleteFiles", renamedDeleteFiles, "cost", renameCost);
            reportDeletedFiles(renamedDeleteFiles, renameCost);
        }

        /***
         * 检查mgc_game_game目录是否不在白名单中且dio均已过期，符合条件后加.delete后缀重命名，
         * 否则只重命名其中已过期的部分；返回该游戏是否可整体清理
         */
        boolean cleanMgcGameDir(String gameId, File mgcDioDir, List<File> renamedDeleteFiles) {
            // Returns true for "nothing left to keep" whenever the game folder or dio root is
            // missing or has no version folders, which lets the caller rename the matching cache
            // folder.
            if (mgcDioDir.exists() && mgcDioDir.isDirectory()) {
                String gameName = "mgc_" + gameId + "_" + gameId;
                File gameDir = new File(mgcDioDir.getAbsolutePath() + File.separator + gameName);
                if (gameDir.exists() && gameDir.isDirectory()) {
                    if (isMarkedForDelete(gameDir)) {
                        Logger.getInstance().logJoined("MgcCleaner already Renamed", gameDir.getAbsolutePath());
                        renamedDeleteFiles.add(gameDir);
                        return true;
                    } else {
                        File[] versionDirs = gameDir.listFiles();
                        if (versionDirs != null && versionDirs.length > 0) {
                            // Holds the isNotExcluded result, so it is true when the game folder
                            // is not excluded by the whitelist. When it is false, nothing under
                            // the game is renamed here.
                            boolean inWhiteList = CIPSMetricsUtil.isNotExcluded(whiteList, gameDir, true);
                            List<File> oldDioList = new ArrayList<>();
                            boolean hasDioFile = false;
                            boolean hasAllClearFile = true;
                            for (File versionDir : versionDirs) {
                                File[] files = versionDir.listFiles(); // dio集合
                                if (files != null && files.length > 0) {
                                    List<File> expiredDioFiles = new ArrayList<>();
                                    // The scan stops at the first fresh dio file. expiredDioFiles
                                    // then holds only the expired files met before it, and later
                                    // files in that version are not looked at. A version folder
                                    // with no dio files keeps allExpired true and is collected
                                    // whole.
                                    boolean allExpired = true;
                                    for (File dioFile : files) {
                                        if (!DioAccessRecorder.isDioFile(dioFile)) {
                                            continue;
                                        }
                                        hasDioFile = true;
                                        long deltaDays = recorder.getAccessAgeDays(dioFile);
                                        if (deltaDays < cleanDuration) {
                                            hasAllClearFile = false;
                                            allExpired = false;
                                            break;
                                        }
                                        expiredDioFiles.add(dioFile);
                                    }
                                    if (inWhiteList) {
                                        // 整个版本目录都已过期时清理整个目录，否则只清理已过期的dio
                                        if (allExpired) {
                                            oldDioList.add(versionDir);
                                        } else if (expiredDioFiles.size() > 0) {
                                            oldDioList.addAll(expiredDioFiles);
                                        }
                                    }
                                }
                            }
                            if (!hasDioFile) {
                                Logger.getInstance().logJoined("MgcCleaner has no dio", gameDir.getAbsolutePath());
                            }
                            // When every dio file is expired, the whole game folder is renamed,
                            // along with each sibling whose path contains "<root>/mgc_<id>_sub".
                            // For example, "mgc_abc_sub1" is renamed with "mgc_abc_abc".
                            if (inWhiteList && hasAllClearFile) {
                                renameAndCollect(whiteList, renamedDeleteFiles, gameDir);
                                String subPrefix = mgcDioDir.getAbsolutePath() + File.separator + "mgc_" + gameId + "_sub";
                                File[] subGameDirs = mgcDioDir.listFiles();
                                if (subGameDirs != null) {
                                    for (File subGameDir : subGameDirs) {
                                        if (subGameDir.getAbsolutePath().contains(subPrefix)) {
                                            renameAndCollect(whiteList, renamedDeleteFiles, subGameDir);
                                        }
                                    }
                                }
                            } else if (oldDioList.size() > 0) {
                                for (File oldDioFile : oldDioList) {
                                    renameAndCollect(whiteList, renamedDeleteFiles, oldDioFile);
                                }
                            }
                            // Returns whether every dio file is expired, even when the whitelist
                            // blocked renaming. The caller's renameAndCollect then checks the
                            // whitelist again for the cache folder.
                            return hasAllClearFile;
                        } else {
                            Logger.getInstance().logJoined("MgcCleaner has no dio", gameDir.getAbsolutePath());
                            return true;
                        }
                    }
                } else {
                    Logger.getInstance().logJoined("MgcCleaner has no dio", gameDir.getAbsolutePath());
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    abstract static class BaseDioCleaner {
        /**
         * Sorts oldest access first. Ties are broken by path because a TreeSet treats a comparison
         * of 0 as a duplicate, which would drop distinct files that share an access time. The sign
         * test avoids casting a long difference to int, which could overflow.
         */
        static final Comparator<File> BY_ACCESS_TIME = new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long diff = DioAccessRecorder.getLastAccessTime(f1) - DioAccessRecorder.getLastAccessTime(f2);
                if (diff != 0) {
                    return diff < 0 ? -1 : 1;
                } else {
                    return f1.getPath().compareTo(f2.getPath());
                }
            }
        };

        protected final String framework;
        protected final int cleanDuration;
        /**
         * Stays 5 unless the LRUConfig constructor sets it. The size-limit passes run only when it
         * is 6.
         */
        protected int strategy = 5; // 清理策略，6-磁盘上限
        /**
         * -1 unless set from LRUConfig, which gives the limit in megabytes. 1048576 is 1024 *
         * 1024, so 200 becomes 209715200 bytes.
         */
        protected long maxSize = -1;
        protected final List<String> whiteList;

        /**
         * @param framework 框架
         * @param cleanDuration 清理周期
         * @param whiteList 白名单
         */
        public BaseDioCleaner(String framework, int cleanDuration, List<String> whiteList) {
            this.framework = framework;
            this.cleanDuration = cleanDuration;
            this.whiteList = whiteList;
            Logger.getInstance().logJoined(LOG_TAG, "new DioCleaner", framework, cleanDuration, whiteList);
        }

        public BaseDioCleaner(String framework, LRUConfig lruConfig) {
            this.framework = framework;
            this.strategy = lruConfig.strategy;
            this.cleanDuration = lruConfig.duration;
            this.maxSize = lruConfig.maxSize * 1048576L;
            this.whiteList = lruConfig.whitelist;
            Logger.getInstance().logJoined(LOG_TAG, "new DioCleaner", framework, cleanDuration, whiteList);
        }

        protected abstract void clean();

        /**
         * Entries without the marker are skipped, for example one whose rename failed.
         * FileUtil.deleteFile returns the bytes removed, and only positive amounts go into the
         * total and into the path-to-size JSON. Nothing is reported when the total stays at 0.
         */
        public void reportDeletedFiles(List<File> renamedDeleteFiles, long renameCost) {
            if (renamedDeleteFiles == null || renamedDeleteFiles.size() <= 0) {
                return;
            }
            long deleteStartTime = SystemClock.elapsedRealtime();
            JSONObject m2 = new JSONObject();
            long totalDeleteSize = 0L;
            for (File deleteFile : renamedDeleteFiles) {
                if (!isMarkedForDelete(deleteFile)) {
                    continue;
                }
                String path = deleteFile.getAbsolutePath();
                Logger.getInstance().logJoined(LOG_TAG, "deleteRenamedFile", path);
                long fileLength = FileUtil.deleteFile(deleteFile);
                if (fileLength > 0) {
                    totalDeleteSize += fileLength;
                    try {
                        m2.put(path, fileLength);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (totalDeleteSize <= 0) {
                Logger.getInstance().logJoined(LOG_TAG, "none delete");
                return;
            }
            long totalDeleteCost = SystemClock.elapsedRealtime() - deleteStartTime;
            Logger.getInstance().logJoined(LOG_TAG, "deleteRenamedFiles", renamedDeleteFiles, "cost", totalDeleteCost);
            Map<String, Object> metaData = new HashMap<>();
            metaData.put("framework", framework);
            // The lfls flag is 1 or 0 depending on CIPSStrategy.isLowFreqAndStorageUser, so
            // reports can be split by that user group.
            metaData.put("lfls", CIPSStrategy.isLowFreqAndStorageUser() ? 1 : 0);
            metaData.put("deleteCost", totalDeleteCost);
            metaData.put("renameCost", renameCost);
            metaData.put("strategy", strategy);
            metaData.put("maxSize", maxSize);
            metaData.put("cleanDuration", cleanDuration);

            CIPSMetricsContext.reportDetailed(DIO_CLEAN_METRIC, "", totalDeleteSize, metaData, false, "m2", m2.toString());
        }

    }

    /**
     * Cleans one flat folder. Each expired dio file is renamed; every other file counts toward the
     * folder total and, under strategy 6, may be evicted for size.
     */
    class DioFileCleaner extends BaseDioCleaner {
        private final String relativeDir;

        public DioFileCleaner(String framework, LRUConfig config, String relativeDir) {
            super(framework, config);
            this.relativeDir = relativeDir;
        }


        @Override
        protected void clean() {
            long startTime = SystemClock.elapsedRealtime();
            if (this.relativeDir == null || this.cleanDuration <= 0 || recorder.getDaysSinceFirstAccess() < cleanDuration) {
                return;
            }
            String dioParentPath = baseDir.getAbsolutePath() + relativeDir;
            File dioParentDir = new File(dioParentPath);
            if (dioParentDir.exists() && dioParentDir.isDirectory()) {
                File[] dioFiles = dioParentDir.listFiles();
                if (dioFiles != null && dioFiles.length > 0) {
                    List<File> renamedDeleteFiles = new ArrayList<>();
                    TreeSet<File> sizeTreeSet = (strategy == 6) ? new TreeSet<>(BY_ACCESS_TIME) : null;
                    long totalFileLength = 0;
                    for (File dioFile : dioFiles) {
                        if (isMarkedForDelete(dioFile)) {
                            renamedDeleteFiles.add(dioFile);
                            continue;
                        }
                        // Non-dio files never expire, but their sizes still count toward the
                        // limit. Files renamed as expired are left out of the total.
                        if (!DioAccessRecorder.isDioFile(dioFile) || recorder.getAccessAgeDays(dioFile) < cleanDuration) {
                            totalFileLength += dioFile.length();
                            // Only files last accessed before this process started can be evicted
                            // for size.
                            if (sizeTreeSet != null && DioAccessRecorder.getLastAccessTime(dioFile) < DioCleanerManager.START_TIME_MS) {
                                sizeTreeSet.add(dioFile);
                            }
                        } else {
                            renameAndCollect(whiteList, renamedDeleteFiles, dioFile);
                        }
                    }
                    if (strategy == 6 && sizeTreeSet != null) {
                        // Evicts the oldest candidates until the total fits. Example: with 300 MB
                        // in total and a 200 MB limit, evicting a 60 MB file and then a 50 MB file
                        // leaves 190 MB and stops. If the candidates run out first, the loop
                        // breaks and the total stays above the limit.
                        while (totalFileLength > maxSize) {
                            File minFile = sizeTreeSet.pollFirst();
                            if (minFile == null) {
                                break;
                            }
                            totalFileLength -= minFile.length();
                            renameAndCollect(whiteList, renamedDeleteFiles, minFile);
                        }
                    }
                    long renameCost = SystemClock.elapsedRealtime() - startTime;
                    Logger.getInstance().logJoined("DioFileCleaner", "renamedDeleteFiles", renamedDeleteFiles, relativeDir, "cost", renameCost);
                    reportDeletedFiles(renamedDeleteFiles, renameCost);
                }
            }
        }
    }

    /**
     * Cleans a two-level business root where each child folder is a package. The first pass
     * removes expired packages or their expired dio files. Under strategy 6, a second pass over
     * the whole root evicts the oldest dio files until the remaining size fits maxSize.
     */
    class DDDDioCleaner extends BaseDioCleaner {
        private final String bizDirPath;

        public DDDDioCleaner(String framework, LRUConfig config, String bizDirPath) {
            super(framework, config);
            this.bizDirPath = bizDirPath;
        }


        /**
         * Works recursively. It returns false for a folder excluded by the whitelist and true for
         * a missing or empty folder. The loop stops at the first subfolder that cannot be cleaned,
         * leaving later entries unvisited. When the folder is not wholly expired, only the expired
         * dio files at this level are renamed. A subfolder that reported true is not renamed on
         * its own here.
         */
        private boolean cleanDddDir(File dddParentDir, List<File> renameFileList) {
            if (dddParentDir.exists() && dddParentDir.isDirectory()) {
                if (!CIPSMetricsUtil.isNotExcluded(whiteList, dddParentDir, true)) {
                    return false;
                }
                File[] files = dddParentDir.listFiles();
                if (files != null && files.length > 0) {
                    boolean hasAllClearFile = true;
                    boolean subDirsClear = true;
                    List<File> oldDioFiles = new ArrayList<>();
                    for (File file : files) {
                        if (file.isDirectory()) {
                            boolean canClean = cleanDddDir(file, renameFileList);
                            if (!canClean) {
                                subDirsClear = false;
                                break;
                            }
                        } else if (DioAccessRecorder.isDioFile(file)) {
                            long deltaDays = recorder.getAccessAgeDays(file);
                            if (deltaDays < cleanDuration) {
                                hasAllClearFile = false;
                            } else {
                                oldDioFiles.add(file);
                            }
                        }
                    }
                    boolean canCleanDir = subDirsClear && hasAllClearFile;
                    if (!canCleanDir) {
                        for (File oldDioFile : oldDioFiles) {
                            renameAndCollect(whiteList, renameFileList, oldDioFile);
                        }
                    }
                    return canCleanDir;
                }
            }
            return true;
        }

        /**
         * Returns the byte total under the folder. Excluded entries count at their full size but
         * are never candidates. Marked files go to the delete list, marked folders are skipped,
         * and neither counts toward the total. Only dio files last accessed before START_TIME_MS
         * become eviction candidates.
         */
        private long traverseDddDir(File parentDddFile, SortedSet<File> sortedDddFileSet, List<File> renamedDeleteFiles) {
            long totalFileLength = 0;
            if (parentDddFile.exists() && parentDddFile.isDirectory()) {
                File[] files = parentDddFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (!CIPSMetricsUtil.isNotExcluded(whiteList, file, true)) {
                            totalFileLength += CIPUtil.getFileSize(file);
                            continue;
                        }
                        if (isMarkedForDelete(file)) {
                            if (!file.isDirectory()) {
                                renamedDeleteFiles.add(file);
                            }
                            continue;
                        }
                        if (!file.isDirectory()) {
                            long fileLength = file.length();
                            totalFileLength += fileLength;
                            if (DioAccessRecorder.isDioFile(file) && DioAccessRecorder.getLastAccessTime(file) < DioCleanerManager.START_TIME_MS) {
                                sortedDddFileSet.add(file);
                            } else {
                                Logger.getInstance().logJoined(LOG_TAG, "traverseDDDBizDir has not dio file or used", parentDddFile.getAbsolutePath(), file.getAbsolutePath());
                            }
                        } else {
                            totalFileLength += traverseDddDir(file, sortedDddFileSet, renamedDeleteFiles);
                        }
                    }
                }
            }
            return totalFileLength;
        }

        @Override
        protected void clean() {
            long startTime = SystemClock.elapsedRealtime();
            // Same gate as the other cleaners: a non-positive duration, or a record history
            // shorter than the duration, means no cleaning.
            if (bizDirPath == null || this.cleanDuration <= 0 || recorder.getDaysSinceFirstAccess() < cleanDuration) {
                return;
            }
            File dddRootDir = new File(baseDir.getAbsolutePath() + bizDirPath);
            if (dddRootDir.exists() && dddRootDir.isDirectory()) {
                File[] dddDirs = dddRootDir.listFiles();
                if (dddDirs != null && dddDirs.length > 0) {
                    List<File> renamedDeleteFiles = new ArrayList<>();
                    for (File parcelDir : dddDirs) {
                        // Whitelisted packages are skipped in the expiry pass, but traverseDddDir
                        // still counts their size under strategy 6.
                        if (!CIPSMetricsUtil.isNotExcluded(whiteList, parcelDir, true)) {
                            continue;
                        }
                        if (isMarkedForDelete(parcelDir)) {
                            renamedDeleteFiles.add(parcelDir);
                        } else {
                            boolean canRename = cleanDddDir(parcelDir, renamedDeleteFiles);
                            if (canRename) {
                                renameAndCollect(whiteList, renamedDeleteFiles, parcelDir);
                            }
                        }
                    }
                    if (strategy == 6) {
                        TreeSet<File> sortedDddFileSet = new TreeSet<>(BY_ACCESS_TIME);
                        // Runs after the expiry pass, so packages renamed there carry the marker
                        // and are left out of the total.
                        long totalDddLength = traverseDddDir(dddRootDir, sortedDddFileSet, renamedDeleteFiles);
                        // Same eviction rule as in DioFileCleaner: the oldest candidates go first,
                        // and the loop stops when the size fits or no candidates remain.
                        while (totalDddLength > maxSize) {
                            File minFile = sortedDddFileSet.pollFirst();
                            if (minFile == null) {
                                break;
                            }
                            totalDddLength -= minFile.length();
                            renameAndCollect(whiteList, renamedDeleteFiles, minFile);
                        }
                    }
                    long renameCost = SystemClock.elapsedRealtime() - startTime;
                    Logger.getInstance().logJoined("DioFileCleaner", "renamedDeleteFiles", renamedDeleteFiles, bizDirPath, "cost", renameCost);
                    reportDeletedFiles(renamedDeleteFiles, renameCost);
                }
            }
        }
    }

    /**
     * 检查文件是否不在白名单中，符合条件后加.delete后缀重命名，并加入待删列表
     */
    static void renameAndCollect(List<String> whiteList, List<File> renamedDeleteFiles, File dioFile) {
        // The file is added even when the rename fails. reportDeletedFiles later skips it because
        // it has no marker, so it is never deleted.
        if (CIPSMetricsUtil.isNotExcluded(whiteList, dioFile, true)) {
            File newFile = renameForDelete(dioFile);
            renamedDeleteFiles.add(newFile);
        }
    }

    /**
     * Renames the file in the same parent folder by appending the marker, for example "x.dio" to
     * "x.dio.delete". On failure, or when the file is null or missing, the original File is
     * returned unchanged.
     */
    private static File renameForDelete(File dioFile) {
        boolean needRename = dioFile != null && dioFile.exists();
        if (needRename) {
            File newFile = new File(dioFile.getParentFile(), dioFile.getName() + DioCleanerManager.DELETE_SUFFIX);
            if (dioFile.renameTo(newFile)) {
                Logger.getInstance().logJoined(LOG_TAG, "renameFile", dioFile.getAbsolutePath());
                dioFile = newFile;
            } else {
                Logger.getInstance().logJoined(LOG_TAG, "renameFile failed", dioFile.getAbsolutePath());
            }
        }
        return dioFile;
    }

    /**
     * 任务入口，延迟执行
     */
    public static void scheduleTask(Runnable runnable, long delayMillis) {
        // Each call creates a new single-thread scheduled executor, and the runnable runs once
        // after delayMillis.
        Jarvis.newSingleThreadScheduledExecutor("DioLruTask").schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
