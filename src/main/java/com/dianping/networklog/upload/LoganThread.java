/*
 * Runs one worker loop that drains a shared task queue and sends each task to writing, sending,
 * flushing or rolling over log files. run() waits on waitLock while the queue is empty and
 * wakeUp() notifies it; the busy flag lets producers skip the lock while a task is being handled.
 * Writes go through a LogWriter2 created on the first valid task, and file handling depends on
 * whether sharding is enabled. Each send runs on a single-thread executor, and while one is in
 * flight further SEND tasks are parked in pendingTasks until the sender's callback reports status
 * 10002.
 */
package com.dianping.networklog.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.ConstantConfig;
import com.dianping.networklog.Logan;
import com.dianping.networklog.NetworkInfoHelper;
import com.dianping.networklog.OnLoganProtocolStatus;
import com.dianping.networklog.config.LoganTypeConfig;
import com.dianping.networklog.monitor.LoganMonitor;
import com.dianping.networklog.monitor.LoganReporter;
import com.dianping.networklog.upload.LogTask.TaskType;
import com.dianping.networklog.util.LoganAppInfo;
import com.dianping.networklog.util.LoganDeviceInfo;
import com.dianping.networklog.util.LoganFileUtils;
import com.dianping.networklog.util.LoganSpaceState;
import com.dianping.networklog.util.LoganTimeUtils;
import com.meituan.android.time.SntpClock;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

@Deprecated
class LoganThread implements Runnable {
    /**
     * Producers on other threads add to this queue and only run() drains it; sendLog and the send
     * callback also push tasks back into it.
     */
    @VisibleForTesting
    public final ConcurrentLinkedQueue<LogTask> taskQueue;
    private final Handler handler;
    private final NetworkInfoHelper networkHelper;
    @VisibleForTesting
    public final Object waitLock = new Object();
    /**
     * Guards sendStatus and pendingTasks, which this thread and the sender's callback on the
     * executor thread both touch.
     */
    private final Object sendLock;
    @VisibleForTesting
    public FileManager fileManager;
    /**
     * Day value of the last purge; it starts at zero, so isLogDayValid fails and the first
     * non-sharded write purges.
     */
    @VisibleForTesting
    public long logDay;
    @VisibleForTesting
    public LogWriter2 logWriter;
    @VisibleForTesting
    public UploadStrategy uploadStrategy;
    @VisibleForTesting
    public String logPath;
    @VisibleForTesting
    public volatile boolean running = true;

    /**
     * Last max log file size seen under sharding; a different value on a later task forces a
     * reopen.
     */
    private long lastInterval;
    /**
     * Set from the send callback on the executor thread, hence volatile; handleTask reopens files
     * and clears it.
     */
    private volatile boolean needReopen;
    /**
     * Cached free-space result; it starts false, but the first write checks because lastSpaceCheck
     * starts at zero.
     */
    private boolean hasSpace;
    private long lastSpaceCheck;

    //--------for send logs
    private int sendStatus;
    @VisibleForTesting
    public SenderFactory senderFactory;
    /**
     * SEND tasks that arrived while a send was in flight; the send callback moves them back to
     * taskQueue in one batch.
     */
    private final ConcurrentLinkedQueue<LogTask> pendingTasks;
    /**
     * Single-thread executor, so at most one LogSender runs at a time.
     */
    private final ExecutorService sendExecutor;

    /**
     * Keys of oversize notices already written, so that with inner log repeat on each notice is
     * written once.
     */
    public final ConcurrentHashMap<String, Boolean> oversizeWarned = new ConcurrentHashMap<>();

    /**
     * When true, each started send is reported to LoganMonitor.
     */
    private volatile boolean traceEnabled;

    public LoganThread(ConcurrentLinkedQueue<LogTask> taskQueue,
                       FileManager fileManager,
                       NetworkInfoHelper networkHelper,
                       Handler handler,
                       UploadStrategy uploadStrategy) {
        this.sendLock = new Object();
        this.pendingTasks = new ConcurrentLinkedQueue<>();
        this.senderFactory = new DefaultSenderFactory();
        this.sendExecutor = Jarvis.newSingleThreadExecutor("LoganSend");

        this.taskQueue = taskQueue;
        this.fileManager = fileManager;
        this.networkHelper = networkHelper;
        this.handler = handler;
        this.uploadStrategy = uploadStrategy;
    }

