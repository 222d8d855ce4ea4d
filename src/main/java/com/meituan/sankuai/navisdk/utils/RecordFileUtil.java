/*
 * File helpers for resetting a file to empty, copying bytes, creating directories, deleting
 * recursively and moving a file or directory tree. moveToOther builds on copyFile2, which calls
 * checkAndResetFile2 to prepare the destination before writing. moveToOther deletes a source file
 * only after the copy passes a size check. Exceptions caught in these helpers are logged through
 * LogUtils, and callers learn of failures from the return values where a method has one.
 */
package com.meituan.sankuai.navisdk.utils;

import com.meituan.sankuai.navisdk.record.BaseRecordManager;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordFileUtil {

    private static final String logTag = RecordFileUtil.class.getSimpleName();

    /**
     * 生成一个空文件,并递归创建parentDir目录
     */
    public static void checkAndResetFile2(File dest) {
        if (dest == null) {
            return;
        }

        try {
            // Parent directories are created first because createNewFile throws an IOException
            // when the parent directory is missing.
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            //如果已经有相同文件，删除文件
            if (dest.exists()) {
                // Deleting first matters because createNewFile returns false and leaves an
                // existing file untouched, so without this step old content would remain.
                boolean deleted = dest.delete();
            }
            //创建新的空文件
            boolean ret = dest.createNewFile();
        } catch (IOException e) {
            LogUtils.logWithThrowable(logTag, "checkAndResetFile() called with: dest = [" + dest + "]", e);
        }
    }

    /**
     * 文件copy
     */
    public static void copyFile2(File source, File dest) {
        if (source == null || !source.exists()) {
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Run before the output stream opens so that dest's parent directories exist.
            checkAndResetFile2(dest);
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int count = 0;

            // read returns -1 at end of stream, and each pass copies up to 1024 bytes.
            while ((count = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (Exception e) {
            LogUtils.logWithThrowable(logTag, "copyFile() called with: source = [" + source + "], dest = [" + dest + "]", e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                LogUtils.logWithThrowable(logTag, "copyFile() called with: source = [" + source + "], dest = [" + dest + "]", e);
            }
        }
    }

    /**
     * @param file CREATE DIR
     */
    public static boolean createDir(File file) {
        // Returns true when the directory already exists or mkdirs creates it, and false when
        // mkdirs fails or an exception is caught; a null file throws inside the try and ends up
        // false.
        try {
            if (!file.exists()) {
                return file.mkdirs();
            } else {
                return true;
            }
        } catch (Exception e) {
            LogUtils.logWithThrowable(logTag, "createDir Exception: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * 文件删除
     */
    public static boolean deleteRecursively(File file) {
        boolean result = true;
        // A null or missing file counts as a successful delete.
        if (file == null || !file.exists()) {
            return result;
        }

        if (!file.isDirectory()) {
            return file.delete();
        }

        boolean ret = true;
        if (file.isDirectory()) {
            //文件夹中若有文件或文件夹，依次删除
            for (File son : file.listFiles()) {
                // The recursive call is placed before ret so every child is still tried after an
                // earlier failure; writing ret && deleteRecursively(son) would short-circuit and
                // skip the rest.
                ret = deleteRecursively(son) && ret;
            }
        }

        // True only if every child and the directory itself were deleted; the directory delete is
        // still attempted after a child fails, and it fails if anything is left inside.
        if (file.delete() && ret) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 文件删除
     */
    public static boolean deleteAll(File[] files) {
        if (files == null || files.length == 0) {
            return true;
        }

        boolean result = true;
        for (File file : files) {
            // deleteRecursively runs first in the condition, so later files are still deleted
            // after a failure, and any single failure makes the overall result false.
            if (deleteRecursively(file) && result) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 文件移动
     */
    public static String moveToOther(File sourceFile, File destFile) {
        // Returns "" on bad input, a failed file copy or an exception, otherwise dest's absolute path.
        if (destFile == null || sourceFile == null || !sourceFile.exists()) {
            return "";
        }

        try {
            // Directories are moved child by child into dest; a child that fails to move stays in
            // the source, and the following delete of the non-empty source directory then returns
            // false while dest's path is still returned.
            if (sourceFile.isDirectory()) {
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }

                File[] files = sourceFile.listFiles();
                for (File file : files) {
                    moveToOther(file, new File(destFile.getAbsolutePath() + File.separator + file.getName()));
                }

                // 删除源文件夹
                LogUtils.logInfo(BaseRecordManager.TAG, "moveToOther sourceFile: " + sourceFile.getAbsolutePath() + "    destFile == " + destFile.getAbsolutePath());
                sourceFile.delete();
            } else if (sourceFile.isFile()) {
                // 保存文件
                copyFile2(sourceFile, destFile);
                // Checks the copy by existence and equal length before deleting the source; for
                // example a 2048-byte source with a 1024-byte dest returns "" and keeps the
                // source.
                if (!destFile.isFile() || destFile.length() != sourceFile.length()) {
                    return "";
                }

                LogUtils.logInfo(BaseRecordManager.TAG, "moveToOther sourceFile: " + sourceFile.getAbsolutePath() + "destFile == " + destFile.getAbsolutePath());
                sourceFile.delete();
            }
        } catch (Exception e) {
            LogUtils.logWithThrowable(BaseRecordManager.TAG, "moveToOther Exception: " + e.getMessage() + "sourceFile == " + sourceFile.getAbsolutePath(), e);
            return "";
        }
        return destFile.getAbsolutePath();
    }
}
