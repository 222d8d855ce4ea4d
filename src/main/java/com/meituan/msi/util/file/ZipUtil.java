/*
 * Extracts ZIP archives into a directory and uses an empty marker file to tell a finished
 * extraction from an unfinished one. unzipFile opens a file and hands the stream to unzipStream,
 * which does all the extraction. The WithFile variants run the same extraction and then create the
 * marker, and hasDirContent later checks for a non-empty directory that holds that marker. Results
 * are reported as booleans, and I/O failures during extraction are caught and turned into false.
 */
package com.meituan.msi.util.file;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.msi.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    private static final String TAG = "ZipUtil";

    /**
     * Returns true only when dir exists, lists at least one entry and, if keyFile is non-empty,
     * dir/keyFile exists. An empty keyFile means any non-empty directory counts. list() returns
     * null when dir is a plain file, which also yields false.
     */
    public static boolean hasDirContent(String dir, String keyFile) {
        if(TextUtils.isEmpty(dir)) {
            return false;
        }
        File osDir = new File(dir);
        if(!osDir.exists()) {
            return false;
        }

        String[] files = osDir.list();
        if (files != null && files.length > 0 && (TextUtils.isEmpty(keyFile) || new File(dir, keyFile).exists())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extracts the archive's entries under outputDir and returns true once the last entry has been
     * read. An IOException at any point returns false and leaves whatever was already written in
     * place.
     */
    public static boolean unzipStream(InputStream inputStream, String outputDir){
        if (inputStream == null || TextUtils.isEmpty(outputDir)) {
            return false;
        }
        // outputDir is passed to FileUtil.cleanPath before the directory is created and filled.
        FileUtil.cleanPath(outputDir);

        File fileDir = new File(outputDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        FileOutputStream fos = null;
        ZipInputStream zis = null;
        try {
            // One 4 KB buffer is reused for every entry, so each read copies at most 4096 bytes.
            byte[] buffer = new byte[4*1024];
            zis = new ZipInputStream(inputStream);
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Entries with no name, or with "../" anywhere in the name, are skipped and
                // produce no output. The remaining entries are resolved relative to outputDir.
                if (entryName == null || entryName.contains("../")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    new File(outputDir, entryName).mkdirs();
                } else {
                    //创建目标文件
                    entry.getCompressedSize();
                    File dstFile = new File(outputDir, entryName);
                    // Parent folders are created here because an archive may list a file before
                    // its directory entry, or without one.
                    if (dstFile.getParentFile() != null && !dstFile.getParentFile().exists()) {
                        dstFile.getParentFile().mkdirs();
                    }
                    //将文件的内容读出
                    fos = new FileOutputStream(dstFile);
                    int len = -1;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry before getNextEntry moves on.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing zis also closes the caller's inputStream, because ZipInputStream closes the
            // stream it wraps. fos here is the stream of the last file entry.
            IOUtil.closeQuietly(zis, fos);
        }
    }

    public static boolean unzipFile(String zipFile, String outputDir) {
        if (TextUtils.isEmpty(zipFile) || TextUtils.isEmpty(outputDir)) {
            return false;
        }
        try {
            // The FileInputStream is not closed here; unzipStream closes it through the
            // ZipInputStream that wraps it.
            return unzipStream(new FileInputStream(zipFile), outputDir);
        } catch (FileNotFoundException e) {
            Log.e("Hera", "unzip from file exception, " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns true only when extraction succeeds and the marker keyFile is then in place. An empty
     * keyFile skips the marker and returns the extraction result.
     */
    public static boolean unzipStreamWithFile(InputStream inputStream, String outputDir, String keyFile) {
        if (unzipStream(inputStream, outputDir)) {
            // 解压完成后在指定路径创建空文件，用于校验
            try {
                // createNewFile returns false if the marker already exists at this point, and in
                // that case this method returns false even though extraction succeeded.
                return TextUtils.isEmpty(keyFile) || new File(outputDir, keyFile).createNewFile();
            } catch (IOException e) {
                // If creating the marker throws, a marker that exists anyway still counts as
                // success.
                return new File(outputDir, keyFile).exists(); // 返回文件是否存在
            }
        }
        return false;
    }

    /**
     * Same steps as unzipStreamWithFile, but the archive is read from the path zipFile through
     * unzipFile.
     */
    public static boolean unzipFileWithFile(String zipFile, String outputDir, String keyFile) {
        if (unzipFile(zipFile, outputDir)) {
            // 解压完成后在指定路径创建空文件，用于校验
            try {
                return TextUtils.isEmpty(keyFile) || new File(outputDir, keyFile).createNewFile();
            } catch (IOException e) {
                return new File(outputDir, keyFile).exists(); // 返回文件是否存在
            }
        }
        return false;
    }

    private ZipUtil() {

    }
}
