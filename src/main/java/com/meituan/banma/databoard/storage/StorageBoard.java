/*
 * Process-wide facade over an IStorageWorker, backed here by CipsStorage, that persists values and
 * publishes writes through RxJava subjects. init must run once before contains, the typed getters
 * and putData, which throw AssertionError otherwise. putData writes a value only when isChanged
 * reports a difference from the stored one, and only then emits it to observeLocal subscribers.
 * Subscribers from observe receive every putData value, changed or not. The two subject maps are
 * plain HashMaps shared by observe, observeLocal and putData.
 */
package com.meituan.banma.databoard.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.banma.base.common.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class StorageBoard {
    private static final String TAG = "StorageBoard";

    private StorageBoard() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call and relies on the JVM
     * running class initialization once.
     */
    private static class StorageHelperHolder {
        private static StorageBoard instance = new StorageBoard();
    }

    public static StorageBoard getInstance() {
        return StorageHelperHolder.instance;
    }

    /**
     * Static although the board is a singleton. It gates every assertInited check.
     */
    private static AtomicBoolean inited = new AtomicBoolean(false);
    private IStorageWorker worker = new CipsStorage();
    protected HashMap<String, Subject> subjects = new HashMap<>();
    protected HashMap<String, Subject> localSubjects = new HashMap<>();

    /**
     * Logs before throwing so the failure also shows up in the log output.
     */
    private void assertInited(String msg) {
        if (!inited.get()) {
            LogUtils.logError(TAG, msg);
            throw new AssertionError(msg);
        }
    }

    private void notifyLocal(String key, Object data) {
        if (localSubjects.containsKey(key)) {
            localSubjects.get(key).onNext(data);
        }
    }

    /**
     * Worked example: for an Integer 5 when 5 is stored, contains is true and getInt returns 5, so
     * the result is false. If the key is absent the comparison is skipped and the result stays
     * true, so a first write is always stored. Types outside the six handled ones return false, so
     * putData never passes them to worker.put.
     */
    public boolean isChanged(String key, @NonNull Object newValue) {
        boolean toStore = true;
        if (newValue instanceof String) {
            String val = String.valueOf(newValue);
            if (worker.contains(key)) {
                toStore = !val.equals(worker.getString(key, ""));
            }
        } else if (newValue instanceof Integer) {
            int val = (int) newValue;
            if (worker.contains(key)) {
                toStore = val != worker.getInt(key, 0);
            }
        } else if (newValue instanceof Long) {
            long val = (long) newValue;
            if (worker.contains(key)) {
                toStore = val != worker.getLong(key, 0);
            }
        } else if (newValue instanceof Boolean) {
            boolean val = (boolean) newValue;
            if (worker.contains(key)) {
                toStore = val != worker.getBoolean(key, false);
            }
        } else if (newValue instanceof Float) {
            float val = (float) newValue;
            if (worker.contains(key)) {
                toStore = val != worker.getFloat(key, 0F);
            }
        } else if (newValue instanceof Double) {
            double val = (double) newValue;
            if (worker.contains(key)) {
                toStore = val != worker.getDouble(key, 0);
            }
        } else {
            toStore = false;
        }
        return toStore;
    }

    public boolean contains(String key) {
        assertInited("check " + key + " contains, but not inited");
        return worker.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        assertInited("getBoolean " + key + ", but not inited");
        return worker.getBoolean(key, defaultValue);
    }

    /**
     * Creates a subject for a key on first use, so subscribing before any write is allowed, and
     * later calls share it. A PublishSubject emits only values sent after subscription, with no
     * replay.
     */
    public Observable observeLocal(String key) {
        Subject subject;
        if (localSubjects.containsKey(key)) {
            subject = localSubjects.get(key);
        } else {
            subject = PublishSubject.create();
            localSubjects.put(key, subject);
        }
        return subject;
    }

    public double getDouble(String key, double defaultValue) {
        assertInited("getDouble " + key + ", but not inited");
        return worker.getDouble(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        assertInited("getFloat " + key + ", but not inited");
        return worker.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        assertInited("getInt " + key + ", but not inited");
        return worker.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        assertInited("getLong " + key + ", but not inited");
        return worker.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        assertInited("getString " + key + ", but not inited");
        return worker.getString(key, defaultValue);
    }


    public Observable observe(String key) {
        if (subjects.containsKey(key)) {
            return subjects.get(key);
        } else {
            Subject subject = PublishSubject.create();
            subjects.put(key, subject);
            return subject;
        }
    }

    /**
     * Later calls do nothing. The flag is set only after worker.init returns, so an exception
     * there leaves the board uninitialised.
     */
    public void init(Context context) {
        if (!inited.get()) {
            worker.init(context);
            inited.set(true);
            LogUtils.logDebug(TAG, "is inited");
        }
    }


    public void putData(String key, @NonNull Object data) {
        assertInited("putData " + key + ", but not inited");
        if (isChanged(key, data)) {
            worker.put(key, data);
            notifyLocal(key, data);
        }
        // Runs whether or not isChanged was true, so observe subscribers also see repeated
        // identical values.
        if (subjects.containsKey(key)) {
            subjects.get(key).onNext(data);
        }
    }

    /**
     * getAll, remove and hasStoredKey skip the init check and call the worker directly.
     */
    public Map<String, ?> getAll() {
        return worker.getAll();
    }

    public void remove(String key){
        worker.remove(key);
    }

    public boolean hasStoredKey(String key) {
        return worker.exists(key);
    }

    public boolean isInited() {
        return inited.get();
    }
}
