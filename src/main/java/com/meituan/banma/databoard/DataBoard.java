/*
 * Singleton facade that forwards storage calls to StorageBoard and, when enabled, sends and
 * receives cross-process change notices. init must run before use: it initialises StorageBoard
 * and, with cross-process on, hands the change listener to the broadcast notifier. putWithNotify
 * writes locally and announces the change to other processes. Incoming notices go to
 * onCrossProcessChange, which reads the value back from local storage and pushes it to the key's
 * observables.
 */
package com.meituan.banma.databoard;

import android.content.Context;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.databoard.crossprocess.BroadCastDataChange;
import com.meituan.banma.databoard.crossprocess.IDataChangeListener;
import com.meituan.banma.databoard.crossprocess.IDataChangeNotifier;
import com.meituan.banma.databoard.storage.StorageBoard;

import java.util.Map;

import rx.Observable;
import rx.subjects.Subject;

/**
 * 例如 一处存时，更新所有 get/observe 的界面/流
 */

public class DataBoard {
    private static final String TAG = "DataBoard";

    private DataBoard() {}

    public static DataBoard getInstance() {
        // Holder idiom: the class loader creates the instance when DataBoardHolder is first
        // loaded, on the first getInstance call.
        return DataBoardHolder.instance;
    }

    private static class DataBoardHolder {
        private static DataBoard instance = new DataBoard();
    }

    private static boolean crossProcessEnabled;

    private static DataboardConfig config;

    public static DataboardConfig getConfig() {
        return config;
    }

    public static void init(Context context) {
        // Leaves config unchanged and cross-process off.
        init(context, false);
    }

    public static void initWithConfig(Context context, boolean crossProcessEnabled, DataboardConfig config) {
        // getConfig stays null unless this method is used, and CipsMonitor reports nothing while
        // it is null.
        DataBoard.config = config;
        init(context, crossProcessEnabled);
    }

    public static void init(Context context, boolean crossProcessEnabled) {
        // 初始化存储模块
        StorageBoard.getInstance().init(context);

        // 初始化跨进程通信
        DataBoard.crossProcessEnabled = crossProcessEnabled;
        // With it off, no listener is registered, and putWithNotify stores locally but sends
        // nothing.
        if (crossProcessEnabled) {
            notifier.initialize(context, changeListener);
        } else {
            LogUtils.logError(TAG, "CrossProcess is not allowed, will not notify cross processes");
        }
    }

    public boolean isStorageEmpty() {
        return StorageBoard.getInstance().isInited();
    }

    /**
     * 是否已经存储过该key value
     *
     * @param key    need contain
     */
    public boolean contains(String key) {
        return StorageBoard.getInstance().hasStoredKey(key);
    }

    public boolean isSensitive(String key) {
        return StorageBoard.getInstance().hasStoredKey(key);
    }

    public Map<String, ?> getAll() {
        return StorageBoard.getInstance().getAll();
    }

    public void put(String key, Object value) {
        StorageBoard.getInstance().putData(key, value);
    }

    public void remove(String key) {
        StorageBoard.getInstance().remove(key);
    }

    public int getInt(String key, int defaultValue) {
        return StorageBoard.getInstance().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return StorageBoard.getInstance().getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return StorageBoard.getInstance().getFloat(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        return StorageBoard.getInstance().getDouble(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return StorageBoard.getInstance().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return StorageBoard.getInstance().getBoolean(key, defaultValue);
    }

    private static IDataChangeNotifier notifier = new BroadCastDataChange();

    /**
     * 跨进程回调
     */
    private static IDataChangeListener changeListener = new IDataChangeListener() {

        @Override
        public void onDataChanged(String key, String valueClassName, boolean isChanged) {
            DataBoard.getInstance().onCrossProcessChange(key, valueClassName, isChanged);
        }
    };

    /**
     * 有其他进程数据改变，未知类型按String读取
     */
    private void onCrossProcessChange(String key, String type, boolean isChanged) {
        Object value = null;
        // Types are matched by exact name: "Long" reads getLong(key, 0), while anything
        // unrecognised, such as "Short", is read as a String with an empty default. A null type
        // throws NullPointerException from the String switch.
        switch (type) {
            case "Integer": {
                value = getInt(key, 0);
                break;
            }
            case "Long": {
                value = getLong(key, 0);
                break;
            }
            case "Float": {
                value = getFloat(key, 0);
                break;
            }
            case "Double": {
                value = getDouble(key, 0);
                break;
            }
            case "Boolean": {
                value = getBoolean(key, false);
                break;
            }
            case "String":
            default: {
                value = getString(key, "");
            }
        }
        ((Subject) observeKey(key)).onNext(value);
        // observeKeyChanges receives only the notices the sender flagged as changes.
        if (isChanged) {
            ((Subject) observeKeyChanges(key)).onNext(value);
        }
    }

    public void putWithNotify(String key, Object value) {
        // Evaluated before putData, while storage still holds the previous value.
        boolean isChange = StorageBoard.getInstance().isChanged(key, value);
        StorageBoard.getInstance().putData(key, value);
        if (crossProcessEnabled) {
            notifier.notifyChange(key, value, isChange);
        }
    }

    public Observable observeKey(String key) {
        return StorageBoard.getInstance().observe(key);
    }

    public Observable observeKeyChanges(String key) {
        return StorageBoard.getInstance().observeLocal(key);
    }
}
