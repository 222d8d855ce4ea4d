/*
 * Holds the shared constants for record tasks: the state names a task file carries, folder type
 * codes checked by the FolderType annotation, a date pattern, file name pieces, a buffer size, a
 * one-week age limit and one mutable directory path.
 */
package com.meituan.sankuai.navisdk.record;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;

public class RecordConstants {

    public static final String TASK_TAG = "RecordTask";

    /**
     * These strings are passed as the state argument when files are listed, as
     * ThreadSafeRecordManager does with STATE_RECORDING.
     */
    public static final String STATE_RECORDING = "recording";
    public static final String STATE_RECORDED = "recorded";
    public static final String STATE_UPLOADED = "uploaded";
    public static final String STATE_ABORT = "abort";
    public static final String STATE_PLAYBACK = "playback";
    /**
     * 回放失败
     */
    public static final String STATE_FAIL = "fail";
    /**
     * 压缩上传
     */
    public static final String STATE_ZIP_UPLOAD = "zip_upload";
    public static final String STATE_ZIP_DOWNLOAD = "zip_download";

    /**
     * 临时标签，用于下载
     */
    public static final String DOWNLOAD_TAG = "Download";
    /**
     * 临时标签
     */
    public static final String EXPORTED_TASK_TAG = "ExportedTask";

    //recordFolder
    public static final int FOLDER_ROOT = 0;
    public static final int FOLDER_RECORD = 1;
    public static final int FOLDER_UPLOAD = 2;
    public static final int FOLDER_PLAYBACK = 3;
    public static final int FOLDER_EXPORT = 4;

    @IntDef({FOLDER_ROOT, FOLDER_RECORD, FOLDER_UPLOAD, FOLDER_PLAYBACK, FOLDER_EXPORT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FolderType {
    }

    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


    public static final String DATE_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

    public static final String TXT_SUFFIX = ".txt";

    public static final String NAME_SEPARATOR = "-";

    public static final String JSON_EXTENSION = "json";
    public static final String TXT_EXTENSION = "txt";


    public static final int BUFFER_SIZE = 1024;


    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. It is computed in int arithmetic and stays below
     * Integer.MAX_VALUE before it widens to long.
     */
    public static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;


    /**
     * It is neither final nor set here, so it stays null until other code assigns it.
     */
    public static String CURRENT_DIR;

}
