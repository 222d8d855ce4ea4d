/*
 * Packs a file or folder tree into a zip, and unpacks a zip stream into a folder. compressToZip
 * opens the output stream, hands it to the recursive addToZip and records the outcome in a
 * ZipFileModel instead of throwing. addToZip names entries relative to the source's parent, so the
 * archive's top level is the source name itself. unzip reads entries in order, skips any whose
 * canonical path falls outside the target folder, and prints and swallows any exception.
 */
package com.meituan.sankuai.navisdk.s3;

import com.meituan.sankuai.navisdk.utils.RecordFileUtil;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {


    /**
     * 压缩文件和文件夹
     *
     * @param zipSourcePath 要压缩的目录（需要把整个目录打包进去）
     * @param zipDestFolder 压缩文件输出目录
     */
    public static ZipFileModel compressToZip(final String zipSourcePath, final String zipDestFolder) {
        ZipFileModel zipFileModel = new ZipFileModel();
        try {
            File srcFolder = new File(zipSourcePath);
            // The archive is named after the source; for example, source /a/logs with output
            // folder /out gives /out/logs.zip. A plain file works too, giving a name such as
            // x.txt.zip.
            File zipFile = new File(zipDestFolder + File.separator + srcFolder.getName() + ".zip");
            LogUtils.logInfo("playback_s3", "压缩的目录：" + zipSourcePath + " \n 压缩到：" + zipFile.getAbsolutePath());
            RecordFileUtil.checkAndResetFile2(zipFile);
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
            // Passing the parent and the name makes entry names start with the source's own name,
            // for example logs/x.txt rather than x.txt.
            addToZip(srcFolder.getParent(), srcFolder.getName(), zip, zipFileModel);
            zip.finish();
            zip.close();
            // Reached only when finish and close did not throw; after an exception, zipFile stays
            // null, which zipAndUpload treats as a failed compression.
            zipFileModel.zipFile = zipFile;
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.logInfo("playback_s3", "压缩exception：" + ex.getMessage());
            // Failures at stream level land in zipWriteException; failures for single entries are
            // caught inside addToZip and never reach this catch.
            zipFileModel.zipWriteException = ex;
        }
        return zipFileModel;
    }

    /**
     * 把文件夹和文件压入zip
     * 备注：1、空文件夹时需要手动写入目录条目；
     * 2、file是文件夹时用递归
     *
     * @param path     文件或文件夹所在的父目录
     * @param fileName 文件或文件夹名称
     * @param zip      ZipOutputStream
     */
    public static void addToZip(String path, String fileName, ZipOutputStream zip, ZipFileModel zipFileModel) {
        // With a null stream nothing is written and no exception is recorded.
        if (zip == null) {
            return;
        }
        try {
            File file = new File(path + File.separator + fileName);
            LogUtils.logInfo("playback_s3", "----开始压缩" + (file.isDirectory() ? "目录" : "文件") + "：" + file.getAbsolutePath());

            // Directories recurse with the parent path fixed and the name growing, so each entry
            // name is the relative path from that parent; the order of file.list decides the entry
            // order.
            if (file.isDirectory()) {
                //空文件夹时手动写入目录条目
                String[] list = file.list();
                // File.list returns null when the directory cannot be read; both null and empty
                // write a bare directory entry so the folder still appears in the archive.
                if (list == null || list.length <= 0) {
                    // Entry names are built with File.separator, which is '/' on Android, and zip
                    // readers take a trailing '/' as the mark of a directory entry.
                    zip.putNextEntry(new ZipEntry(fileName + File.separator));
                    zip.closeEntry();
                    LogUtils.logInfo("playback_s3", "压缩exception：" + file.getName() + " 为空文件夹");
                } else {
                    for (String fileStr : list) {
                        addToZip(path, fileName + File.separator + fileStr, zip, zipFileModel);
                    }
                }
            } else {
                ZipEntry zipEntry = new ZipEntry(fileName);
                FileInputStream inputStream = new FileInputStream(file);
                // The finally closes the input stream even when writing throws; closeEntry is then
                // skipped and the catch below records the exception.
                try {
                    zip.putNextEntry(zipEntry);
                    int len;
                    byte[] buffer = new byte[4096];
                    while ((len = inputStream.read(buffer)) != -1) {
                        zip.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                zip.closeEntry();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.logInfo("playback_s3", "压缩exception：" + ex.getMessage());
            // Each caught exception overwrites the one before, so only the last failing entry's
            // error is kept, and the parent's loop goes on with the remaining siblings.
            zipFileModel.zipException = ex;
        }
    }

    public static void unzip(InputStream inputStream, String dstFolder) {
        try {
            ZipInputStream zis = new ZipInputStream(inputStream);
            File targetFolder = new File(dstFolder);
            if (!targetFolder.exists()) {
                targetFolder.mkdir();
            }
            // 只允许解压到目标目录之内的条目
            String targetPrefix = targetFolder.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String zipfileName = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entry names end in one separator character, which is cut off
                    // before the path is built.
                    zipfileName = zipfileName.substring(0, zipfileName.length() - 1);
                    File folder = new File(dstFolder + File.separator + zipfileName);
                    // The canonical form resolves ".." segments, so an entry like ../x lands
                    // outside the prefix and is skipped.
                    if (!folder.getCanonicalPath().startsWith(targetPrefix)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(dstFolder + File.separator + zipfileName);
                    if (!file.getCanonicalPath().startsWith(targetPrefix)) {
                        continue;
                    }
                    RecordFileUtil.checkAndResetFile2(file);
                    FileOutputStream fos = new FileOutputStream(file);
                    int c;
                    byte buff[] = new byte[1024 * 2];
                    // Reads on a ZipInputStream stop at the end of the current entry, so each
                    // output file gets only its own entry's bytes.
                    while ((c = zis.read(buff)) != -1) {
                        fos.write(buff, 0, c);
                        fos.flush();
                    }
                    fos.close();
                }
            }
            zis.close();
        } catch (Exception e) {
            // Any failure stops unpacking at that point; entries already written stay on disk, and
            // the caller is not told.
            e.printStackTrace();
        }
    }

}
