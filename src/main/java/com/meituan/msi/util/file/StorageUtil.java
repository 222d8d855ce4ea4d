package com.meituan.msi.util.file;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.cipStorage.CIPStorageFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageUtil {
    public static final String MSI_FILE_PREFIX = "msifile://";
    public static final String WD_FILE_PREFIX = "wdfile://";
    public static final String LOCAL_FILE_PREFIX = "mtlocalfile://";
    public static final String FILE_PREFIX = "file:";

    public static final String TMP_PREFIX = "tmp_";
    public static final String MSI_TMP_PREFIX = MSI_FILE_PREFIX + "tmp/";
    public static final String MSI_USR_PREFIX = MSI_FILE_PREFIX + "usr/";

    public static final String DOUBLE_SLASH = "//";

    private StorageUtil() {
    }

    public static String getMsiRootPath(Context context) {
        // The trailing slash lets getScopePath append the scope name directly.
        return CIPStorageFileUtil.getCacheFile(context, "msi") + "/";
    }

    public static File getStoreDir(Context context) {
        File dir = new File(getMsiRootPath(ApiPortalGlobalEnv.getContext()), "store");
        // A plain file with this name would make mkdirs fail, so it is removed first.
        if (dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The layout is <root>/<scope>/<appId>/store, or <root>/<scope>/store when appId is empty;
     * getScopeDir creates the parent levels.
     */
    public static File getScopeStoreDir(Context context, String scope, String appId) {
        File dir = new File(getScopeDir(context, scope, appId), "store");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getTempDir(Context context) {
        File dir = CIPStorageFileUtil.getInternalFile(context, "temp");
        if (dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getScopeDir(Context context, String scope, String appId) {
        File dir;
        // With an empty appId, every caller of that scope shares the scope directory itself.
        if (TextUtils.isEmpty(appId)) {
            dir = new File(getScopePath(context, scope));
        } else {
            dir = new File(getScopePath(context, scope), appId);
        }

        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getScopePath(Context context, String scope) {
        return getMsiRootPath(context) + scope + "/";
    }

    /**
     * resolvePath calls this with the request source as scope and the referrer as appId, so each
     * pair gets its own usr directory.
     */
    public static File getUsrDir(Context context, String scope, String appId) {
        File dir = new File(getScopeDir(context, scope, appId), "usr");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Nullable
    public static String resolvePath(String filePath, ApiRequest env) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        if (filePath.startsWith(FILE_PREFIX)) {
            return filePath.substring("file:".length());
        }

        // Both directories are created here, before the prefix is examined, even when the path is
        // then rejected.
        String mUsrDir = getUsrDir(ApiPortalGlobalEnv.getContext(), env.getSource(), env.getReferrer()).getAbsolutePath();
        String mTmpDir = getTempDir(ApiPortalGlobalEnv.getContext()).getAbsolutePath();

        if (!TextUtils.isEmpty(filePath)) {
            String fileName;
            String temp;
            if (filePath.startsWith(MSI_USR_PREFIX)) {
                fileName = filePath.substring(MSI_USR_PREFIX.length());
                temp = ensureDirectory(mUsrDir);
            } else if (filePath.startsWith(MSI_TMP_PREFIX)) {
                fileName = filePath.substring(MSI_TMP_PREFIX.length());
                temp = ensureDirectory(mTmpDir);
            } else {
                //非法参数
                return null;
            }
            String resolved = temp + File.separator + fileName;
            // A name such as "../x" canonicalizes to a path outside the directory and yields null.
            if (!isInsideDirectory(temp, resolved)) {
                return null;
            }
            return resolved;
        }
        return null;
    }

    private static boolean isInsideDirectory(String dir, String path) {
        try {
            // Canonical paths resolve ".." and symlinks. Appending the separator keeps a sibling
            // such as "/data/tmp2" from matching the base "/data/tmp". An IOException is treated
            // as outside.
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The absolute path is returned whether or not mkdirs succeeded.
        return dir.getAbsolutePath();
    }

    /**
     * 清理临时文件夹, 大小超过2G即开始清理, 先按最近使用时间排序，再删，确保临时文件夹小于1G
     */
    public static void cleanTempFiles(Context context) {
        File file = getTempDir(context);
        double fileSize = FileSizeUtil.getFileSize(file.getAbsolutePath(), 1);
        if (fileSize > 2L * 1024 * 1024 * 1024) {
            // tmp文件总大小超过2G
            File[] files = file.listFiles();
            ApiLog.log("tmp file is too big");
            // With one entry or none there is nothing to do, since the loop below always spares
            // the last entry.
            if (files == null || files.length <= 1) {
                return;
            }
            // Arrays.asList is backed by the array, so Collections.sort reorders the entries in
            // place.
            List<File> fileList = Arrays.asList(files);
            // 根据最近使用时间把tmp下的文件排序，再从旧的文件开始删
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Orders by ascending lastModified, so the oldest entries come first; equal
                    // times compare as 0.
                    if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    }
                    return o1.lastModified() < o2.lastModified() ? -1 : 1;
                }
            });
            // 计算需要清理的大小目标
            long cleanSize = (long) (fileSize - 1024 * 1024 * 1024);
            // The loop stops once the target is met or only the newest entry remains, and that
            // entry is never deleted.
            for (int i = 0; i < fileList.size() - 1 && cleanSize > 0; i++) {
                // 先取大小再删除，删除后 length() 为 0
                cleanSize -= fileList.get(i).length();
                fileList.get(i).delete();
            }
        }
    }
}