    @VisibleForTesting
    public void initPath() {
        Log.d("TestLFAOBP", "LoganThreadOld initPath: ");
        Context context = Logan.getContext();
        // Without a context logPath stays null, and handleTask then drops every task.
        if (context == null) return;
        fileManager.init(context, ConstantConfig.isShardEnabled());
        logPath = fileManager.getLogPath();
    }

    @VisibleForTesting
    public void fillKeyInfo(LogRequest request) {
        // Current-file sends carry these file parts from the file manager instead of a filePath
        // set by prepareLogFile.
        request.fileParts = fileManager.getLogType(request.fileName, request.encrypted, logWriter);
    }

    @VisibleForTesting
    public void handleTask(LogTask task) {
        if (task == null) {
            return;
        }

        TaskType type = task.type;
        // Invalid tasks, and tasks arriving before logPath is known, are dropped and not retried.
        if (!task.isValid()) {
            return;
        }

        //ensure log path isn't null
        if (logPath == null) {
            return;
        }

        // The writer is built once, with keys from the file manager, the device id and the
        // configured max file size, and encryption is then turned off.
        if (logWriter == null) {
            logWriter = LogWriter2.getInstance();
            logWriter.setStatusListener(new OnLoganProtocolStatus() {
                @Override
                public void onProtocolStatus(String cmd, int statusCode) {
                    Logan.onListenerLogWriteStatus(cmd, statusCode);
                }
            });
            String publicKey = fileManager.getSecretKey();
            String privateKey = fileManager.getEncryptKey();
            String deviceId = LoganDeviceInfo.getDeviceId(Logan.getContext());
            logWriter.init(privateKey, publicKey, (int) ConstantConfig.getMaxLogFileSize(), deviceId, 0);
            logWriter.setEncrypt(false);
        } else {
            // Without sharding the max size is pushed to the writer on every task so config
            // changes apply; with sharding a change triggers a reopen below instead.
            if (!ConstantConfig.isShardEnabled()) {
                logWriter.setMaxSize(ConstantConfig.getMaxLogFileSize());
            }
        }

        if (ConstantConfig.isShardEnabled()) {
            // Example: the max size moves from 1 MB to 2 MB, lastInterval differs, files are
            // reopened once, and later tasks see equal values.
            if (ConstantConfig.getMaxLogFileSize() != lastInterval) {
                needReopen = true;
            }
            lastInterval = ConstantConfig.getMaxLogFileSize();

            // needReopen may also have been set by the send callback after a send finished.
            if (needReopen) {
                fileManager.reopen(logWriter);
                needReopen = false;
            }
        }

        if (type == TaskType.WRITE) {
            writeLog(task.writeRequest);
        } else if (type == TaskType.SEND) {
            //由于发送是使用其他线程，我们设计些任务的时间要串行
            synchronized (sendLock) {
                // Checked under sendLock so it can't race the callback: while status is 10001,
                // which sendLog sets when a send starts, the task waits in pendingTasks.
                if (sendStatus == 10001) {
                    pendingTasks.add(task);
                } else {
                    sendLog(task.sendRequest);
                }
            }
        } else if (type == TaskType.FLUSH) {
            flush();
        } else if (type == TaskType.ROLLOVER) {
            rollover(task.rolloverDate);
        }
    }

