/*
 * Stores performance and traffic JSON records as files under an app-internal "naviperf" directory
 * and uploads them to S3 storage, with all work done in tasks on one executor. reportPerfDetail
 * and reportStreamRecord serialize data with Gson and write it to
 * "<type>/<type>-<deviceId>-<yyyyMMddHHmmss>". They upload the file straight away when asked.
 * cleanExpiredFiles deletes cached files whose name-embedded time plus an interval has passed.
 * onPerfCommand uploads cached files whose time falls in a requested range. File times are read
 * back only from the name, so the naming in buildFilePath and the parsing in parseFileTime must
 * stay in step.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.ErrorStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.stream.StreamRecorder;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.log.utils.UploadUtil;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.S3Proxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NaviPerfFileManager {
    private static final String rootDirName = "mt-navi-performance";
    private static final String naviPerfDirName = "naviperf";
    private static final String perfTypeName = "perf";
    private static final String trafficTypeName = "traffic";
    private static final NaviPerfFileManager instance = new NaviPerfFileManager();
    /**
     * SimpleDateFormat is not thread-safe, and all of its format and parse calls here are made
     * from tasks run on executor.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /**
     * Writes, cleanups and command uploads are all queued here in an unbounded queue, so callers
     * never wait for disk IO.
     */
    private final ThreadPoolExecutor executor = JarvisProxy.newThreadPoolExecutor(
            "NaviPerfFileThread",
            1,
            1,
            60L,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>());

    private NaviPerfFileManager() {
    }

    private String getInnerDirPath(Context context) {
        return FileUtil.getInnerFilePath(context, naviPerfDirName);
    }

    /**
     * Looks exactly one level down. Each subdirectory of the inner dir is a type (perf, traffic),
     * and its direct children are the cached files. Loose top-level files are skipped, and a
     * missing dir yields an empty list.
     */
    private List<File> listCachedFiles(Context context) {
        List<File> files = new ArrayList<>();
        File dir = new File(getInnerDirPath(context));
        File[] types = dir.listFiles();
        if (types == null) {
            return files;
        }
        for (File type : types) {
            if (!type.isDirectory()) {
                continue;
            }
            File[] childFiles = type.listFiles();
            if (childFiles == null) {
                continue;
            }
            files.addAll(Arrays.asList(childFiles));
        }
        return files;
    }

    /**
     * The name has second resolution. Two writes of the same type in the same second get the same
     * path, and writeFile then replaces the earlier content.
     */
    private String buildFilePath(Context context, String type, String userId) {
        String time = dateFormat.format(new Date());
        String thisFileName = userId + "-" + DeviceInfoUtil.getDeviceId(context) + "-" + time;
        return getInnerDirPath(context) + File.separator + type + File.separator + thisFileName;
    }

    /**
     * Strips the local dir prefix so the key mirrors the layout below it. For example,
     * ".../naviperf/perf/perf-D-T" becomes "Android/<package>/perf/perf-D-T".
     */
    private String buildS3Key(Context context, String filePath) {
        String tailPath = filePath.replace(getInnerDirPath(context), "");
        return "Android" + File.separator + context.getPackageName() + tailPath;
    }

    /**
     * Names are split on "-". A device id containing "-" gives more than three fields, and the
     * method then returns -1 instead of a time.
     */
    private long parseFileTime(File file) throws ParseException {
        String[] fields = file.getName().split("-");
        if (fields.length != 3) {
            return -1;
        }
        String timeStr = fields[2];
        return dateFormat.parse(timeStr).getTime();
    }

    /**
     * interval is in milliseconds, because it is added to a millisecond timestamp. A time of -1
     * makes expireTime equal interval - 1, which lies long past, so such files count as expired. A
     * parse error counts as not expired and is reported to monitoring.
     */
    private boolean isFileOutOfDate(File file, long interval) {
        try {
            long time = parseFileTime(file);
            long expireTime = time + interval;
            Date now = new Date();
            return expireTime < now.getTime();
        } catch (Throwable error) {
            Statistic.newEntity().monitor(getClass(), "isFileOutOfDate", ErrorStatistic.messageOf(error));
        }
        return false;
    }

    public void cleanExpiredFiles(final Context context, final long interval) {
        // A zero or negative interval disables cleanup entirely.
        if (interval <= 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<File> files = listCachedFiles(context);
                    for (File file : files) {
                        if (isFileOutOfDate(file, interval)) {
                            file.delete();
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Both bounds are inclusive and in epoch milliseconds. Unparsable names (-1) and parse errors
     * never match.
     */
    private boolean isInTimeRange(File file, long startTime, long endTime) {
        try {
            long fileTime = parseFileTime(file);
            if (fileTime < 0) {
                return false;
            }
            return startTime <= fileTime && fileTime <= endTime;
        } catch (Throwable error) {
            Statistic.newEntity().monitor(getClass(), "checkFile", ErrorStatistic.messageOf(error));
        }
        return false;
    }

    /**
     * The result arrives through the listener. Success deletes the local file, so a later command
     * will not upload it again. Failure keeps the file for another attempt and only removes a
     * sibling ".zip" file, if one exists.
     */
    private void uploadFile(final Context context, final String filePath) {

        if (context == null) {
            return;
        }
        final File file = new File(filePath);
        String fileNameInS3 = buildS3Key(context, filePath);
        UploadUtil.uploadToS3(
                context
                , rootDirName, fileNameInS3
                , new File(filePath)
                , false
                , new S3Proxy.S3UploadResultListener() {
                    @Override
                    public void onUploadFail(String message) {
                        String zipFilePath = file.getPath() + ".zip";
                        File zipFile = new File(zipFilePath);
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    }

                    @Override
                    public void onUploadSuccess() {
                        file.delete();
                        String zipFilePath = file.getPath() + ".zip";
                        File zipFile = new File(zipFilePath);
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    }
                }
        );
    }

    /**
     * The type also serves as the name's first field, so files look like "perf-<deviceId>-<time>".
     * The file is always written before any upload, because the upload reads it from disk.
     */
    private void saveAndUpload(String contentStr, String type, boolean reportToS3) throws IOException {
        Context context = NaviInit.getContext();
        if (context == null) {
            return;
        }
        String userId = type;
        String filePath = buildFilePath(context, type, userId);
        writeFile(contentStr, filePath);
        if (reportToS3) {
            uploadFile(context, filePath);
        }
    }

    /**
     * createNewFile does nothing when the file already exists. FileWriter then truncates it, so
     * existing content is replaced, not appended.
     */
    private void writeFile(String contentStr, String filePath) throws IOException {
        final File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        file.createNewFile();
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(contentStr);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * This context check only avoids queuing needless work; saveAndUpload checks again on the
     * worker. Serialization and IO errors are swallowed inside the task.
     */
    public void reportPerfDetail(final NaviEvent.NaviPerfDetail data, final boolean report) {

        if (NaviInit.getContext() == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String contentStr = GsonUtil.toJson(data);
                    saveAndUpload(contentStr, perfTypeName, report);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public void reportStreamRecord(final StreamRecorder.StreamRecord data, final boolean report) {

        if (NaviInit.getContext() == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String contentStr = GsonUtil.toJson(data);
                    saveAndUpload(contentStr, trafficTypeName, report);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    @Keep
    private static class PerfCmd {
        public boolean enable;
        public long startTime;
        public long endTime;
    }

    /**
     * content is decoded with the platform default charset as JSON for PerfCmd. For example,
     * {"enable":true,"startTime":A,"endTime":B} uploads every cached file of any type stamped
     * between A and B. A command with enable false, a null decode or a null context does nothing.
     */
    public void onPerfCommand(final Context context, byte[] content) {
        final PerfCmd command;
        try {
            command = GsonUtil.fromJson(new String(content), PerfCmd.class);
            if (command == null) {
                return;
            }
            if (!command.enable) {
                return;//忽略非开启指令
            }
            if (context == null) {

                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<File> files = listCachedFiles(context);
                        for (File file : files) {
                            if (!isInTimeRange(file, command.startTime, command.endTime)) {
                                continue;
                            }
                            uploadFile(context, file.getPath());
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    public static NaviPerfFileManager getInstance() {
        return instance;
    }
}
