/*
 * Manages the navigation SDK's private storage in the "mt_navi" CIPS channel: reading text files
 * and assets, measuring and deleting cached resources, and keeping a persisted clear-cache counter
 * and flag. The clearing work (checkAndClearAllNaviResource, cleanNaviStorage and the two Diva
 * version setters) is submitted to one single-thread executor, so those tasks run one at a time in
 * submission order. checkAndClearOldDivaResource acts only after both version setters have
 * supplied values. Each of the two automatic clears sets a static flag that stops it from running
 * again in the same process.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.met.mercury.load.bean.ResourceNameVersion;
import com.meituan.metrics.util.DeviceUtil;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.IMTNaviCleanStorageCallback;
import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.sankuai.common.utils.FileUtils;
import com.meituan.met.mercury.load.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

@Keep
public class FileUtil {

    private static final String TAG = "NaviFileUtil";

    private static final String channel = "mt_navi";

    /**
     * A single worker thread runs every submitted clearing task in submission order; the static
     * state below is changed only inside those tasks.
     */
    private static final ExecutorService mExecutorService = JarvisProxy.newSingleThreadExecutor("NaviResourceClear");

    /**
     * Set before the full clear starts, so a clear that fails is not retried in this process.
     */
    private static boolean hasCleared = false;

    /**
     * A stored count above this value stops automatic clearing. Counts 0 through 3 still allow a
     * clear, so there are at most four clears across launches.
     */
    private static final int MAX_CLEAR_TIMES = 3;
    private static String loadedDivaResVersion = null;
    private static String prefetchDivaResVersion = null;
    private static boolean hasClearOldDivaResource = false;

    /**
     * Removes the loaded dex resource version at most once per process. This needs both versions
     * known and VersionUtils.compareVersion not returning 0 for them.
     */
    private static void checkAndClearOldDivaResource() {
        try {

            if (hasClearOldDivaResource) {
                return;
            }

            // An unknown version means the other setter has not run yet; the later setter's call
            // completes the check.
            if (loadedDivaResVersion == null || prefetchDivaResVersion == null) {
                return;
            }

            // A result of 0, as for two identical version strings, skips the clear; otherwise the
            // loaded version, not the prefetched one, is the one removed.
            if (VersionUtils.compareVersion(loadedDivaResVersion, prefetchDivaResVersion) == 0) {
                return;
            }

            if (!PresetHornManager.isDivaResourceAutoClearEnable()) {
                return;
            }

            List<ResourceNameVersion> list = new ArrayList<>();
            list.add(new ResourceNameVersion("navidynamic_dex_android", loadedDivaResVersion));

            LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "checkAndClearOldDivaResource, loaded:" + loadedDivaResVersion + ", prefetch:" + prefetchDivaResVersion, 3);

            PluginManager.getInstance().clearNaviDivaResource(list);
            // Set only after the clear call returns, so an exception leaves it false and the next
            // version update retries.
            hasClearOldDivaResource = true;
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "checkAndClearOldDivaResource fail " + e, 3);
        }
    }

    /**
     * mkdirs creates any missing parents; its result is not checked, and the media scan is
     * requested only when the directory did not already exist.
     */
    private static File createDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            MediaScannerConnection.scanFile(AppProxy.getContext(), new String[]{file.getAbsolutePath()}, null, null);
            Log.d(TAG, file.getAbsolutePath() + "文件夹创建成功");
        }
        return file;
    }

    public static CIPStorageCenter getCIPS(Context context) {
        return CIPStorageCenter.instance(context, channel);
    }

    public static int getClearCacheTimes() {
        CIPStorageCenter cips = getCIPS(AppProxy.getContext());
        if (cips != null) {
            // Returns 0 when the key was never written.
            return cips.getInteger("clear_cache_times", 0);
        }
        return 0;
    }

    public static String getFileContent(String path) {
        if (TextUtils.isEmpty(path)) {
            AppProxy.codeLogE(FileUtil.class, "loadJS", "file path is empty");
            return "";
        }
        // readLine drops line terminators and the lines are appended with no separator, so a file
        // "a\nb" yields "ab"; readAssetFile, by contrast, keeps a newline after each line.
        StringBuilder sb = new StringBuilder();
        String line;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            String message = e.getMessage();
            AppProxy.codeLogE(FileUtil.class, "loadJS", "read file exception: " + message);
            LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "getFileContent fails: " + e.getMessage(), 3);
            // A read failure returns the empty string rather than throwing, the same value
            // returned for an empty path.
            return "";
        }

        if (TextUtils.isEmpty(sb.toString())) {
            AppProxy.codeLogE(FileUtil.class, "loadJS", "file content is empty");
        }

        return sb.toString();
    }

    public static File getInnerFile(Context context, String path) {
        try {
            // Any Throwable from the storage lookup becomes null, so callers must handle a null
            // File.
            return CIPStorageCenter.requestFilePath(context, channel, path, CIPStorageConfig.DEFAULT);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getInnerFilePath(Context context, String path) {
        try {
            File file = getInnerFile(context, path);
            if (file == null) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Sums file lengths through all subdirectories and returns 0 for null, missing, non-directory
     * or unlistable input. Example: a directory with a 10-byte file and a subdirectory holding a
     * 5-byte file gives 15.
     */
    private static long getFolderSize(File dir) {
        long folderSize = 0;
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 0;
        }
        File[] fileList = dir.listFiles();
        if (fileList == null) {
            return 0;
        }
        for (File file : fileList) {
            if (file.isFile()) {
                folderSize += file.length();
            } else if (file.isDirectory()) {
                folderSize += getFolderSize(file);
            }
        }

        return folderSize;
    }

    private static boolean isSPNeedClearCache() {
        CIPStorageCenter cips = getCIPS(AppProxy.getContext());
        if (cips != null) {
            return cips.getBoolean("need_clear_cache", false);
        }
        return false;
    }

    public static boolean needClearCache() {
        // && binds tighter than ||, so this is true if the device is rooted, or the stored flag is
        // set, or presets are disabled while clear-all is enabled.
        return DeviceUtil.isRooted() || isSPNeedClearCache() || !PresetHornManager.isEnabled() && PresetHornManager.isClearAllEnable();
    }

    public static String readAssetFile(String fileName) {
        AssetManager assetManager = AppProxy.getContext().getAssets();
        StringBuilder builder = new StringBuilder();
        try (InputStream inputStream = assetManager.open(fileName);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        } catch (IOException e) {
            // On IOException the text read so far is returned, which may be empty.
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static void setClearCacheTimes(int times) {
        CIPStorageCenter cips = getCIPS(AppProxy.getContext());
        if (cips != null) {
            LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "setClearCacheTimes " + times, 3);
            cips.setInteger("clear_cache_times", times);
        }
    }

    public static void setNeedClearCache() {
        CIPStorageCenter cips = getCIPS(AppProxy.getContext());
        if (cips != null) {
            LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "setNeedClearCache ", 3);
            cips.setBoolean("need_clear_cache", true);
        }
    }

    public static void checkAndClearAllNaviResource() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {

                // The checks run on the worker thread in this order: the need check, then the
                // in-process flag, then the persisted count.
                if (!needClearCache()) {
                    return;
                }

                if (hasCleared) {
                    return;
                }

                int clearTimes = getClearCacheTimes();
                // 清除次数超过上限则不再清除,每次累加一次
                if (clearTimes > MAX_CLEAR_TIMES) {
                    return;
                }
                try {
                    hasCleared = true;
                    LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "cleanDivaResource", 3);
                    PluginManager.getInstance().cleanCurNaviResource();

                    // A null path here stands for the whole channel location. If getInnerFile
                    // returns null, the resulting NullPointerException is caught below and only
                    // logged.
                    String assetsPath = FileUtil.getInnerFile(AppProxy.getContext(), null).getAbsolutePath();

                    getCIPS(AppProxy.getContext()).removeChannelObject();

                    // The count is written after removeChannelObject and before the directory
                    // delete, so the attempt is counted even if the path check below returns early
                    // or the delete fails.
                    setClearCacheTimes(clearTimes + 1);

                    // assetsPath must be a non-empty, existing directory before
                    // FileUtils.deleteFile is called on it.
                    if (assetsPath.length() == 0 || !new File(assetsPath).isDirectory()) {
                        return;
                    }
                    LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "clearAllNaviResource" + assetsPath, 3);
                    FileUtils.deleteFile(assetsPath);
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "clearAllNaviResource fail " + e, 3);
                }
            }
        });
    }

    public static void cleanNaviStorage(final boolean isLowStorage, final boolean isLowFreq, final IMTNaviCleanStorageCallback callback) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "cleanNaviStorage, isLowStorage:" + isLowStorage + ", isLowFreq:" + isLowFreq, 3);
                    // With neither flag set, nothing is cleared and 0 bytes are reported.
                    if (!isLowStorage && !isLowFreq) {
                        callback.onStorageCleaned(0);
                        return;
                    }

                    long size = 0;
                    // Diva resources are cleared only when both flags hold, and for the default
                    // navigator only if presets allow it; the byte count returned is added to
                    // size.
                    if (isLowStorage && isLowFreq) {
                        if (!MtNaviManager.getInstance().getIsDefaultNavi() || PresetHornManager.isDefaultNaviDeleteDiva()) {
                            size += PluginManager.getInstance().clearNewestNaviDivaResource();
                            LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "clean diva resource, isDefault:" + MtNaviManager.getInstance().getIsDefaultNavi() + ", isDefaultDeleteDiva:" + PresetHornManager.isDefaultNaviDeleteDiva(), 3);
                        }
                    }

                    // Low storage plus low frequency clears Diva and the whole channel directory.
                    // Low frequency alone clears the whole directory. Low storage alone clears
                    // only the four log directories.
                    if (isLowFreq) {
                        String assetsPath = FileUtil.getInnerFile(AppProxy.getContext(), null).getAbsolutePath();

                        if (assetsPath.length() == 0 || !new File(assetsPath).isDirectory()) {
                            LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "assetsPath invalid", 3);
                            callback.onStorageCleaned(size);
                            return;
                        }
                        File assetsFile = new File(assetsPath);
                        // Size is measured before deletion, so the reported figure is what the
                        // directory held, not a count of bytes confirmed freed.
                        size += getFolderSize(assetsFile);
                        FileUtils.deleteFile(assetsPath);
                        LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "clean all navi resource", 3);
                    } else {
                        // 只清理日志相关目录
                        String[] dirArr = {"MTNavi", "navilog", "naviperf", "pos"};
                        for (String dir : dirArr) {
                            String path = FileUtil.getInnerFile(AppProxy.getContext(), dir).getAbsolutePath();
                            if (path.length() == 0 || !new File(path).isDirectory()) {
                                // Missing log directories are skipped and add nothing to size.
                                continue;
                            }
                            File file = new File(path);
                            size += getFolderSize(file);
                            FileUtils.deleteFile(path);
                            LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "clean log dir:" + dir, 3);
                        }
                    }

                    LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "cleanNaviStorage size: " + size, 3);
                    callback.onStorageCleaned(size);
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-NaviFileUtil " + "cleanNaviStorage fail " + e, 3);
                    // Any exception reports 0, even if some bytes were already deleted.
                    callback.onStorageCleaned(0);
                }
            }
        });
    }

    public static void setLoadedDivaResVersion(final String versionName) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Assigned on the worker thread, so this write and the check after it stay in
                // order with the other clearing tasks.
                loadedDivaResVersion = versionName;
                checkAndClearOldDivaResource();
            }
        });
    }

    public static void setPrefetchDivaResVersion(final String versionName) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                prefetchDivaResVersion = versionName;
                checkAndClearOldDivaResource();
            }
        });
    }
}
