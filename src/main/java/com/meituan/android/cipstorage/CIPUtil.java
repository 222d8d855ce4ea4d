package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;

/**
 * Paths and small helpers of the storage layer. A channel's files live under
 * "&lt;root&gt;/cips/&lt;domain&gt;/&lt;channel&gt;", where the root is the app's files dir (storage
 * domains) or cache dir (non-storage domains), on internal or external storage, and the domain
 * names the user for user-related data.
 */
public final class CIPUtil {

    private static final String CIPS_DIR = "cips";
    private static final String OBJECT_DIR = "objects";

    private static volatile Context context;

    private CIPUtil() {
    }

    static void init(Context appContext) {
        context = appContext;
    }

    /**
     * This process's name, as the system gives it.
     */
    static String getProcessName() {
        return android.app.Application.getProcessName();
    }

    private static Context context() {
        Context c = context;
        return c != null ? c : CIPStorageContext.appContext;
    }

    /**
     * The files (persistent) or cache dir, internal or external. External falls back to internal.
     */
    private static File baseDir(boolean storage, boolean external) {
        Context c = context();
        File dir = null;
        if (external) {
            dir = storage ? c.getExternalFilesDir(null) : c.getExternalCacheDir();
        }
        if (dir == null) {
            dir = storage ? c.getFilesDir() : c.getCacheDir();
        }
        return dir;
    }

    private static String domainName(CIPStorageConfig config) {
        String user = config.isUserRelated ? "user_" + CIPStorageContext.getCurrentUser() : "common";
        return (config.isStorage ? "storage_" : "cache_") + user;
    }

    /**
     * The directory of a channel in a configuration domain.
     */
    static String getChannelPath(String channel, CIPStorageConfig config, boolean external) {
        File dir = new File(new File(new File(baseDir(config.isStorage, external), CIPS_DIR), domainName(config)), channel);
        return dir.getAbsolutePath();
    }

    /**
     * The file that holds the key-value store of a channel in a configuration domain.
     */
    public static String getKVFilePath(String channel, CIPStorageConfig config) {
        File dir = new File(context().getFilesDir(), "mmkv");
        return new File(dir, getStorageId(channel, config).replace(File.separatorChar, '_')).getPath();
    }

    /**
     * The key-value store id of a channel in a configuration domain.
     */
    static String getStorageId(String channel, CIPStorageConfig config) {
        return channel + "." + domainName(config);
    }

    /**
     * Where the channel's object files are written, ending with a separator.
     */
    static String getStorageDir(String channel, CIPStorageConfig config) {
        return getChannelPath(channel, config, false) + File.separator + OBJECT_DIR + File.separator;
    }

    /**
     * Where older object files may still be found, ending with a separator.
     */
    static String getBackupStorageDir(String channel, CIPStorageConfig config) {
        return getChannelPath(channel, config, true) + File.separator + OBJECT_DIR + File.separator;
    }

    /**
     * The cips root of the persistent storage, internal or external.
     */
    static String getCipsRootPath(boolean external) {
        return new File(baseDir(true, external), CIPS_DIR).getAbsolutePath();
    }

    /**
     * The cips root of the cache storage, internal or external.
     */
    static String getCacheDirPath(boolean external) {
        return new File(baseDir(false, external), CIPS_DIR).getAbsolutePath();
    }

    /**
     * The app's folder under the shared external storage, or null when it is not mounted.
     */
    @SuppressWarnings("deprecation")
    static File getExternalPublicDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        return root == null ? null : new File(root, context().getPackageName());
    }

    /**
     * Size of a file, or of every file under a directory.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Days since the epoch, in the device's time zone.
     */
    static int getCurrentDay() {
        long now = System.currentTimeMillis();
        now += java.util.TimeZone.getDefault().getOffset(now);
        return (int) (now / (24L * 60 * 60 * 1000));
    }

    static String md5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(java.util.Arrays.hashCode(bytes));
        }
    }
}
