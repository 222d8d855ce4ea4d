package com.meituan.android.cipstoragemetrics;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Measures a directory tree and keeps the entries above a size threshold, largest first, so a
 * report can name what takes the space.
 */
final class DirectorySizeCalculator {

    private static final double BYTES_PER_MB = 1024 * 1024;

    private DirectorySizeCalculator() {
    }

    /**
     * The directory's total size, with each entry above {@code thresholdMb} megabytes, largest
     * first; a directory entry holds its own large entries in turn.
     */
    static FileInfo calculate(Path dir, double thresholdMb) {
        return measure(dir.toFile(), (long) (thresholdMb * BYTES_PER_MB));
    }

    private static FileInfo measure(File file, long threshold) {
        FileInfo info = new FileInfo(file.getPath());
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children == null) {
            info.size = file.length();
            return info;
        }
        for (File child : children) {
            FileInfo childInfo = measure(child, threshold);
            info.size += childInfo.size;
            if (childInfo.size > threshold) {
                info.files.add(childInfo);
            }
        }
        Collections.sort(info.files, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return Long.compare(o2.size, o1.size);
            }
        });
        return info;
    }

    static final class FileInfo {
        private final String path;
        private long size;
        private final List<FileInfo> files = new ArrayList<>();

        FileInfo(String path) {
            this.path = path;
        }

        long getSize() {
            return size;
        }

        List<FileInfo> getFiles() {
            return files;
        }
    }
}
