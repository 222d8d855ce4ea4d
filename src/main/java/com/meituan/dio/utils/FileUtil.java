package com.meituan.dio.utils;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.util.LinkedList;
import java.util.List;

/**
 * File operation helper class.<br>
 * 文件操作工具类。
 *
 */
public class FileUtil {
    private static final int SDK_UNKNOWN = 0;
    /**
     * Read once at class load; it stays SDK_UNKNOWN (0) outside Android.
     */
    private static final int SDK_INT = readSdkInt();
    private static final FileFilter NOT_HIDDEN_FILTER = new NotHiddenFileFilter();

    /**
     * Empty folder.<br>
     * 清空文件夹。
     *
     * @param dirFile The directory to be emptied.<br>
     *                要清空的文件夹。
     * @return Whether the folder is cleared.<br>
     * 文件夹是否被清空。
     * @see #deleteDirectory(File)
     * @see #delete(File)
     */
    public static boolean clearDirectory(File dirFile) {
        // listFiles returns null for a non-directory or an I/O error, which is treated as already
        // empty. Individual delete results are not checked, and every path returns true.
        File[] fileList = dirFile.listFiles();
        if (fileList == null || fileList.length == 0) {
            return true;
        }

        for (File file : fileList) {
            delete(file);
        }

        return true;
    }

    /**
     * Clean up and delete the folder.<br>
     * 清空并删除文件夹。
     *
     * @param dirFile The directory to delete.<br>
     *                要删除的文件夹。
     * @return Whether the folder is deleted.<br>
     * 文件夹是否被删除。
     * @see #delete(File)
     * @see #clearDirectory(File)
     */
    public static boolean deleteDirectory(File dirFile) {
        // A missing directory counts as deleted; otherwise dirFile.delete() alone decides the
        // result.
        if (!dirFile.exists()) {
            return true;
        }

        if (clearDirectory(dirFile)) {
            return dirFile.delete();
        }

        return false;
    }

    /**
     * Delete a file or folder.<br>
     * 删除文件或者文件夹。
     *
     * @param file The file or directory to be deleted.<br>
     *             要删除的文件或者文件夹。
     * @return Whether the file or folder is deleted.<br>
     * 文件或者文件夹是否被删除。
     * @see #deleteDirectory(File)
     * @see #clearDirectory(File)
     */
    public static boolean delete(File file) {
        // Null or missing counts as deleted. Directories recurse through deleteDirectory, deleting
        // depth-first.
        if (file == null || !file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            return deleteDirectory(file);
        }

        return file.delete();
    }

    /**
     * Adds only non-directories and recurses into directories. With a filter, a rejected directory
     * is neither descended into nor added, because the else-if re-tests it and fails.
     */
    private static void collectFiles(File dir, List<File> fileList, FileFilter fileFilter) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        if (fileFilter == null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collectFiles(file, fileList, null);
                } else {
                    fileList.add(file);
                }
            }
        } else {
            for (File file : files) {
                if (file.isDirectory() && fileFilter.accept(file)) {
                    collectFiles(file, fileList, fileFilter);
                } else if (fileFilter.accept(file)) {
                    fileList.add(file);
                }
            }
        }
    }

    /**
     * Filter and list files based on the filter.<br>
     * 根据过滤器过滤并列举文件。
     *
     * @param directory Directory that needs to be filtered.<br>
     *                  需要过滤的文件夹。
     * @param fileFilter filter.<br>
     *                   过滤器。
     */
    public static File[] listFiltered(File directory, FileFilter fileFilter) {
        // Null only for a null directory. A missing or unreadable directory yields an empty array.
        if (directory == null) {
            return null;
        }
        List<File> fileList = new LinkedList<>();
        FileUtil.collectFiles(directory, fileList, fileFilter);
        File[] files = new File[fileList.size()];
        fileList.toArray(files);
        return files;
    }

    private static int readSdkInt() {
        try {
            // Reflection avoids a compile-time dependency on Android. Any failure, including a
            // plain JVM, yields SDK_UNKNOWN.
            return (Integer) Class.forName(
                    "android.os.Build$VERSION", true, ClassLoader.getSystemClassLoader())
                    .getField("SDK_INT")
                    .get(null);
        } catch (Exception e) {
            // ignore
        }

        return SDK_UNKNOWN;
    }

    /**
     * 设置文件修改时间。
     */
    public static void setFileTime(File file, long time) {
        // 非法参数不处理
        if (file == null || time < 0) {
            return;
        }

        // API 26 及以上版本进行修改
        if (SDK_INT < 26) {
            return;
        }

        try {
            Path path = Paths.get(file.getAbsolutePath());
            FileTime fileTime = FileTime.fromMillis(time);
            final BasicFileAttributeView basicView = Files.getFileAttributeView(
                    path, BasicFileAttributeView.class);
            // Null access and creation times leave those unchanged. Any failure is silently
            // ignored.
            basicView.setTimes(null, fileTime, null);
        } catch (Throwable ignored) {
        }
    }

    private static class NotHiddenFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return !pathname.isHidden();
        }
    }

    /**
     * Filter and list non-hidden files in the specified directory.<br>
     * 过滤并列举指定目录下的非隐藏文件。
     *
     * @param directory Directory that needs to be filtered.<br>
     *                  需要过滤的文件夹。
     */
    public static File[] listVisibleFiles(File directory) {
        return listFiltered(directory, NOT_HIDDEN_FILTER);
    }

    public static void touch(File file) {
            // Sets the modification time to now, subject to the same API-level and argument
            // checks.
            setFileTime(file, System.currentTimeMillis());
    }
}
