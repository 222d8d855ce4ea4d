/*
 * Manages the on-disk log files behind a logging protocol, including per-type size limits, daily
 * and size-based rollover, and gathering files for upload. initialize creates the log and cache
 * directories, picks the day's file name and starts the protocol. Each write first checks for a
 * day change, then checks whether the current type's file is over its size limit, and only then
 * passes the record to the protocol. When a file is archived it is renamed with a numeric suffix
 * and a new file is opened under the same name. collectSendFiles flushes and archives, then moves
 * matching files into send folders. initialize must run first, because protocol, the directories
 * and currentFileName stay null until it does.
 */
package com.dianping.networklog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.config.LoganTypeConfig;
import com.dianping.networklog.monitor.EventReporter;
import com.dianping.networklog.protocol.DelegatingLoganProtocol;
import com.dianping.networklog.util.LogUtils2;
import com.dianping.networklog.util.LoganAppInfo;
import com.dianping.networklog.util.LoganDeviceInfo;
import com.dianping.networklog.util.LoganFileUtils;
import com.dianping.networklog.util.LoganSpaceState;
import com.dianping.networklog.util.ProcessUtils;
import com.dianping.networklog.util.TimeUtils;
import com.meituan.android.cipstorage.CIPStorageCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class LoganFileManager {

    /**
     * Static, so it is shared by every instance: only the first write in the process refreshes the
     * stored log directory info.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    // Space types that have already reported an oversize, keyed as "new_<spaceType>"
    public final ConcurrentHashMap<String, Boolean> oversizeFlags = new ConcurrentHashMap<>();

    @VisibleForTesting
    public DelegatingLoganProtocol protocol;
    @VisibleForTesting
    public Context context;
    @VisibleForTesting
    public File logRootDir;
    @VisibleForTesting
    public File logDir;
    @VisibleForTesting
    public File cacheDir;
    /**
     * Start of the day, in milliseconds, when the last daily rollover ran; checkRolloverDay rolls
     * again once a full day has passed since then.
     */
    @VisibleForTesting
    public long lastRolloverTime;
    /**
     * Name of the active file in every type directory; archived copies of it get a ".<index>"
     * suffix.
     */
    @VisibleForTesting
    public String currentFileName;

    /**
     * Returns the protocol's result code. The daily check runs first so that a new day's file is
     * opened before the size check reads the current length of this type.
     */
    public int write(final int type, final String date, final long localTimestamp,
                     final long tid, final String threadName, final long timestamp, final int carsh, final String tag,
                     final long processId) {

        checkRolloverDay();
        checkRollover(type);

        // compareAndSet lets only one caller across all instances run updateLogDirInfo, even if
        // several threads write at the same moment.
        if (initialized.compareAndSet(false, true)) {
            LoganFileUtils.updateLogDirInfo(context, getLogPath());
        }
        return protocol.write(type, date, localTimestamp, tid, threadName,
                timestamp, carsh, tag, processId);
    }

    @VisibleForTesting
    public long reserveSpace(final int type, final File typeDir, long fileSize, final long maxFileSize, final boolean isPer) {
        fileSize -= LoganFileUtils.getUsedSpace(typeDir, currentFileName, fileSize, isPer,
                                     new Runnable() {
                                         @Override
                                         public void run() {
                                             // Reports only on the change from available to full,
                                             // then marks the type unavailable; checkRolloverDay
                                             // marks it available again.
                                             if (LoganSpaceState.isAvailable(type)) {
                                                 EventReporter.report("logan_loganType_input_write_full", type, -1L);
                                                 final int spaceType = LoganSpaceState.getSpaceType(type);
                                                 // Elapsed times are reported in whole minutes:
                                                 // 5,400,000 ms since the recorded time gives
                                                 // 5,400,000 / 1000 / 60 = 90.
                                                 EventReporter.report("logan_seperate_space_used_time", spaceType,
                                                           (TimeUtils.currentTimeMillis() - LoganSpaceState.getRecordTime("logan_seperate_space_used_time" + spaceType)) / 1000 / 60);
                                                 EventReporter.report("logan_seperate_space_available_time", spaceType,
                                                           (TimeUtils.currentTimeMillis() - LoganSpaceState.getRecordTime("logan_seperate_space_available_time")) / 1000 / 60);
                                                 LoganSpaceState.setAvailable(type, false);
                                             }
                                             final int spaceType = LoganSpaceState.getSpaceType(type);
                                             if (!isOversize(spaceType)) {
                                                 // Stores the same "new_<spaceType>" key that
                                                 // isOversize checks, e.g. space type 3 gives
                                                 // "new_3".
                                                 oversizeFlags.put(String.format(Locale.getDefault(), "new_%d", spaceType), true);
                                                 final String msg = String.format(Locale.getDefault(), "new impl oversize: " + "spaceType - %d; userType - %d", spaceType, type);
                                                 LogUtils2.log("LoganFileManager", msg);
                                                 writeInternalLog(msg);
                                             }
                                         }
                                     });
        // Sharded types never get less than one single file size
        if (isPer && fileSize < maxFileSize) {
            // Example: a 10 MB budget with 9.5 MB used leaves 0.5 MB; with a 2 MB max file size
            // the result is raised to 2 MB.
            fileSize = maxFileSize;
        }
        return fileSize;
    }

    /**
     * Returns the send folders it created and an entry for each moved file. Flushing and then
     * archiving every configured type and -1 pushes buffered data to disk and renames each active
     * file to an indexed name before the scan.
     */
    public Pair<List<File>, List<LogUploadRequest.LogFileEntry>> collectSendFiles(final String limitIndex) {
        flushProtocol();

        final List<File> sendDirs = new ArrayList<>();
        final List<LogUploadRequest.LogFileEntry> sendFiles = new ArrayList<>();

        for (final LoganTypeConfig config : ConstantConfig.getTypeLimits().values()) {
            archiveCurrent(config.getType());
        }
        archiveCurrent(-1);

        // logRootDir is the parent of logDir, so each child here is a per-package log directory
        // whose children are type directories.
        final File[] files = logRootDir.listFiles();
        if (files == null) {
            return new Pair<>(sendDirs, sendFiles);
        }

        for (final File dir : files) {
            // The send folder is created before its parent is listed, so it shows up in typeFiles
            // and is passed over by the "send" name check, along with any older send folders.
            final File destDir = new File(dir, String.format(Locale.getDefault(), "send_%d", TimeUtils.currentTimeMillis()));
            destDir.mkdirs();
            sendDirs.add(destDir);

            final File[] typeFiles = dir.listFiles();
            if (typeFiles == null) {
                continue;
            }
            // The count includes every entry in the directory, send folders too, and each entry
            // records its type directory's 1-based position out of that total.
            final int indexTotal = typeFiles.length;
            for (int i = 0; i < indexTotal; i++) {
                final File typeDir = typeFiles[i];
                if (typeDir.getName().contains("send")) {
                    continue;
                }
                final File[] subs = typeDir.listFiles();
                if (subs == null) {
                    continue;
                }
                for (final File sub : subs) {
                    final String subName = sub.getName();
                    // Skips empty files and files whose name does not contain limitIndex as a
                    // substring.
                    if (sub.length() <= 0 || !subName.contains(limitIndex)) {
                        continue;
                    }
                    // Move the file into the send directory, prefixed with its type directory name
                    final File destFile = new File(destDir, String.format("%s_%s", typeDir.getName(), subName));
                    sub.renameTo(destFile);
                    sendFiles.add(new LogUploadRequest.LogFileEntry(
                            destFile, i + 1, indexTotal, dir.getName(), LoganFileUtils.parseFileName(subName)));
                }
            }
        }

        return new Pair<>(sendDirs, sendFiles);
    }

    @VisibleForTesting
    public void initProtocol() {
        protocol = DelegatingLoganProtocol.getInstance();
        protocol.setStatusListener(new OnLoganProtocolStatus() {
            @Override
            public void onProtocolStatus(final String command, final int code) {
                Logan.onListenerLogWriteStatus(command, code);
            }
        });
        final String deviceId = LoganDeviceInfo.getDeviceId(context);
        protocol.init(cacheDir.getAbsolutePath(), logDir.getAbsolutePath(),
                      getTotalSize(), deviceId, currentFileName);
    }

    @VisibleForTesting
    public void flushLog(final int mainType) {
        for (final LoganTypeConfig config : ConstantConfig.getTypeLimits().values()) {
            if (ConstantConfig.isSeparateTypeSpaceClogan()) {
                flushFile(config.getType(), config.getSpaceSize(), config.getFileSize(), config.isShard());
            }
        }

        flushFile(mainType, getTotalSize(), ConstantConfig.shardSingleFileSize, ConstantConfig.loopShardingEnabled);
    }

    @VisibleForTesting
    public void flushFile(final int mainType, long typeSize, final long fileSize, final boolean isShard) {
        final File typeDir = getTypeDir(mainType);
        if (typeDir == null) {
            return;
        }

        typeSize = reserveSpace(mainType, typeDir, typeSize, fileSize, isShard);
        protocol.setMaxFileLength(mainType, typeSize);
    }

    @VisibleForTesting
    public void initialize(final Context context) {
        this.context = context;


        final String packageName = LoganAppInfo.getPackageName(context);
        final String TAG = "log" + File.separator + packageName;
        final String CACHE_TAG = "cache" + File.separator + packageName;
        final File dirRoot = CIPStorageCenter.requestFilePath(context, "bfe_logan", null);

        logDir = new File(dirRoot, TAG);
        logDir.mkdirs();

        cacheDir = new File(dirRoot, CACHE_TAG);
        cacheDir.mkdirs();

        logRootDir = new File(dirRoot, "log");

        lastRolloverTime = TimeUtils.getDayStartTime();

        currentFileName = TimeUtils.getCurrentFileName();

        initProtocol();

        // Remove directories left by older storage versions
        File networklog_cache = new File(dirRoot, "networklog_v3");
        LoganFileUtils.deleteDir(networklog_cache);
        networklog_cache = new File(dirRoot, "networklog_v4");
        LoganFileUtils.deleteDir(networklog_cache);
        networklog_cache = new File(dirRoot, "logan_cache_v4");
        LoganFileUtils.deleteDir(networklog_cache);
    }

    public String getLogPath() {
        // Returns an empty string before initialize has set logRootDir.
        return logRootDir != null ? logRootDir.getAbsolutePath() : "";
    }

    public void writeInternalLog(final String msg) {
        // Writes msg as a type 1 record, using the current time as both timestamps and this
        // process's id.
        protocol.write(1, msg, TimeUtils.currentTimeMillis(), TimeUtils.currentTimeMillis(), "LoganThread", 0, 0, null,
                ProcessUtils.getProcessId());
    }

    @VisibleForTesting
    public boolean isOversize(final int spaceType) {
        final String key = String.format(Locale.getDefault(), "new_%d", spaceType);
        return oversizeFlags.containsKey(key);
    }

    @VisibleForTesting
    public void checkRollover(final int mainType) {
        try {

            final long logFileSize = protocol.getCurrentLength(mainType);

            if (logFileSize > getMaxSize(mainType)) {
                final int spaceType = LoganSpaceState.getSpaceType(mainType);
                if (!isOversize(spaceType)) {
                    final int maxIndex = getMaxArchiveIndex(mainType);
                    final String msg = "LoganFileManager -> checkRollover 当前分片已写满: logType - " + mainType + "; index - " + maxIndex;
                    LogUtils2.log("LoganFileManager", msg);
                    writeInternalLog(msg);
                }

                flushProtocol();
                archiveCurrent(mainType);
                flushLog(mainType);
                protocol.openFile(mainType, currentFileName);

                LoganFileUtils.updateLogDirInfo(context, getLogPath());

                if (!isOversize(spaceType)) {
                    // Read again after archiving, so this message carries the index just used.
                    final int maxIndex = getMaxArchiveIndex(mainType);
                    final String msg = "LoganFileManager -> checkRollover 打开新的分片: logType - " + mainType + "; index - " + maxIndex;
                    LogUtils2.log("LoganFileManager", msg);
                    writeInternalLog(msg);
                }
            }
        } catch (final Exception e) {
        }
    }

    boolean isStorageFull() {
        // True when the free bytes on the log volume are below minFreeSpace.
        final long freeSpace = LoganFileUtils.getFreeSpace(logRootDir);
        return freeSpace < ConstantConfig.minFreeSpace;
    }

    @VisibleForTesting
    public int getTotalSize() {
        long total = ConstantConfig.maxLogFileSize;

        if (!ConstantConfig.separateTypeSpaceClogan && ConstantConfig.isSeparateTypeSpaceEnabled()) {
            for (final LoganTypeConfig config : ConstantConfig.getTypeLimits().values()) {
                total = total + config.getSpaceSize();
            }
        }
        return (int) total;
    }

    @VisibleForTesting
    public long getMaxSize(final int mainType) {
        if (ConstantConfig.isTypeEnabled(mainType)) {
            final LoganTypeConfig typeConfig = ConstantConfig.getTypeLimits().get(mainType);
            return typeConfig.getFileSize();
        } else {
            return ConstantConfig.shardSingleFileSize;
        }
    }

    @VisibleForTesting
    public File getTypeDir(final int mainType) {
        // Enabled types get their own directory, all others share "common"
        @SuppressLint("DefaultLocale") final String name;
        if (ConstantConfig.isTypeEnabled(mainType)) {
            name = String.format("type%d", mainType);
        } else {
            name = "common";
        }

        File typeDir = null;
        try {
            typeDir = new File(logDir, name);
        } catch (final Exception e) {
        }
        return typeDir;
    }

    @VisibleForTesting
    public void flushProtocol() {
        protocol.flush();
    }

    public String getProtocolInfo() {
        return protocol.getUploadKey();
    }

    @VisibleForTesting
    public void archiveCurrent(final int mainType) {
        try {
            final File typeDir = getTypeDir(mainType);
            if (typeDir == null) {
                return;
            }
            final File sub = new File(typeDir, currentFileName);
            if (sub.exists()) {
                // Rename the current file to "<name>.<next index>"
                final int index = getMaxArchiveIndex(mainType) + 1;
                sub.renameTo(new File(typeDir, currentFileName + "." + index));

            }
        } catch (final Exception e) {
        }
    }

    public int getMaxArchiveIndex(final int mainType) {
        // Returns 0 when the directory is missing or empty or no archive is found. A name that
        // contains currentFileName and a dot has the part after its first dot parsed, so "F.2",
        // "F.7" and "F" give 7. A parse failure ends the scan and keeps the highest index found so
        // far.
        int maxIndex = 0, num = 0;
        try {
            final File typeDir = getTypeDir(mainType);
            if (typeDir == null) {
                return maxIndex;
            }
            final File[] files = typeDir.listFiles();
            if (files == null || files.length < 1) {
                return maxIndex;
            }
            String name;
            for (final File file : files) {
                name = file.getName();
                if (name.contains(currentFileName) && name.contains(".")) {
                    num = Integer.parseInt(name.split("\\.")[1]);
                    if (num > maxIndex) {
                        maxIndex = num;
                    }
                }
            }
        } catch (final Exception e) {
        }
        return maxIndex;
    }

    @VisibleForTesting
    public void checkRolloverDay() {
        // Rolls over when at least one day has passed since lastRolloverTime, and also when the
        // clock reads earlier than it. It archives the active files, resets each type's space
        // availability, switches to the new day's file name, reopens the protocol, recomputes
        // limits and deletes expired files.
        final long now = TimeUtils.currentTimeMillis();
        // Still within one day of the last rollover
        if (now > lastRolloverTime && lastRolloverTime + 86400000L > now) {
            return;
        }

        try {
            LogUtils2.log("LoganFileManager", "LoganFileManager -> checkRolloverDay: logType - ");
            writeInternalLog("LoganFileManager -> checkRolloverDay: logType - ");

            for (final LoganTypeConfig config : ConstantConfig.getTypeLimits().values()) {
                if (ConstantConfig.isSeparateTypeSpaceClogan()) {
                    archiveCurrent(config.getType());
                }
                LoganSpaceState.setAvailable(config.getType(), true);
            }
            // Space state 99 is made available again along with every configured type.
            LoganSpaceState.setAvailable(99, true);
            archiveCurrent(-1);

            currentFileName = TimeUtils.getCurrentFileName();
            // This stores the start of the current day, so the next rollover comes at the next day
            // boundary.
            lastRolloverTime = TimeUtils.getDayStartTime();

            flushProtocol();
            // The protocol switches to the new day's name first; flushLog then recomputes the
            // space limits against the files now on disk.
            protocol.openLogan(currentFileName);
            flushLog(-1);

            // Cutoff for deletion is the new day start minus saveTime, e.g. a 7-day saveTime
            // removes files older than 604,800,000 ms before today's start.
            final long deleteTime = lastRolloverTime - ConstantConfig.saveTime;
            LogUtils2.log("LoganFileManager", "LoganFileManager -> checkRolloverDay: deleteTime - " + deleteTime);
            writeInternalLog("LoganFileManager -> checkRolloverDay: deleteTime - " + deleteTime);

            LoganFileUtils.deleteExpiredFiles(logDir, deleteTime);

            LoganFileUtils.updateLogDirInfo(context, getLogPath());
        } catch (final Exception e) {
        }
    }
}
