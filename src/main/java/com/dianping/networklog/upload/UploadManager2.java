package com.dianping.networklog.upload;

import android.content.Context;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.dianping.networklog.LoganEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The classic Logan backend: log lines are appended, in order, on one worker thread to one file
 * per day ("yyyy-MM-dd") under the log directory. Upload requests name the days to send; each
 * day's file is posted to the log server (LoganHttpClient, at the host the setting
 * logan.upload.host names) by a LogUploadTask on the same worker, after the lines before it.
 */
public final class UploadManager2 {

    private static final String TAG = "UploadManager2";
    private static final String LOG_DIR = "logan_v1";
    /**
     * The log server's upload path.
     */
    static final String UPLOAD_PATH = "/logger/upload";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final UploadManager2 INSTANCE = new UploadManager2();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final CountDownLatch startLatch = new CountDownLatch(1);
    private volatile boolean started;
    private volatile String path;
    private Writer writer;
    private String writerDay;

    private UploadManager2() {
    }

    public static UploadManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * Picks the log directory under the app's files directory. Writes before start are kept in the
     * worker queue and land once the directory is known.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        Context context = Logan.getContext();
        if (context != null) {
            File dir = new File(context.getFilesDir(), LOG_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            path = dir.getAbsolutePath();
            UploadRecordStore.getInstance().init(context);
        }
        started = true;
        startLatch.countDown();
    }

    public String getPath() {
        return path;
    }

    /**
     * Appends one line: local time, type, tags and the text.
     */
    public void write(final String log, final int type, final String[] tags, final long time, final long utcTime) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                writeLine(log, type, tags, time);
            }
        });
    }

    private void writeLine(String log, int type, String[] tags, long time) {
        try {
            startLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        String dir = path;
        if (dir == null) {
            return;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
        try {
            // a new day, or the day's file posted and deleted since: a new file
            if (writer == null || !day.equals(writerDay) || !new File(dir, day).exists()) {
                if (writer != null) {
                    writer.close();
                }
                writer = new OutputStreamWriter(new FileOutputStream(new File(dir, day), true), UTF_8);
                writerDay = day;
            }
            String stamp = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(time));
            writer.write(stamp + "\t" + type + "\t" + (tags == null ? "" : Arrays.toString(tags)) + "\t" + log + "\n");
            Logan.onListenerLogWriteStatus(new File(dir, day).getAbsolutePath(), 1);
        } catch (IOException e) {
            Log.w(TAG, "write failed", e);
            Logan.onListenerLogWriteStatus(new File(dir, day).getAbsolutePath(), -1);
        }
    }

    /**
     * Writes out whatever is buffered.
     */
    public void flush() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (writer != null) {
                    try {
                        writer.flush();
                    } catch (IOException e) {
                        Log.w(TAG, "flush failed", e);
                    }
                }
            }
        });
    }

    /**
     * Asks for the log files of the given days (tags) to be uploaded, as upload type priority (1
     * asked by the app, 2 pushed by the server for the task path); each day's status (-103 posted,
     * -104 failed, 401 no file) is told under the day's file path. A pushed upload's file larger than
     * maxSize bytes (0: no limit) is only reported, not posted.
     */
    public void send(final String[] tags, final String path, boolean force, final int maxSize, final int priority,
                     boolean wifiOnly, boolean timeSynced, String processName, LoganEnvironment env, String appStatus) {
        flush();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String dir = UploadManager2.this.path;
                if (tags == null || dir == null) {
                    return;
                }
                for (String day : tags) {
                    File file = new File(dir, day);
                    LogRequest request = new LogRequest();
                    request.date = day;
                    request.key = day;
                    request.requestId = file.getAbsolutePath();
                    request.filePath = file.isFile() ? file.getAbsolutePath() : "";
                    request.tag = path;
                    request.uploadType = priority;
                    request.sizeLimited = maxSize > 0;
                    request.maxSize = maxSize;
                    request.uploadUrl = UPLOAD_PATH;
                    LogUploadTask task = new LogUploadTask(request);
                    task.setUploadStatusListener(new Logan.OnLisenterUploadStatus() {
                        @Override
                        public void onLisenterUploadLogStatus(String filePath, int status) {
                            Logan.onListenerUploadLogStatus(filePath, status);
                        }
                    });
                    task.run();
                }
            }
        });
    }
}
