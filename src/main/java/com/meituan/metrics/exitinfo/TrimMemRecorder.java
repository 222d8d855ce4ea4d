/*
 * Records memory-pressure (trim level) events of the main process on Android R and later, so that
 * a later process can report how this one ended. recordTrimMemory appends each event to an
 * in-memory list, marks it as the newest, and queues a RecordMemTask on a single-thread executor.
 * That task writes a full snapshot to "<pid>_tmp" and then renames it to "<pid>". The snapshot
 * holds the event list, a memory summary, lmk props, logcat output and several /proc files. In a
 * later process, report sends each record that has a numeric name other than the current pid to
 * the Logan crash log. It then calls cleanOldRecords, which deletes every file except the current
 * pid's. The context and start time are captured on the first recorded event, and RecordMemTask
 * relies on them.
 */
package com.meituan.metrics.exitinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.dianping.networklog.Logan;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.utils.LogcatUtil;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * 录制内存压力变化，用于异常退出分析
 */
public class TrimMemRecorder {

    /**
     * Copy-on-write lets the record thread iterate this list while the caller thread adds events;
     * nothing removes entries, so each snapshot lists every event since the process started.
     */
    private List<TrimMemInfo> trimMemInfos = new CopyOnWriteArrayList<>();
    /**
     * Serves as the storage directory name, the log tag and the executor name prefix.
     */
    private String baseName = "metrics_trim_mem";
    /**
     * One thread means snapshot tasks run one after another, so two of them never write the same
     * tmp file at once.
     */
    private ExecutorService recordExecutor =
            Jarvis.newSingleThreadExecutor(baseName + "_record");
    private ExecutorService cleanExecutor =
            Jarvis.newSingleThreadExecutor(baseName + "_clean");
    /**
     * Newest event seen by the caller; tasks compare their own event against it to skip stale
     * snapshots.
     */
    private volatile TrimMemInfo latestInfo;
    /**
     * Set once, on the first recorded event, and read by RecordMemTask.
     */
    private volatile Context context;
    private String processStartTime;
    /**
     * android lmk参数，不会变化，记录一次就够了
     */
    private String lmkProps;

