/*
 * File and byte helpers for reporting: they locate the stored location-info file, gzip and un-gzip
 * byte arrays and streams, and remove files under a directory. Compression and decompression
 * failures are logged and returned as null rather than thrown, so callers must check for null.
 */
package com.sankuai.meituan.location.collector.utils;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.android.common.locate.util.CIPStorageCenterFileAdapter;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ReporterUtils {

    private static final String LOCATION_INFO_KEY = "location_info";

    public static synchronized File getLocationInfoFile(Context context) {
        // Migration of the key runs on every call before the path is resolved. Synchronizing on
        // the class keeps two callers from migrating or creating the file at the same time.
        CIPStorageSPAdapter.migrateSPFile(context, CIPStorageCenterFileAdapter.CHANNEL, CIPStorageConfig.STORAGE_ONLY, LOCATION_INFO_KEY);
        File file = CIPStorageCenter.requestFilePath(context,
                CIPStorageCenterFileAdapter.CHANNEL,
                LOCATION_INFO_KEY, CIPStorageConfig.STORAGE_ONLY);
        LogUtils.d("ReportUtils getLocationInfoFile "
                + file.getPath());
        if(file.exists()){
            return file;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.log(ReporterUtils.class, e);
        }
        // Returned even when creation failed, so the file may not exist.
        return file;
    }

    public static byte[] compress(byte[] data) {
        byte[] output = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
            gzipOutputStream.write(data);
            // Closing the gzip stream before toByteArray is required because it flushes the last
            // compressed block and writes the gzip trailer.
            gzipOutputStream.close();
            output = bos.toByteArray();
            bos.close();
            LogUtils.d("ReporterUtils execute gz result: " + output.length
                    + ", original size: " + data.length);
        } catch (Exception e) {
            output = null;
            LogUtils.log(ReporterUtils.class, e);
        }
        return output;
    }

    public static byte[] decompress(byte[] data) {
        // Output is gathered into a 10 KB buffer, doubled whenever it fills, and then copied out,
        // trimmed to the bytes actually read.
        byte[] bysKey = new byte[1024 * 10];

        byte[] returnByteArray = null;

        int intKeyLength = 0;


        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream unzip = new GZIPInputStream(bis);
            DataInputStream dis_unzip = new DataInputStream(unzip);
            int intPos = 0;
            // The remaining space passed to read is never zero because the buffer grows as soon as
            // it fills. A zero-length read would return 0 instead of -1 and never end the loop.
            // For 25 KB of output, the buffer grows from 10 KB to 20 KB to 40 KB, and 25,600 bytes
            // are copied.
            while ((intKeyLength = dis_unzip.read(bysKey, intPos, bysKey.length - intPos)) != -1) {
                intPos += intKeyLength;
                if (intPos == bysKey.length) {
                    bysKey = Arrays.copyOf(bysKey, bysKey.length * 2);
                }
            }
            returnByteArray = new byte[intPos];
            System.arraycopy(bysKey, 0, returnByteArray, 0, intPos);
            dis_unzip.close();
            unzip.close();
            bis.close();
        } catch (Exception e) {
            // A failure before the copy leaves the result null. A failure while closing still
            // returns the decoded bytes.
            LogUtils.d("ReportUtils execute unzip error");
        }
        return returnByteArray;
    }

    /**
     * Same decoding as decompress, but reads from the caller's stream and closes it on success.
     */
    public static byte[] decompressStream(InputStream data) {
        byte[] bysKey = new byte[1024 * 10];

        byte[] returnByteArray = null;

        int intKeyLength = 0;


        try {
            GZIPInputStream unzip = new GZIPInputStream(data);
            DataInputStream dis_unzip = new DataInputStream(unzip);
            int intPos = 0;
            while ((intKeyLength = dis_unzip.read(bysKey, intPos, bysKey.length - intPos)) != -1) {
                intPos += intKeyLength;
                if (intPos == bysKey.length) {
                    bysKey = Arrays.copyOf(bysKey, bysKey.length * 2);
                }
            }
            returnByteArray = new byte[intPos];
            System.arraycopy(bysKey, 0, returnByteArray, 0, intPos);
            dis_unzip.close();
            unzip.close();
            data.close();
        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        }
        return returnByteArray;
    }

    /**
     * Deletes regular files at every depth but leaves each directory in place. A null listing,
     * returned when a directory cannot be read, is skipped.
     */
    public static synchronized void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null)
                for (File f : files)
                    deleteRecursively(f);
        }
    }
}
