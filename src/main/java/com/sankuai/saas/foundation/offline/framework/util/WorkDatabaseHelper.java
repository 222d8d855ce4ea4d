/*
 * Packs the work database into a timestamped zip under the app's external files directory, and
 * reports the database's size on disk. copyDatabaseToExternalStorage copies the main file and any
 * -shm and -wal companion files into a workdb_<timestamp> folder under "databases". It then zips
 * that folder with zipDirectory and deletes the folder, so the zip is what remains.
 * getDataBaseSize adds up the sizes of the same three files without copying them. Both methods get
 * their paths from WorkDatabase.getDatabasePath.
 */
package com.sankuai.saas.foundation.offline.framework.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.offline.workmanager.impl.WorkDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WorkDatabaseHelper {

    private static final String TAG = "WorkDatabaseUploader";

    /**
     * 复制并压缩数据库文件（包含.shm和.wal文件）
     *
     * @param context 上下文
     * @return 压缩后的文件路径，如果数据库文件不存在或复制、压缩过程出错则返回null
     */
    @NonNull
    public static String copyDatabaseToExternalStorage(@NonNull Context context) {
        // Any exception raised by the steps below, including I/O errors while copying or zipping,
        // is logged and turned into a null return.
        try {
            // 获取数据库文件路径
            String databasePath = WorkDatabase.getDatabasePath(context);
            File sourceFile = new File(databasePath);

            // Without the main file there is nothing to copy, so null is returned before any
            // directory is created.
            if (!sourceFile.exists()) {
                Log.e(TAG, "数据库文件不存在: " + databasePath);
                return null;
            }

            // 目标存储目录
            File databasesDir = new File(context.getExternalFilesDir(null), "databases");

            if (!databasesDir.exists()) {
                databasesDir.mkdirs();
            }

            // 当前日期时间，格式 yyyyMMdd_HHmmss
            String dateTimeStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

            // 创建工作目录（临时）
            String workDirName = "workdb_" + dateTimeStr;
            File workDir = new File(databasesDir, workDirName);
            if (!workDir.exists()) {
                workDir.mkdirs();
            }

            // 复制主数据库文件
            File databaseCopy = new File(workDir, sourceFile.getName());
            // The -shm and -wal files are copied as well because in SQLite WAL mode recent commits
            // can still sit in the -wal file rather than in the main file.
            copyFile(sourceFile, databaseCopy);

            // 复制.shm文件（如果存在）
            File shmFile = new File(databasePath + "-shm");
            if (shmFile.exists()) {
                File shmFileCopy = new File(workDir, shmFile.getName());
                copyFile(shmFile, shmFileCopy);
                Log.i(TAG, "SHM文件已复制: " + shmFileCopy.getAbsolutePath());
            }

            // 复制 WAL 日志文件
            File walFile = new File(databasePath + "-wal");
            if (walFile.exists()) {
                File walFileCopy = new File(workDir, walFile.getName());
                copyFile(walFile, walFileCopy);
                Log.i(TAG, "WAL文件已复制: " + walFileCopy.getAbsolutePath());
            }

            String zipFileName = workDirName + ".zip";
            // The zip is placed beside the work folder, not inside it, so it does not zip itself
            // and survives deleteDirectory.
            File zipFile = new File(databasesDir, zipFileName);
            zipDirectory(workDir, zipFile);

            // 删除未压缩的目录
            deleteDirectory(workDir);

            Log.i(TAG, "数据库文件已压缩到: " + zipFile.getAbsolutePath());
            return zipFile.getAbsolutePath();

        } catch (Exception e) {
            Log.e(TAG, "复制和压缩数据库文件失败", e);
            return null;
        }
    }

    /**
     * 复制文件
     */
    private static void copyFile(File source, File destination) throws IOException {
        // FileOutputStream truncates an existing destination. transferFrom then copies from
        // position 0 up to src.size() bytes.
        if (!destination.exists()) {
            destination.createNewFile();
        }
        try (FileChannel src = new FileInputStream(source).getChannel();
             FileChannel dst = new FileOutputStream(destination).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        }
    }

    /**
     * 删除目录
     */
    private static boolean deleteDirectory(File directory) {
        // Deletion is depth-first because File.delete fails on a non-empty directory. The result
        // reports only whether the top directory was removed, and failed inner deletes are
        // ignored.
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        return directory.delete();
    }

    /**
     * 获取当前 Worker 数据库文件大小（KB）
     */
    public static long getDataBaseSize(Context context) {
        // A null context gives 0 instead of a path lookup.
        if (context == null) {
            return 0;
        }
        String databasePath = WorkDatabase.getDatabasePath(context);
        File walFile, shmFile;

        long databaseSize = 0L;
        File sourceFile = new File(databasePath);
        // The -wal and -shm sizes are counted only when the main file exists.
        if (sourceFile.exists()) {
            //数据库文件
            databaseSize += sourceFile.length();

            //-wal WAL 日志文件
            walFile = new File(sourceFile.getPath() + "-wal");
            if (walFile.exists()) {
                databaseSize += walFile.length();
            }

            shmFile = new File(sourceFile.getPath() + "-shm");
            if (shmFile.exists()) {
                databaseSize += shmFile.length();
            }
        }

        // Integer division truncates. For example, 4096 + 1500 bytes gives 5, and any total under
        // 1024 bytes gives 0.
        return databaseSize / 1024;
    }


    /**
     * 压缩目录为 zip 文件
     */
    private static void zipDirectory(File sourceDir, File zipFile) throws IOException {
        // try-with-resources closes the ZipOutputStream, which writes the zip's central directory,
        // before the file stream.
        try (FileOutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            zipDirectoryInternal(sourceDir, sourceDir.getName(), zos);
        }
    }

    /**
     * Each entry name is prefixed with the folder path, so a.db inside workdb_X becomes
     * "workdb_X/a.db" and unzipping recreates the folder. Subfolders extend the prefix, and empty
     * folders produce no entries.
     */
    private static void zipDirectoryInternal(File folder, String parentFolder, ZipOutputStream zos) throws IOException {
        File[] files = folder.listFiles();
        // One 1024-byte buffer is reused for every file in this folder.
        byte[] buffer = new byte[1024];

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    zipDirectoryInternal(file, parentFolder + "/" + file.getName(), zos);
                } else {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        String entryName = parentFolder + "/" + file.getName();
                        ZipEntry ze = new ZipEntry(entryName);
                        zos.putNextEntry(ze);

                        int len;
                        while ((len = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }

                        zos.closeEntry();
                    }
                }
            }
        }
    }

}