    /**
     * Checks the directory on the caller thread, then lists and deletes on cleanExecutor; with pid
     * 1234 it keeps "1234" and "1234_tmp" and deletes names such as "987" and "987_tmp".
     */
    public void cleanOldRecords(Context context) {
        final File recordDir =
                CIPStorageCenter.requestFilePath(context, baseName, null);
        if (!recordDir.exists()) {
            return;
        }

        cleanExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String[] toDeleteFiles = recordDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Keeps only the current pid's names, which are the final
                        // file and its "_tmp" file.
                        String pid = String.valueOf(android.os.Process.myPid());
                        return !name.equals(pid) && !name.equals(pid + "_tmp");
                    }
                });
                Logger.getLogger().debug(baseName, "toDeleteFiles");
                // File.list returns null on an I/O error, which is treated like an empty
                // directory.
                if (toDeleteFiles == null || toDeleteFiles.length == 0) {
                    return;
                }
                for (String name : toDeleteFiles) {
                    FileUtils.deleteFile(new File(recordDir, name).getPath());
                }

            }
        });
    }

    public void recordTrimMemory(int level, Context context) {
        // RecordMemTask uses setProcessStateSummary, which exists only from API 30 (R).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        if (!ProcessUtils.isMainProcess(context)) {
            return;
        }

        // Start time is wall-clock now minus the time elapsed since process start; for example, at
        // 10:00:00 with 90 s since start this gives 09:58:30.
        if (this.context == null) {
            this.context = context;
            // 应用进程启动时间
            processStartTime = TimeUtil.formatTimeStamp(System.currentTimeMillis() -
                    (SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime()));
        }

        TrimMemInfo info = new TrimMemInfo(android.os.Process.myPid(),
                System.currentTimeMillis(),
                MemUtils.getTrimLevelName(level));
        Logger.getLogger().debug(baseName, info.toString());
        // Set before submitting, so a task queued earlier that runs later sees a newer event and
        // skips its snapshot.
        latestInfo = info;
        trimMemInfos.add(info);

        recordExecutor.submit(new RecordMemTask(info));
    }

    private class RecordMemTask implements Runnable {

        private TrimMemInfo info;

        public RecordMemTask(TrimMemInfo info) {
            this.info = info;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.R)
        public void run() {

            // Added before the staleness check, so every event reaches the user-action trail even
            // when its snapshot is skipped.
            UserActionsProvider.getInstance().addUserAction(info.toString());

            // Skipping loses nothing, because the newer event's task iterates trimMemInfos, which
            // already holds this event.
            if (info.getTime() < latestInfo.getTime()) {
                // 并发更新，提交给recordExecutor的顺序不一定是事件发生的顺序，要丢弃
                return;
            }

            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                byte[] buff = info.toString().getBytes();
                // The platform accepts at most 128 bytes; a longer summary is left out rather than
                // cut short.
                if (buff.length <= 128) {
                    am.setProcessStateSummary(buff);
                }
            } catch (Throwable t) {
                Logger.getLogger().logThrowable(baseName, "am.setProcessStateSummary", t);
            }


            final File trimMemDir =
                    CIPStorageCenter.requestFilePath(context, baseName, null);
            int pid = android.os.Process.myPid();
            // Writing to a tmp file first and renaming at the end keeps a half-written snapshot
            // out of the "<pid>" name that readRecord and report read.
            final File tmpFile = new File(trimMemDir, pid + "_tmp");
            Logger.getLogger().debug(baseName, "trimMemDir:" + trimMemDir.getAbsolutePath());
            try {
                if (!trimMemDir.exists()) {
                    if (!trimMemDir.mkdirs()) {
                        Logger.getLogger().error(baseName, "make trimMemDir fail");
                        return;
                    }
                }
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                tmpFile.createNewFile();
            } catch (IOException e) {
                Logger.getLogger().error(baseName, "create tmpFile fail");
            }

            StringBuilder sb = new StringBuilder();
            sb.append("pid[").append(pid).append("] ").append(processStartTime).append(" start").append("\n");
            for (TrimMemInfo info : trimMemInfos) {
                sb.append(info).append("\n");
            }
            sb.append("\n").append(MemUtils.getMemInfoSummary(TrimMemRecorder.this.context)).append("\n");
            // Read only once, on the record thread, then reused by later snapshots.
            if (lmkProps == null) {
                lmkProps = MemUtils.getLmkProps().toString();
            }
            sb.append("\nlmk props ")
                    .append(TimeUtil.formatTimeStamp(System.currentTimeMillis()))
                    .append("\n")
                    .append(lmkProps)
                    .append("\n");
            sb.append("\n");
            sb.append(LogcatUtil.dumpLogcat(android.os.Process.myPid(), 200));
            FileUtils.writeStringToFile(tmpFile, sb.toString(), false);
            IoUtils.appendFilePaths(new String[]{
                    "/proc/meminfo",
                    "/proc/" + pid + "/status",
                    "/proc/" + pid + "/oom_adj",
                    "/proc/" + pid + "/oom_score",
                    "/proc/" + pid + "/oom_score_adj",
            }, tmpFile, true);

            // The old record is removed first, then the completed tmp file takes its name.
            File file = new File(trimMemDir, String.valueOf(pid));
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }
    }

    /**
     * Returns the record's absolute path on the first line, followed by its contents; if the file
     * is missing, only the path line is returned.
     */
    public String readRecord(int pid, Context context) {
        File trimMemDir =
                CIPStorageCenter.requestFilePath(context, baseName, null);
        File file = new File(trimMemDir, String.valueOf(pid));
        StringBuilder sb = new StringBuilder();
        sb.append(file.getAbsolutePath()).append("\n");
        if (file.exists()) {
            sb.append(FileUtils.readFile(file.getAbsolutePath()));
        }
        return sb.toString();
    }

    /**
     * Hands each record that an earlier process saved (its memory pressure before it ended) to
     * Logan's crash log, then deletes every record but this process's.
     */
    public void report(Context context) {
        File trimMemDir = CIPStorageCenter.requestFilePath(context, baseName, null);
        String[] names = trimMemDir.list();
        if (names != null) {
            for (String name : names) {
                // Only all-digit names are final records, so "_tmp" files and this process's own
                // record are skipped; with pid 1234 and files "1234", "987" and "987_tmp", only
                // "987" is sent.
                if (name.matches("\\d+") && Integer.parseInt(name) != android.os.Process.myPid()) {
                    Logan.w(readRecord(Integer.parseInt(name), context), Logan.CRASH_LOG);
                }
            }
        }
        // Runs after the reads, so previous records are sent before they are deleted.
        cleanOldRecords(context);
    }

    private TrimMemRecorder() {
    }

    /**
     * The JVM's class initialization creates INSTANCE exactly once, on the first getInstance call.
     */
    private static class Holder {
        private static final TrimMemRecorder INSTANCE = new TrimMemRecorder();
    }

    public static TrimMemRecorder getInstance() {
        return Holder.INSTANCE;
    }
}