    @VisibleForTesting
    public void sendLog(LogRequest request) {
        Log.d("LoganThread", "doSendLog2Net");
        //if log path is null means no logs wrote.so do not do anything;
        if (TextUtils.isEmpty(logPath)) {
            return;
        }

        if (request == null || !request.isValid()) {
            return;
        }

        request.deviceId = DeviceIdProvider.getDeviceId(Logan.getContext());

        // A rejected upload is reported to the handler with status -105 and dropped.
        if (!uploadStrategy.canUpload(request)) {
            notifyUploadStatus(request.logId, -105);
            return;
        }

        // handle first send
        if (request.isFirstSend) {
            // On its first send a request targets the live file only under sharding; clearing
            // isFirstSend before the copy below keeps the follow-up request from counting as a
            // first send.
            request.isCurrentFile = ConstantConfig.isShardEnabled();
            request.isFirstSend = false;
        }

        //if need to send current file's content, then schedule a send for the rest logs.
        if (request.isCurrentFile) {
            // When the live file has content, a copy with isCurrentFile false goes to the back of
            // the queue so the rest is sent as a later task; the file is then unlocked so the
            // sender can read it.
            File current = fileManager.getFileByName(request.fileName);
            if (current != null && current.length() > 0) {
                LogRequest restFileSend = request.copy();
                //不在读当前文件
                restFileSend.isCurrentFile = false;
                LogTask task = new LogTask();
                task.sendRequest = restFileSend;
                task.type = LogTask.TaskType.SEND;

                taskQueue.add(task);
                //解锁, 不然发送时候获取不到文件
                fileManager.unlockLog(logWriter);
            }
        }

        // prepare the target log file
        if (request.isCurrentFile) {
            // With sub-process logging the other process copies the named file, and the fixed 800
            // ms sleep gives it time before the parts are read.
            if (ConstantConfig.isSubProcessEnabled()) {
                SubProcessLogCopier.copy(Logan.getContext(), request.fileName);
                //等待子进程拷贝完
                try {
                    Thread.sleep(800);
                } catch (InterruptedException ignored) {
                }
            }

            fillKeyInfo(request);
        } else {
            prepareLogFile(request);
        }

        // populate optional values
        request.hasNetwork = isNetworkAvailable();
        request.sessionId = logWriter.getSessionId();
        // Current-file sends take size info from the file manager; others get a per-day summary of
        // the log directory.
        request.sizeInfo = request.isCurrentFile ? fileManager.getSizeInfo() : getLogSizeSummary();

        // execute send
        LogSender sender = senderFactory.create(request);
        // Upload statuses from the sender go to the handler through notifyUploadStatus.
        sender.setUploadStatusListener(new Logan.OnLisenterUploadStatus() {
            @Override
            public void onLisenterUploadLogStatus(String logId, int status) {
                notifyUploadStatus(logId, status);
            }
        });
        // Runs on the executor thread, so it takes sendLock before changing sendStatus.
        sender.setSendCallback(new LogSender.SendCallback() {
            @Override
            public void onStatusChanged(int status) {
                //need sync status change
                synchronized (sendLock) {
                    sendStatus = status;
                    // On 10002 the parked SEND tasks are requeued in arrival order and the thread
                    // is woken; needReopen makes the next task reopen files under sharding.
                    if (sendStatus == 10002) {
                        //发完了后把队列数据拿出来继续跑
                        //需要重新打开句柄的话
                        needReopen = true;
                        taskQueue.addAll(pendingTasks);
                        pendingTasks.clear();
                        wakeUp(); //唤醒他们往下跑
                    }
                }
            }
        });
        // Set before execute, and under sendLock when called from handleTask, so any SEND handled
        // after this parks until the callback changes the status.
        sendStatus = 10001;
        sendExecutor.execute(sender);

        if (traceEnabled) {
            LoganMonitor.getInstance().onSend();
        }
    }

