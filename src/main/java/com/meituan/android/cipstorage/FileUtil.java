/*
 * Deletes and measures file trees, sizes the storage volumes, and turns /internal or /external
 * paths into real directories. deleteWithChecker recurses depth first and asks a FileDeleteChecker
 * about each entry before touching it. It returns the bytes of the files it removed. walkTree
 * recurses the same way but only reports to an AroundVisitor, passing each entry's total size, its
 * depth and its path relative to the root. Both list children with DirectoryStream on API 26 and
 * above, and with File.list below that.
 */
package com.meituan.android.cipstorage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

class FileUtil {

    static final String INTERNAL_PREFIX = "/internal";
    static final String EXTERNAL_PREFIX = "/external";
    static final String SLASH = "/";

    /**
     * Accepts every entry, so deleteFile removes the whole tree except a directory ending in
     * /cache/WebView.
     */
    static final FileDeleteChecker KEEP_ALL_CHECKER = new FileDeleteChecker() {
        @Override
        public boolean accept(File file) {
            return true;
        }
    };

    static void deletePath(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    static long deleteFile(File file) {
        return deleteWithChecker(file, KEEP_ALL_CHECKER);
    }

    /**
     * Returns the bytes freed, counting only regular files whose delete succeeded; directories add
     * nothing. A rejected entry is neither deleted nor entered, so its whole subtree stays. Its
     * ancestor directories then stay too, because a directory that is not empty cannot be deleted.
     */
    static long deleteWithChecker(File file, FileDeleteChecker checker) {
        if (file == null || !file.exists() || !checker.accept(file)) {
            return 0;
        }
        long freeSpace = 0;
        if (file.isFile()) {
            long fileLen = file.length();
            if (file.delete()) {
                freeSpace += fileLen;
            }
        } else if (file.isDirectory()) {
            // If opening or iterating the stream throws, the count so far is returned and this
            // directory itself is left in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(file.toPath())) {
                    for (Path path : ds) {
                        freeSpace += deleteWithChecker(path.toFile(), checker);
                    }
                } catch (Throwable ignore) {
                    // 遍历失败时不删除该目录本身
                    return freeSpace;
                }
            } else {
                // list() gives null on an I/O error; then no child is visited, but the directory
                // delete is still tried and fails if it has entries.
                String[] children = file.list();
                if (children != null) {
                    for (String child : children) {
                        freeSpace += deleteWithChecker(new File(file, child), checker);
                    }
                }
            }
            // Runs after the children, so the directory is empty only when every child went.
            deleteNonWebView(file);
        }
        return freeSpace;
    }

    /**
     * Starts at depth 0 with an empty relative path, so each child of the root gets its bare name
     * as relPath.
     */
    static void walk(File file, AroundVisitor visitor) {
        walkTree(file, visitor, 0, "");
    }

    /**
     * Only onFileVisited is forwarded. parentPath is relPath cut at its last separator: a/b.txt
     * gives a, and a top-level name gives an empty string.
     */
    static void walkWithPath(File file, final Visitor visitor) {
        walk(file, new AroundVisitor() {
            @Override
            void onFileVisited(File file, long len, int depth, String relPath) {
                String parentPath = getParentPath(relPath);
                visitor.onVisit(file, len, depth, relPath, parentPath);
            }
        });
    }

    static class AroundVisitor {
        void onFileVisited(File file, long len, int depth, String relPath) {
        }

        void onDirectoryEntered(File file) {
        }
    }

    interface Visitor {
        void onVisit(File file, long len, int depth, String relPath, String parentPath);
    }

    /**
     * onDirectoryEntered fires for every existing entry, files included, before its children;
     * onFileVisited fires after them. Its len is the file's length, or for a directory the sum
     * over all files below it. Example: a root holding a/b.txt (10 bytes) and c.txt (5 bytes)
     * reports a/b.txt at depth 2 with 10, a with 10, c.txt with 5, and finally the root at depth 0
     * with 15. A missing entry or a null visitor returns 0 with no callbacks.
     */
    private static long walkTree(File file, AroundVisitor visitor, int depth, String relPath) {
        long len = 0;
        if (file != null && file.exists()) {
            if (visitor == null) {
                return 0;
            }
            visitor.onDirectoryEntered(file);
            if (file.isFile()) {
                len = file.length();
            }
            if (file.isDirectory()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A listing failure is swallowed, so len holds only the children summed before
                    // it.
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(file.toPath())) {
                        for (Path path : ds) {
                            File child = path.toFile();
                            len += walkTree(child, visitor, depth + 1, joinPath(relPath, child.getName()));
                        }
                    } catch (Throwable ignore) {
                    }
                } else {
                    String[] children = file.list();
                    if (children != null) {
                        for (String child : children) {
                            File f = new File(file, child);
                            len += walkTree(f, visitor, depth + 1, joinPath(relPath, f.getName()));
                        }
                    }
                }
            }
            visitor.onFileVisited(file, len, depth, relPath);
        }
        return len;
    }

    /**
     * Only an absolute path ending in /cache/WebView is kept. deleteWithChecker calls this just
     * for directories, so such a directory survives while its contents are deleted.
     */
    static boolean deleteNonWebView(File file) {
        String filePath = file.getAbsolutePath();
        if (!filePath.endsWith("/cache/WebView")) {
            return file.delete();
        }
        return false;
    }

    /**
     * Returns one StatFs, taken as a single device, when all of these hold: external storage is
     * not removable, its block size and block count match the data volume, and the two available
     * sizes differ by under 300 MiB (314,572,800 bytes). Otherwise it returns two, data first and
     * external second. Any failure yields an empty array, so callers must check the length.
     */
    static StatFs[] getStorageStats() {
        StatFs[] statFs;
        try {
            StatFs iStat = new StatFs(Environment.getDataDirectory().getPath());
            File externalBase = Environment.getExternalStorageDirectory();
            StatFs eStat = new StatFs(externalBase.getPath());
            if (!Environment.isExternalStorageRemovable()
                && iStat.getBlockSize() == eStat.getBlockSize()
                && iStat.getBlockCount() == eStat.getBlockCount()
                && Math.abs(getAvailableBytes(iStat) - getAvailableBytes(eStat)) < 300 * 1024 * 1024) {
                statFs = new StatFs[1];// 内外存是同一个设备
                statFs[0] = iStat;
            } else {
                statFs = new StatFs[2];
                statFs[0] = iStat;
                statFs[1] = eStat;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            statFs = new StatFs[0];
        }
        return statFs;
    }

    /**
     * The long cast happens before multiplying: 4096-byte blocks times 1,000,000 blocks is
     * 4,096,000,000, past Integer.MAX_VALUE.
     */
    static long getAvailableBytes(StatFs stat) {
        return (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }

    static long getTotalBytes(StatFs stat) {
        return (long) stat.getBlockSize() * stat.getBlockCount();
    }

    /**
     * Matches by canonical path, so different spellings of the same file match. A null list or
     * file gives false. Any exception, such as a null entry or a failed canonical lookup, ends the
     * scan with false.
     */
    static boolean isInList(List<String> list, File file) {
        if (list == null || file == null) {
            return false;
        }
        try {
            String filePath = file.getCanonicalPath();
            for (String whiteStr : list) {
                if (new File(whiteStr).getCanonicalPath().equals(filePath)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Frees everything under root except entries whose canonical path equals an excluded one.
     * Those keep their subtrees, and their ancestors stay because they are not empty. Every
     * visited entry canonicalizes the whole list again.
     */
    static long deleteExcluding(File root, final List<String> excludes) {
        return deleteWithChecker(root, new FileDeleteChecker() {
            @Override
            public boolean accept(File file) {
                return !isInList(excludes, file);
            }
        });
    }

    /**
     * Maps /internal/x to x under the parent of the app's files directory, and /external/x to x
     * under the parent of its external cache directory. A null path, any other prefix or missing
     * external storage gives null.
     */
    static File resolveStoragePath(String pathname) {
        if (pathname == null) {
            return null;
        }
        if (pathname.startsWith(INTERNAL_PREFIX)) {
            File parent = getStorageRoot(true);
            return new File(parent, pathname.substring(INTERNAL_PREFIX.length()));
        }

        if (pathname.startsWith(EXTERNAL_PREFIX)) {
            File parent = getStorageRoot(false);
            if (parent == null) {
                return null;
            }
            return new File(parent, pathname.substring(EXTERNAL_PREFIX.length()));
        }
        return null;
    }

    /**
     * Reads CIPStorageContext.appContext without a null check, so it must be set first. The
     * external root is null whenever getExternalCacheDir returns null, as when shared storage is
     * unavailable.
     */
    static File getStorageRoot(boolean internal) {
        if (internal) {
            File dir = CIPStorageContext.appContext.getFilesDir();
            return dir.getParentFile();
        }
        File dir = CIPStorageContext.appContext.getExternalCacheDir();//外部存储可能为空
        if (dir == null) {
            return null;
        }
        return dir.getParentFile();
    }

    static String getParentPath(String childPath) {
        int index = childPath.lastIndexOf(File.separator);
        if (index < 0) {
            return "";
        }
        return childPath.substring(0, index);
    }

    /**
     * Joins with File.separator, the same character getParentPath splits on, so the two stay
     * inverse.
     */
    static private String joinPath(String parent, String child) {
        if (TextUtils.isEmpty(parent)) {
            return child;
        }
        return parent + File.separator + child;
    }

    /**
     * True lets the entry be deleted and, for a directory, entered; false keeps it and everything
     * beneath it.
     */
    interface FileDeleteChecker {

        boolean accept(File file);
    }
}
