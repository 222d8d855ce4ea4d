package com.meituan.android.cipstorage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Measures the disk use of the storage channels, by walking their directories.
 */
final class CIPSScanner {

    private CIPSScanner() {
    }

    /**
     * Usage per channel. Persistent storage is scanned, and also the cache storage when
     * {@code persist} is false. A non-null {@code channel} limits the scan to that channel.
     * {@code includeXLogs} also counts the log folders kept beside the channels.
     */
    static Map<String, CIPSChannelUsage> scanUsage(boolean persist, String channel, boolean includeXLogs) {
        Map<String, CIPSChannelUsage> result = new HashMap<>();
        if (CIPStorageContext.appContext == null) {
            return result;
        }
        for (boolean external : new boolean[]{false, true}) {
            scanRoot(new File(CIPUtil.getCipsRootPath(external)), channel, includeXLogs, result);
            if (!persist) {
                scanRoot(new File(CIPUtil.getCacheDirPath(external)), channel, includeXLogs, result);
            }
        }
        return result;
    }

    private static void scanRoot(File root, String channel, boolean includeXLogs, Map<String, CIPSChannelUsage> result) {
        File[] domains = root.listFiles();
        if (domains == null) {
            return;
        }
        for (File domain : domains) {
            if (!domain.isDirectory()) {
                continue;
            }
            boolean userDomain = domain.getName().contains("user_");
            File[] channels = domain.listFiles();
            if (channels == null) {
                continue;
            }
            for (File channelDir : channels) {
                String name = channelDir.getName();
                if (channel != null && !channel.equals(name)) {
                    continue;
                }
                if (!includeXLogs && name.toLowerCase().contains("xlog")) {
                    continue;
                }
                CIPSChannelUsage usage = result.get(name);
                if (usage == null) {
                    usage = new CIPSChannelUsage();
                    result.put(name, usage);
                }
                long size = CIPUtil.getFileSize(channelDir);
                long count = countFiles(channelDir);
                if (userDomain) {
                    usage.userSize += size;
                    usage.userCount += count;
                } else {
                    usage.nativeSize += size;
                    usage.nativeCount += count;
                }
            }
        }
    }

    private static long countFiles(File file) {
        if (file.isFile()) {
            return 1;
        }
        long count = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                count += countFiles(child);
            }
        }
        return count;
    }

    /**
     * Told of each entry before it is visited, and of each directory's files once it is read.
     */
    interface ScanObserver {
        /**
         * False skips the entry (and, for a directory, all below it).
         */
        boolean accept(File file);

        void onScanned(File parent, Map<File, CIPSFileInfo> files);
    }

    /**
     * Walks {@code root}: each accepted directory is entered; with {@code collectFiles} the
     * accepted files of each directory are handed to the observer, directory by directory.
     */
    static void scan(File root, boolean collectFiles, ScanObserver observer) {
        File[] children = root.listFiles();
        if (children == null) {
            return;
        }
        Map<File, CIPSFileInfo> files = new LinkedHashMap<>();
        for (File child : children) {
            if (!observer.accept(child)) {
                continue;
            }
            if (child.isDirectory()) {
                scan(child, collectFiles, observer);
            } else if (collectFiles) {
                files.put(child, new CIPSFileInfo(child));
            }
        }
        if (collectFiles && !files.isEmpty()) {
            observer.onScanned(root, files);
        }
    }
}
