/*
 * Singleton storage for playback records: it sets up a ThreadSafeRecordManager once and reads
 * recorded playbacks back from files. getInstance creates the instance and calls init4 each time.
 * init4 binds an application context, registers the record types and builds the record manager
 * with this module's file naming and directories. It then applies the external-storage setting and
 * initialises the manager. folderName, when set, determines the name of the current record file.
 */
package com.meituan.sankuai.navisdk.playback;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.utils.FileStreamUtil;
import com.meituan.sankuai.navisdk.playback.utils.RecordDataConvertUtil;
import com.meituan.sankuai.navisdk.record.RecordTypeParams;
import com.meituan.sankuai.navisdk.record.ThreadSafeRecordManager;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.storage.BaseStorage;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @Description 回溯存储管理模块
 */
public class PlaybackStorage extends BaseStorage {

    private static final String NAVI_DIR_NAME = "MTNavi";

    protected String folderName;

    private final String externalDirName = "mt-navi-playback";

    private final String txDirName = "tx-navi-playback";

    private PlaybackStorage() {

    }

    private static volatile PlaybackStorage instance;

    public static PlaybackStorage getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (PlaybackStorage.class) {
                // The volatile field plus this second check inside the lock stop two threads from
                // each creating an instance.
                if (instance == null) {
                    instance = new PlaybackStorage();
                }
            }
        }
        // init4 runs on every call but returns early once a context is set, so the first usable
        // context wins.
        instance.init4(context);
        return instance;
    }

    @Nullable
    public static TaskPlayback readPlayback(File file) throws IOException {
        TaskPlayback playback = null;
        // The reader is chosen by path suffix. ".txt" goes through the record converter, a path
        // ending in "json" (with or without a dot) goes through the JSON reader, and anything else
        // returns null.
        if (file.getPath().endsWith(".txt")) {
            playback = readTxtPlayback(file);
        } else if (file.getPath().endsWith("json")) {
            playback = FileStreamUtil.readFromFile(TaskPlayback.class, file.getPath());
        }
        return playback;
    }

    public static final SimpleDateFormat DATE_TIME_FORMAT =
            new SimpleDateFormat("yyyy年MM月dd日-HH点mm分ss_SSS",
                    Locale.SIMPLIFIED_CHINESE);

    /**
     * Keeps only the time part with Chinese unit markers, e.g. 09:05:03.007 formats as
     * 09点05分03_007; DATE_TIME_FORMAT prefixes the date in the same style.
     */
    public static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("HH点mm分ss_SSS", Locale.SIMPLIFIED_CHINESE);

    public static TaskPlayback readTxtPlayback(File file) {

        TaskPlayback playback = RecordDataConvertUtil.convertToPlayback(file);
        // Common info is parsed only when the converted playback has a last common-info entry.
        if (playback.getLastCommonInfoPlayback() != null) {
            playback.parseCommonInfoPlaybacks(playback.getLastCommonInfoPlayback());
        }
        return playback;
    }

    @Override
    public synchronized PlaybackStorage init4(Context context) {
        if (this.context != null) {
            return this;
        }
        // A null argument falls back to NaviInit's context. If no context results, the method
        // returns without building a manager, so a later call can try again.
        if (context == null) {
            this.context = NaviInit.getContext().getApplicationContext();
        } else {
            this.context = context.getApplicationContext();
        }
        if (this.context == null) {
            return this;
        }

        // Here release only registers the record types with RecordTypeParams, before the manager
        // that describes types through getTypeDesc is created.
        release();

        recordManager = new ThreadSafeRecordManager() {
            @Override
            public String getCurrentFileName() {
                // With folderName "case1" the file name is case1/case1.txt. Without a folder name,
                // GatherPlayback supplies a case id instead.
                if (!TextUtils.isEmpty(folderName)) {
                    return folderName + File.separator + folderName + ".txt";
                } else {
                    return GatherPlayback.getInstance(NaviInit.getContext()).createCaseIdWithFlag(false);
                }
            }

            @Override
            public String getRecordDir() {
                return NAVI_DIR_NAME;
            }

            @Override
            public String getExportDir() {
                return PlaybackStorage.this.context.getPackageName();
            }

            @Override
            public String getTypeDesc(int type) {
                return RecordTypeParams.getTypeDescription(type);
            }
        };

        try {
            // A failure reading the storage-mode setting is logged, and initialisation continues.
            setExternal(SettingStorage.getBooleanFromNaviStorage("sp_key_playback_storage_is_external_mode", false));
        } catch (Exception e) {
            LogUtils.logFormatted(TAG, "init() called with: context = [" + context + "]", e);
        }
        getRecordManager().init(this.context);
        return this;
    }

    @Override
    public String getStorageType() {
        return externalDirName;
    }

    @Override
    public void release() {
        RecordTypeParams.registerTypes();
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * getCurrentFileName reads this field on every call, so a change affects the next file name it
     * returns.
     */
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }


}
