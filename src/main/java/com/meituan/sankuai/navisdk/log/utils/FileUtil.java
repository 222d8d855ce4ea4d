/*
 * File helpers for log upload: listing every file under a directory while pruning empty
 * directories, narrowing a list to files whose name carries a timestamp inside a JSON time window
 * and copying each match to a snapshot, and reading a file's creation time. filterFilesByConfig
 * relies on createSnapshot, which needs API 26 for java.nio.file and returns nothing below it.
 */
package com.meituan.sankuai.navisdk.log.utils;

import android.os.Build;

import com.google.gson.Gson;
import com.meituan.sankuai.navisdk.base.LogHolder;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.uploadfile.model.PikeConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtil {
    /**
     * Returns null below API 26 or when the copy is missing, the file itself for zip names, and
     * otherwise the copied snapshot.
     */
    private static File createSnapshot(File file) {
        if (file == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        // 压缩文件无需复制
        if (file.getName().contains(".zip")) {
            return file;
        }

        Path source, destination;
        source = file.toPath();

        StringBuilder dstPathBuilder = new StringBuilder(file.getPath());
        int index = file.getPath().lastIndexOf("-");
        // "-snap" goes before the last hyphen of the full path, e.g. "/logs/a-1" becomes
        // "/logs/a-snap-1".
        dstPathBuilder.insert(index, "-snap");

        destination = Paths.get(dstPathBuilder.toString());
        try {
            // Files.copy without options fails if the destination exists; the exception is only
            // logged, and the existing snapshot is then returned by the check below.
            Files.copy(source, destination);
        } catch (IOException e) {
            Statistic.newEntity().monitor(FileUtil.class, "createSnapshot", "Fail to Copy File");
        }

        File snapshotFile = destination.toFile();
        if (snapshotFile != null && !snapshotFile.exists()) {
            return null;
        } else {
            return snapshotFile;
        }
    }

    private static void collectFiles(File directory, List<File> files) {
        if (directory == null) {
            return;
        }

        // Anything that is not a directory, including a plain file passed as the root, is
        // collected as is.
        if (!directory.isDirectory()) {
            files.add(directory);
            return;
        }

        File[] children = directory.listFiles();
        // An empty or unlistable directory, including the root itself, is deleted instead of being
        // descended into.
        if (children == null || children.length == 0) {
            try {
                directory.delete();
                LogHolder.log(8, "Delete Emptry Directory: " + directory.getPath());
            } catch (Exception e) {
                LogHolder.log(8, "fileDirs Called with File [" + directory + "] " + e);
            }
            return;
        }

        for (File child : children) {
            collectFiles(child, files);
        }
    }

    /**
     * 按照Pike配置，过滤掉不在配置内的文件
     */
    public static List<File> filterFilesByConfig(List<File> files, byte[] config) {

        // The bytes are decoded with the platform default charset.
        String jsonString = new String(config);
        // An empty list or empty text returns the input list unchanged, without making snapshots.
        if (files.size() == 0 || jsonString.isEmpty()) {
            return files;
        }

        PikeConfig jsonConfig = new Gson().fromJson(jsonString, PikeConfig.class);
        List<File> filteredFiles = new ArrayList<>();

        for (File file : files) {
            // The name is split on '-' and field 1 must be 10 or 12 characters, parsed as
            // yyyyMMddHH or yyyyMMddHHmm in the default time zone; names of any other shape are
            // dropped.
            String[] tokens = file.getName().split("-");
            if (tokens.length < 2) {
                continue;
            }
            String dateStr = tokens[1];
            SimpleDateFormat dateFormat;
            if (dateStr.length() == 10) {
                dateFormat = new SimpleDateFormat("yyyyMMddHH");
            } else if (dateStr.length() == 12) {
                dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            } else {
                continue;
            }
            Date date = null;

            try {
                date = dateFormat.parse(dateStr);
            } catch (ParseException e) {
                Statistic.newEntity().monitor(FileUtil.class, "filterFilesWithConfig", "Fail to Parse Date");
            }

            if (date != null) {
                long millis = date.getTime();
                // The window is inclusive at both ends, comparing epoch milliseconds with
                // startTime and endTime.
                if (millis < jsonConfig.startTime || millis > jsonConfig.endTime) {
                    continue;
                } else {
                    File snapshotFile = createSnapshot(file);
                    if (snapshotFile == null) {
                        continue;
                    }
                    filteredFiles.add(snapshotFile);
                }
            }
        }
        return filteredFiles;
    }

    /**
     * 获取文件创建时间
     */
    public static long getCreationTime(File file) {
        // Returns -1 for a null file or when reading attributes throws IOException.
        if (file == null) {
            return -1L;
        }

        long creationTime = -1L;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 and up read the real creation time; older versions fall back to the
                // last-modified time.
                creationTime = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
            } else {
                creationTime = file.lastModified();
            }
        } catch (IOException e) {

        }
        return creationTime;
    }

    /**
     * 列举所有文件，包括子文件夹下的文件
     */
    public static List<File> listAllFiles(File directory) {
        List<File> files = new ArrayList<>();
        collectFiles(directory, files);
        return files;
    }
}
