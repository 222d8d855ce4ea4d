/*
 * Measures a file, or a whole directory tree, in bytes and converts the total to B, KB, MB or GB,
 * rounded to two decimals. getFileSize rejects empty or missing paths with 0 and then picks
 * getDirectorySize or getFileLength. getDirectorySize recurses into subdirectories and sums
 * getFileLength over plain files. Any exception thrown while measuring is logged and gives 0,
 * because size is only assigned after a measuring call returns normally.
 */
package com.meituan.sankuai.navisdk.utils;

import android.text.TextUtils;

import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 获取指定文件大小
 */
public class FileSizeUtil {
    public static final String TAG = "FileSizeUtil";
    public static final int UNIT_B = 0x01;
    public static final int UNIT_KB = 0x02;
    public static final int UNIT_MB = 0x03;
    public static final int UNIT_GB = 0x04;

    /**
     * @param size 默认为byte
     * @param unit 单位
     * @return 转化单位
     */
    private static double convertSize(long size, int unit) {
        // Locale.US fixes the decimal separator to '.', so Double.valueOf can parse the formatted
        // text back. For example, 1536 bytes in KB gives 1.5, which formats as "1.50" and parses
        // back to 1.5.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        switch (unit) {
            case UNIT_B:
                return Double.valueOf(df.format((double) size));
            case UNIT_KB:
                return Double.valueOf(df.format(size / 1024d));
            case UNIT_MB:
                return Double.valueOf(df.format(size / (1024d * 1024d)));
            case UNIT_GB:
                return Double.valueOf(df.format(size / (1024d * 1024d * 1024d)));
            // An unrecognised unit returns 0 even when the file has content.
            default:
                return 0d;
        }
    }

    private static long getDirectorySize(File file) throws Exception {
        long size = 0;
        File files[] = file.listFiles();
        // listFiles returns null when the path can't be listed, and that directory then counts as
        // 0 bytes.
        if (files == null) {
            return size;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // A subdirectory adds its own recursive total, so the result covers every nesting
                // level.
                size = size + getDirectorySize(files[i]);
            } else {
                size = size + getFileLength(files[i]);
            }
        }
        return size;
    }

    /**
     * @param filePath 文件路径
     * @param unit     目标单位（UNIT_B、UNIT_KB、UNIT_MB、UNIT_GB，其他值返回0）
     * @return 大小
     * @Description 获取指定文件或文件夹大小
     */
    public static double getFileSize(String filePath, int unit) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }
        long size = 0;
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileLength(file);
            }
        } catch (Exception e) {
            // If getDirectorySize fails partway, the bytes it had summed so far are discarded and
            // 0 is converted.
            LogUtils.logWithThrowable(TAG, "获取文件大小失败!", e);
        }
        return convertSize(size, unit);
    }

    /**
     * Length comes from File.length() after the file is opened for reading. A missing file is created empty and counts
     * as 0.
     */
    private static long getFileLength(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            // Opening the stream makes an unreadable file throw. That exception propagates up to
            // getFileSize's catch.
            fis = new FileInputStream(file);
            size = file.length();
            fis.close();
        } else {
            file.createNewFile();
            LogUtils.logErrorToFile(TAG, "文件不存在!");
        }
        return size;
    }
}
