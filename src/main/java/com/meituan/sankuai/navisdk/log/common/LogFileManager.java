/*
 * Builds the on-disk locations and names of log files under an internal navilog directory, parses
 * file indexes back out of names, and caches one File per task index. The path is base directory,
 * task index, year/month/day from the creation time, then the device uuid, for example
 * navilog/2/&lt;year&gt;/3/5/&lt;uuid&gt;. The file name is uuid, time bucket and index joined by
 * hyphens, where the bucket is per minute or per hour depending on the log config. Both getLogFile
 * and parseFileIndex rely on that hyphen-joined layout with the index last.
 */
package com.meituan.sankuai.navisdk.log.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 日志文件管理类，负责日志文件路径、文件名与文件缓存
 */
public class LogFileManager {
    @NonNull
    private final ILogManagerContext logManagerContext;
    /**
     * 日志相关云控（写入、上传相关云控）Manager
     */
    @NonNull
    private final LogCloudConfigManager cloudConfigManager;
    /**
     * Keyed by task index; a later putFile for the same index replaces the earlier file.
     */
    @NonNull
    private final Map<Integer, File> fileMap = new HashMap<>();

    private static final String MINUTE_PATTERN = "yyyyMMddHHmm";
    private static final String HOUR_PATTERN = "yyyyMMddHH";
    private static final String LOG_DIR_NAME = "navilog";

    public LogFileManager(@NonNull ILogManagerContext context, @NonNull LogCloudConfigManager cloudConfigManager) {
        logManagerContext = context;
        this.cloudConfigManager = cloudConfigManager;
    }

    /**
     * 获取日志上传目录，log对应的files文件夹路径
     *
     * @param taskIndex 任务索引
     * @param createTimeMillis 任务文件创建时间戳
     */
    public @NonNull
    String getUploadDirectory(int taskIndex, long createTimeMillis) {
        // The task index, not the file index, forms the first level under the base directory.
        return getBaseDir() + File.separator + taskIndex + File.separator + getDateDirectory(createTimeMillis) + File.separator + DeviceInfoUtil.getUuid(logManagerContext.getContext());
    }

    /**
     * 获取日期文件夹名，供Log文件存储
     *
     * @param createAtMillis 日志写入时间戳
     */
    private String getDateDirectory(long createAtMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(createAtMillis);
        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added, and no zero padding is applied, giving
        // folders like 3 and 5 rather than 03 and 05.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + File.separator + month + File.separator + day;
    }

    /**
     * 按小时或分钟格式化时间戳
     *
     * @param createAtMillis 日志写入时间戳
     */
    private String getTimeFolder(long createAtMillis) {
        // The pattern is read from the current config on each call, so a change between minute and
        // hour files affects only names built afterwards.
        String pattern = BaseConfig.getInstance().getLogConfig().isMinuteFile() ? MINUTE_PATTERN : HOUR_PATTERN;
        return formatTime(createAtMillis, pattern);
    }

    /**
     * 获取日志文件名
     *
     * @param index     文件序号
     * @param createAtMillis 日志写入时间戳
     */
    private String buildFileName(int index, long createAtMillis) {
        return DeviceInfoUtil.getUuid(logManagerContext.getContext()) + "-" + getTimeFolder(createAtMillis) + "-" + index;
    }

    /**
     * 时间戳转为string
     *
     * @param createTimeMillis 日志写入时间戳
     * @param pattern          时间戳输出格式
     */
    private String formatTime(long createTimeMillis, String pattern) {
        // A new formatter is built for each call and uses the device default locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(createTimeMillis);
    }

    /**
     * @param taskIndex 任务索引
     * @param createTimeMillis 任务文件创建时间戳
     */
    public @NonNull
    File getLogFile(int taskIndex, long createTimeMillis) {
        // The task index doubles as the file index, so the name ends in -2 for task index 2.
        return new File(getUploadDirectory(taskIndex, createTimeMillis) + File.separator + buildFileName(taskIndex, createTimeMillis));
    }

    /**
     * @param file 日志相关文件
     * @return 返回文件的序号
     */
    public int getFileIndex(File file) {
        if (file == null) {
            return -1;
        }
        // Returns -1 for a null file.
        return parseFileIndex(file.getName());
    }

    /**
     * @return 从文件名解析出的序号
     */
    public int parseFileIndex(String fileName) {
        // <UUID>-<TimeFolder>-<Index>.zip
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        // Only the last hyphen segment is used after removing ".zip", so hyphens inside the uuid
        // do not matter; for example a name ending in -7.zip gives 7, and a non-numeric tail gives
        // -1.
        String[] strings = fileName.replace(".zip", "").split("-");
        String indexStr = ListUtils.getLastArrayElement(strings);
        return TypeUtil.parseIntOrDefault(indexStr, -1);
    }

    /**
     * 获取log文件存放的路径，目录名为navilog
     */
    public String getBaseDir() {
        // Every path built here hangs off this directory, which needs the stored context.
        return FileUtil.getInnerFilePath(logManagerContext.getContext(), LOG_DIR_NAME);
    }

    /**
     * 从缓存中获取日志文件
     *
     * @param taskIndex 任务索引
     * @return 日志文件
     */
    public File getFile(int taskIndex) {
        // Returns null when nothing was stored for the index.
        return fileMap.get(taskIndex);
    }

    /**
     * 存放日志文件进缓存
     *
     * @param taskIndex 任务索引
     */
    public void putFile(int taskIndex, @NonNull File file) {
        this.fileMap.put(taskIndex, file);
    }
}