    @VisibleForTesting
    public void writeLog(LogFileInfo request) {
        // Without sharding, the purge runs once per logDay: after logDay is set below, the branch
        // is skipped until isLogDayValid fails.
        if (!ConstantConfig.isShardEnabled()) {
            //rm outdated logs
            if (!isLogDayValid()) {
                long currentDay = LoganTimeUtils.getCurrentDay();
                // A file is deleted when its day is at or before saveTime; e.g. currentDay
                // 1,000,000 and save time 300,000 give 700,000, so day 700,000 goes and 700,001
                // stays.
                long saveTime = currentDay - ConstantConfig.getSaveTime();
                File dir = new File(logPath);
                if (dir.isDirectory()) {
                    String[] logFiles = dir.list();
                    if (logFiles != null) {
                        for (String file : logFiles) {
                            try {
                                // Names with no day part are skipped, and each file has its own
                                // try so one bad name doesn't stop the loop.
                                if(TextUtils.isEmpty(file)) {
                                    continue;
                                }

                                String fileName = LoganFileUtils.getFileDay(file);
                                if(TextUtils.isEmpty(fileName)){
                                    continue;
                                }
                                long logDay = Long.parseLong(fileName);
                                if (logDay <= saveTime) {
                                    File target = new File(logPath, file);
                                    target.delete();
                                    DeletedLogRecorder.record(Logan.getContext(), String.valueOf(logDay));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                logDay = currentDay;
                logWriter.setLogDay(String.valueOf(currentDay));
                // A marker line of type 1 is written after the purge; its text shows whether the
                // writer compresses.
                String str1 = logWriter.isCompressed() ? "this is a cLogan0" : "this is a jLogan0";
                logWriter.write(1, str1, SntpClock.currentTimeMillis(), System.currentTimeMillis(), "LoganThread", 0, false, "abcdev", request.createTime);
            }
        } else {
            // Under sharding no purge runs here; unlockLogRecord is called instead, and lockLog is
            // called further down before writing.
            fileManager.unlockLogRecord(logWriter);
        }

        UploadStatistics.checkTimeout();
        // Sharded mode asks the file manager for space; otherwise hasEnoughSpace queries StatFs.
        if (System.currentTimeMillis() - lastSpaceCheck > 60 * 1000) { //1 minute
            hasSpace = ConstantConfig.isShardEnabled() ? fileManager.hasSpaceShard() : hasEnoughSpace();
        }

        lastSpaceCheck = System.currentTimeMillis();

        // With no space the entry is dropped and a report is sent.
        if (!hasSpace) {
            //空间太小了，啥都不写了
            LoganReporter.report("logan_input_write_nospace", -1, -1L);
            return;
        }

        // add tag
        String customTag = null;
        // Tags are joined with "&", e.g. ["a", "b"] gives "a&b"; without tags customTag stays
        // null.
        if (request.tags != null) {
            customTag = TextUtils.join("&", request.tags);
        }

        //加锁
        if (ConstantConfig.isShardEnabled()) {
            fileManager.lockLog(logWriter);
        }

        //遍历隐私过滤规则进行过滤
        if (ConstantConfig.isPrivacyFilterEnabled() && ConstantConfig.getPrivacyFilterRules()!=null && ConstantConfig.getPrivacyFilterRules().size() > 0) {
            // Each rule is a pattern and a replacement applied in turn to filePath, the text
            // passed to write; a failing rule is skipped and the rest still run.
            for (Pair pair : ConstantConfig.getPrivacyFilterRules()) {
                try {
                    request.filePath = ((Pattern) pair.first).matcher(request.filePath).replaceAll((String) pair.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //判断是否需要按照日志类型进行空间隔离
        if (ConstantConfig.isSeparateTypeSpaceEnabled()) {
            // Type quotas are tracked only in the main process; other processes fall through to
            // the default write.
            if (LoganAppInfo.isMainProcess(Logan.getContext())) { //主进程才做统计
                // Types that UploadStatistics marks independent skip the quota and also reach the
                // default write.
                if (UploadStatistics.isIndependent(request.retryCount)) {
                    if (Logan.getDebug()) {
                        Log.i("LoganThread", "Invalid log type");
                    }
                } else {
                    Map<Integer, LoganTypeConfig> configs = ConstantConfig.getTypeLimits();
                    // retryCount is used as the log type here; a type without a config entry is
                    // written normally.
                    if (configs.containsKey(request.retryCount)) {
                        LoganTypeConfig config = configs.get(request.retryCount);
                        long currentWrited = config.getMaxSize();
                        long typeMaxSize = UploadStatistics.getTypeMaxSize(request.retryCount);
                        // typeMaxSize holds the bytes already counted for the type and
                        // currentWrited the configured limit; e.g. limit 1000, counted 900, a
                        // 150-byte write makes it 1050, so the next entry of that type takes the
                        // full branch.
                        if (typeMaxSize < currentWrited) { // 如果当前还能写
                            int written = logWriter.write(request.retryCount, request.filePath, request.startTime, request.endTime, request.taskId, request.sizeBytes, request.checked, customTag, request.createTime);
                            LoganMonitor.getInstance().onWrite(request.retryCount, written);

                            long newCurrentWritten = typeMaxSize + written;
                            UploadStatistics.setTypeMaxSize(request.retryCount, newCurrentWritten);
                            logWriter.updateSize(written);
                        } else {//超过限制大小
                            if (Logan.getDebug()) {
                                Log.i("LoganThread", "log type " + request.retryCount + " is full");
                            }
                            String tips;
                            // With inner log repeat on, the notice is written once per space type,
                            // keyed "old_<spaceType>" in oversizeWarned; otherwise it is written
                            // for every rejected entry.
                            if (ConstantConfig.isInnerLogRepeat()){
                                //超了标记一下，当前logType已满
                                LoganSpaceState.setSpaceAvailable(request.retryCount, false);
                                int spaceType = LoganSpaceState.getSpaceType(request.retryCount);
                                String key = String.format(Locale.getDefault(), "old_%d", spaceType);
                                if (oversizeWarned.containsKey(key)) {
                                    return;
                                }
                                oversizeWarned.put(key, Boolean.TRUE);
                                tips = String.format(Locale.getDefault(), "old impl oversize: spaceType - %d; userType - %d", spaceType, request.retryCount);
                                //加个存储提醒
                            } else {
                                int spaceType = LoganSpaceState.getSpaceType(request.retryCount);
                                tips = String.format(Locale.getDefault(), "loganType: %d oversize", spaceType);
                                //超了标记一下，当前logType已满
                                LoganSpaceState.setSpaceAvailable(request.retryCount, false);
                            }
                            // The notice is written as type 1, with no custom tag, in place of the
                            // rejected entry.
                            logWriter.write(1, tips, request.startTime, request.endTime, request.taskId, request.sizeBytes, request.checked, null, request.createTime);
                        }
                        // Both quota branches return, so the default write below never runs for a
                        // configured type.
                        return;
                    }
                }
            }
        }

        //default
        int written = logWriter.write(request.retryCount, request.filePath, request.startTime, request.endTime, request.taskId, request.sizeBytes, request.checked, customTag, request.createTime);
        // The default write isn't added to UploadStatistics, unlike the quota path.
        LoganMonitor.getInstance().onWrite(request.retryCount, written);
    }

    @VisibleForTesting
    public void rollover(String mode) {
        // Without sharding a ROLLOVER task does nothing.
        if (ConstantConfig.isShardEnabled() && fileManager != null) {
            fileManager.rollover(logWriter, mode);
        }
    }

    @VisibleForTesting
    public void notifyUploadStatus(String requestId, int status) {
        // The handler's thread receives message 273 with the status in arg1 and the request id in
        // obj.
        Message message = handler.obtainMessage();
        message.what = 273;
        message.arg1 = status;
        message.obj = requestId;
        handler.sendMessage(message);
    }

    /**
     * True while run() handles tasks and false only around its wait; wakeUp reads it without the
     * lock.
     */
    @VisibleForTesting
    public volatile boolean busy;

    /**
     * 唤醒线程
     */
    public void wakeUp() {
        // A busy thread polls the queue again before it waits, so no notify is needed; the second
        // check under the lock covers run() changing state in between.
        if (busy) return;

        synchronized (waitLock) {
            if (busy) return;

            Log.d("TestLFAOBP", " notify: ");
            waitLock.notify();
        }
    }

    @Override
    public void run() {
        initPath();

        while (running) {
            // An interrupt during the wait is swallowed, and the loop checks running again.
            try {
                LogTask task;
                // Repeats if the thread is woken while the queue is still empty.
                while ((task = taskQueue.poll()) == null) {
                    synchronized (waitLock) {
                        // queue为空，等待插入或发送时notify唤醒
                        if (running) {
                            busy = false;
                            try {
                                // Rechecked under waitLock so a task added after poll() but before
                                // the lock is taken doesn't leave the thread waiting, since wakeUp
                                // can't notify until this thread waits.
                                if (taskQueue.isEmpty()) {
                                    waitLock.wait();
                                }
                            } finally {
                                // Runs even if wait is interrupted, so busy is back to true before
                                // the next poll.
                                busy = true;
                            }
                        }
                    }
                }
                handleTask(task);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @VisibleForTesting
    public void prepareLogFile(LogRequest request) {
        // A missing file leaves filePath empty.
        String filePath = "";
        if (isLogFileExist(request.fileName)) {
            filePath = logPath + File.separator + request.fileName;
            // Without sharding, today's live file is flushed and copied to "<name>.copy" so the
            // sender reads a snapshot; if the copy fails, filePath keeps its earlier value.
            if (!ConstantConfig.isShardEnabled() && request.fileName.equals(String.valueOf(LoganTimeUtils.getCurrentDay()))) {
                // 如果发送的是当前正在使用的文件，首先flush
                flush();
                String newPath = logPath + File.separator + request.fileName + ".copy";
                boolean success = LogFileCopier.copyFile(filePath, newPath);
                if (success) {
                    request.filePath = newPath;
                }
                return;
            }
        }

        request.filePath = filePath;
    }

    @VisibleForTesting
    public boolean isLogFileExist(String fileName) {
        if (TextUtils.isEmpty(logPath)) {
            return false;
        }

        File f = new File(logPath + File.separator + fileName);
        // A directory of that name counts as missing.
        return f.exists() && f.isFile();
    }


    @VisibleForTesting
    public void flush() {
        if (logWriter != null) {
            logWriter.flush();
        }
    }

    @VisibleForTesting
    public boolean isLogDayValid() {
        long now = SntpClock.currentTimeMillis();
        // Example: with logDay 1,000, now 50,000 is valid; at now 86,401,000 the sum equals now
        // and is not greater, so it is invalid.
        return logDay < now && logDay + 86400000L > now;
    }

    @VisibleForTesting
    public String getLogSizeSummary() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(logPath)) {
            File dir = new File(logPath);
            if (dir.isDirectory()) {
                String[] logFiles = dir.list();
                if (logFiles != null) {
                    Map<String, Long> fileCountMap = new HashMap<String, Long>();
                    for (int i = 0; i < logFiles.length; i++) {
                        // .copy snapshots are left out so their data isn't counted twice.
                        if (!TextUtils.isEmpty(logFiles[i]) && !logFiles[i].endsWith(".copy")) {
                            try {
                                String dayStr = LoganFileUtils.getFileDay(logFiles[i]);
                                dayStr = LoganTimeUtils.formatDay(Long.parseLong(dayStr));
                                File fd = new File(logPath, logFiles[i]);
                                long fileLength = fd.length();
                                // Sizes add up per formatted day, e.g. files of 100 and 200 bytes
                                // on one day give one entry of 300 bytes; a name that fails to
                                // parse is skipped.
                                Long currentCount = fileCountMap.get(dayStr);
                                if (currentCount != null) {
                                    fileLength += currentCount;
                                }
                                fileCountMap.put(dayStr, fileLength);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Entries are joined as "day:size" separated by "|", in HashMap order, which
                    // isn't fixed.
                    Iterator<Map.Entry<String, Long>> it = fileCountMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Long> entry = it.next();
                        if (sb.length() > 0) sb.append("|");
                        sb.append(entry.getKey()).append(":").append(LoganFileUtils.formatSize(entry.getValue()));
                    }
                }
            }
        }
        return sb.toString();
    }

    @VisibleForTesting
    public boolean isNetworkAvailable() {
        // hasNetwork therefore reflects Wi-Fi only.
        return networkHelper.isWifi();
    }

    interface SenderFactory {

        LogSender create(LogRequest request);

    }

    static class DefaultSenderFactory implements SenderFactory {

        @Override
        public LogSender create(LogRequest request) {
            // Current-file sends use CurrentFileSender and all others LogFileSender; tests can
            // replace senderFactory.
            return request.isCurrentFile ? new CurrentFileSender(request) : new LogFileSender(request);
        }

    }

    @VisibleForTesting
    public boolean hasEnoughSpace() {
        try {
            StatFs statFs = new StatFs(logPath);
            // Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000,
            // which must exceed the minimum.
            long blockSize = statFs.getBlockSize();
            long blockNums = statFs.getAvailableBlocks();
            // 空间足够
            return blockSize * blockNums > ConstantConfig.getMinFreeSpace();
        } catch (IllegalArgumentException e) {
            // If StatFs throws IllegalArgumentException, the result is false and writes are
            // skipped until the next check.
            e.printStackTrace();
            return false;
        }
    }
}
