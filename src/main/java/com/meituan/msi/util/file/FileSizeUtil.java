/*
 * Measures sizes in bytes and renders them in units or as short text. getFileSize goes through
 * DioFile and formatPathSize through java.io.File. Each either walks a directory, summing its
 * entries recursively, or reads a single file, whose size is what its input stream's available()
 * reports. Failures are logged through ApiLog and counted as 0 rather than thrown. getArchiveSize
 * sums the uncompressed sizes of zip entries.
 */
package com.meituan.msi.util.file;

import androidx.annotation.VisibleForTesting;

import com.meituan.dio.easy.DioFile;
import com.meituan.msi.log.ApiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileSizeUtil {
    public static final int UNIT_BYTE = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;

    /**
     * Rounds to two decimals by scaling by 100 before Math.round: 1536 bytes in UNIT_KB gives 150,
     * then 1.5. An unknown unit returns 0.
     */
    public static double convertSize(long bytes, int unit) {
        double size = 0;

        switch (unit) {
            case UNIT_BYTE:
                size = bytes;
                break;
            case UNIT_KB:
                size = Math.round(bytes * 100.0 / (1024)) / 100.0;
                break;
            case UNIT_MB:
                size = Math.round(bytes * 100.0 / (1024 * 1024)) / 100.0;
                break;
            case UNIT_GB:
                size = Math.round(bytes * 100.0 / (1024 * 1024 * 1024)) / 100.0;
                break;
        }

        return size;
    }

    /**
     * Each tier rounds to two decimals and appends its unit, so 1536 gives "1.5KB". A value just
     * under a tier limit can round up to it: 1048575 gives "1024.0KB". Negative values fall into
     * the byte branch.
     */
    public static String formatSize(long bytes) {
        if (bytes == 0) {
            return "0B";
        } else if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < (1024 * 1024)) {
            return Math.round(bytes * 100.0 / (1024)) / 100.0 + "KB";
        } else if (bytes < (1024 * 1024 * 1024)) {
            return Math.round(bytes * 100.0 / (1024 * 1024)) / 100.0 + "MB";
        } else {
            return Math.round(bytes * 100.0 / (1024 * 1024 * 1024)) / 100.0 + "GB";
        }
    }

    /**
     * Counts UTF-16 chars rather than encoded bytes; null gives "0B".
     */
    public static String formatLength(String str) {
        long content = str == null ? 0 : str.length();
        return formatSize(content);
    }

    public static String formatPathSize(String path) {
        long size = 0;
        File f = new File(path);
        try {
            // size is only assigned after a walk completes, so an exception anywhere in it reports
            // "0B" rather than a partial total.
            if (f.isDirectory()) {
                size = getLocalDirectorySize(f);
            } else {
                size = getLocalFileSize(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApiLog.logError("获取文件大小失败，" + e.getMessage());
        }
        return formatSize(size);
    }

    @VisibleForTesting
    static long getDioDirectorySize(DioFile dioFile) throws Exception {
        long size = 0;

        DioFile[] fileList = dioFile.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // An entry that reports both directory and file is measured as a file. If listFiles
            // returns null, the loop throws NullPointerException to the caller.
            if (fileList[i].isDirectory()) {
                if (fileList[i].isFile()) {
                    size += getDioFileSize(fileList[i]);
                } else {
                    size += getDioDirectorySize(fileList[i]);
                }
            } else {
                size += getDioFileSize(fileList[i]);
            }
        }

        return size;
    }

    private static long getLocalDirectorySize(File file) throws Exception {
        long size = 0;

        File fileList[];
        // An unreadable or empty directory, for which listFiles gives null or nothing, adds 0.
        if (file != null && (fileList = file.listFiles()) != null
                && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += getLocalDirectorySize(fileList[i]);
                } else {
                    size += getLocalFileSize(fileList[i]);
                }
            }
        }

        return size;
    }

    public static double getFileSize(String path, int unit) {
        long size = 0;
        DioFile dioFile = new DioFile(path);
        try {
            // Makes the same directory-or-file choice as getDioDirectorySize. Any exception, not
            // only a missing file, logs the not-found message and gives 0.
            if (dioFile.isDirectory()) {
                if (dioFile.isFile()) {
                    //file
                    size = getDioFileSize(dioFile);
                } else {
                    size = getDioDirectorySize(dioFile);
                }
            } else {
                size = getDioFileSize(dioFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApiLog.logError("获取文件大小失败，文件不存在!");
        }
        return convertSize(size, unit);
    }


    public static long getDioFileSize(DioFile dioFile) throws Exception {
        long size = 0L;
        if (dioFile.exists()) {
            InputStream fis = null;

            try {
                fis = dioFile.getInputStream();
                // available() returns an int, so the reported size cannot exceed
                // Integer.MAX_VALUE.
                size = fis.available();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } else {
            ApiLog.logError("获取文件大小失败，文件不存在!");
        }

        return size;
    }

    public static long getLocalFileSize(File file) throws Exception {
        long size = 0L;
        if (file.exists()) {
            FileInputStream fis = null;
            // The stream opens before the try, so a failure to open, such as the path being a
            // directory, propagates to the caller with nothing to close.
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing file gives 0; nothing is created.
            ApiLog.logError("获取文件大小失败，文件不存在!");
        }

        return size;
    }

    public static long getArchiveSize(String path){
        long size = 0L;
        ZipFile zipFile = null;
        try {
            try {
                zipFile = new ZipFile(path);
                Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                while (enumeration.hasMoreElements()) {
                    ZipEntry entry = enumeration.nextElement();
                    // getSize is the uncompressed size and is -1 for an entry whose size is
                    // unknown; that value is added as is.
                    size += entry.getSize();
                }
                zipFile.close();
            } catch (IOException e) {
                // A missing or non-zip file falls back to its raw length, which File.length
                // reports as 0 when the file does not exist.
                size = new File(path).length();
            }
        } finally {
            // Closes the zip when the loop throws before the inner close. A second close after
            // success has no effect.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return size;
    }
   

}
