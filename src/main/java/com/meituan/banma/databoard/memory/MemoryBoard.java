/*
 * Offers a single typed key-value board in memory on top of the shared MainBoardBundle, with two
 * kinds of change stream. getObservable returns MainBoardBundle's per-key subject, which fires on
 * every actual write. observe returns this class's own subject, which fires only from put. The
 * typed putX methods write straight through and so reach only getObservable subscribers. put
 * checks the type, skips equal values and then always notifies observe subscribers. The typed
 * getters read the stored object and convert it by parsing its string form.
 */
package com.meituan.banma.databoard.memory;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.meituan.banma.base.common.log.LogUtils;

import java.util.HashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class MemoryBoard {
    /**
     * Separate from MainBoardBundle's subjects; filled by observe and fed only by notifyChanged in
     * this class.
     */
    protected HashMap<String, Subject> subjects = new HashMap<>();
    private static final String TAG = "MemoryBoard";
    private MainBoardBundle bundle = MainBoardBundle.getInstance();

    /**
     * Logs before throwing so the message is recorded; AssertionError is an Error, so catch blocks
     * for Exception do not stop it.
     */
    private void throwError(String msg) {
        LogUtils.logDebug(TAG, msg);
        throw new AssertionError(msg);
    }

    public static final MemoryBoard getInstance() {
        return MemoryBoardHolder.INSTANCE;
    }

    private MemoryBoard() {
    }

    /**
     * Holder idiom: INSTANCE is built when the holder class first loads, on the first getInstance
     * call, and class initialization makes that thread-safe.
     */
    private static class MemoryBoardHolder {
        private final static MemoryBoard INSTANCE = new MemoryBoard();
    }

    public boolean contains(String key) {
        return bundle.contains(key);
    }

    /**
     * Parses the string form, so only a value reading "true" in any letter case gives true; a
     * stored Integer 1 gives "1" and therefore false. Missing keys and stored nulls return
     * defaultValue.
     */
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.valueOf(value.toString());
    }


    /**
     * Works for any numeric stored type, e.g. Integer 3 gives "3" and then 3.0f; a non-numeric
     * string throws NumberFormatException.
     */
    public synchronized float getFloat(String key, float defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        return Float.valueOf(String.valueOf(value));
    }

    /**
     * A stored Long 5 gives 5, but Float 2.5 gives "2.5" and throws NumberFormatException, as does
     * a long outside the int range.
     */
    public synchronized int getInt(String key, int defaultValue) {

        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        return Integer.valueOf(value.toString());
    }

    public synchronized long getLong(String key, long defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        return Long.valueOf(value.toString());
    }

    /**
     * Casts directly, so a stored value that is not Parcelable throws ClassCastException instead
     * of returning defaultValue.
     */
    public synchronized Parcelable getParcelable(String key, Parcelable defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        return (Parcelable) value;
    }

    public synchronized String getString(String key, String defaultValue) {
        Object value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        return value.toString();
    }

    /**
     * Returns the raw Bundle object, boxed for primitives, or null.
     */
    public Object getValue(String key) {
        return bundle.get(key);
    }

    public Observable getObservable(String key) {
        return bundle.getSubject(key);
    }

    /**
     * 监听MemoryBoard中数据的变化
     */
    public synchronized Observable observe(String key) {
        Subject subject;
        if (subjects.containsKey(key)) {
            subject = subjects.get(key);
        } else {
            subject = PublishSubject.create();
            subjects.put(key, subject);
        }
        return subject;
    }

    /**
     * Emits the value now in the Bundle, so when put skipped an equal value, observers still
     * receive the unchanged one.
     */
    protected void notifyChanged(String key) {
        if (subjects.containsKey(key)) {
            subjects.get(key).onNext(bundle.get(key));
        }
    }

    /**
     * Writes without type or equality checks and bypasses notifyChanged here, so only
     * getObservable subscribers hear of it; it can also change the stored type that put later
     * checks against.
     */
    public synchronized void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }


    /**
     * 有两种情况不能通知：
     * 1.存储数据的类型与以前不符合；
     * 2.当在putBoolean的时候用put传进来的类型不是boolean，在putInt的时候用put传进来的类型不是Int
     * 也就是说任何一个put尽量不要改变原来数据的类型，尽量使用具体的int/boolean等来存储
     * eg. 有人先putBoolean("key",false)，然后再put("key","true")会出现crash
     *
     * @param value 要注意不要和原来bundle中存的值类型不一样
     */
    public synchronized void put(String key, Object value) {
        // Each branch either stores a new key, replaces a differing value of the same type, leaves
        // an equal value alone, or throws on a type mismatch. E.g. put("k", 5) twice writes once,
        // and a following put("k", "5") throws AssertionError.
        if (value instanceof String) {
            String temp = String.valueOf(value);
            if (bundle.contains(key)) {
                if (bundle.get(key) instanceof String) {
                    if (!temp.equals(bundle.get(key))) {
                        bundle.putString(key, temp);
                    }
                } else {
                    throwError("value type not match! " + key + ": " + temp);
                }
            } else {
                bundle.putString(key, temp);
            }

        } else if (value instanceof Integer) {
            int temp = (Integer) value;
            if (bundle.contains(key)) {
                if (bundle.get(key) instanceof Integer) {
                    // Unboxes the stored Integer; only a differing value rewrites the Bundle and
                    // so reaches getObservable subscribers.
                    if (temp != (Integer) bundle.get(key)) {
                        bundle.putInt(key, temp);
                    }
                } else {
                    throwError("value type not match! " + key + ": " + temp);
                }
            } else {
                bundle.putInt(key, temp);
            }
        } else if (value instanceof Long) {
            long temp = (Long) value;
            if (bundle.contains(key)) {
                if (bundle.get(key) instanceof Long) {
                    if (temp != (Long) bundle.get(key)) {
                        bundle.putLong(key, temp);
                    }
                } else {
                    throwError("value type not match! " + key + ": " + temp);
                }
            } else {
                bundle.putLong(key, temp);
            }
        } else if (value instanceof Boolean) {
            boolean temp = (boolean) value;
            if (bundle.contains(key)) {
                if (bundle.get(key) instanceof Boolean) {
                    if (temp != (boolean) bundle.get(key)) {
                        bundle.putBoolean(key, temp);
                    }
                } else {
                    throwError("value type not match! " + key + ": " + temp);
                }
            } else {
                bundle.putBoolean(key, temp);
            }
        } else if (value instanceof Float) {
            float temp = (float) value;
            if (bundle.contains(key)) {
                if (bundle.get(key) instanceof Float) {
                    // NaN never equals itself, so a NaN value is rewritten on every call.
                    if (temp != (float) bundle.get(key)) {
                        bundle.putFloat(key, temp);
                    }
                } else {
                    throwError("value type not match! " + key + ": " + temp);
                }
            } else {
                bundle.putFloat(key, temp);
            }
        } else if (value instanceof Parcelable) {
            Parcelable temp = (Parcelable) value;
            if (bundle.contains(key)) {
                if (bundle.get(key) instanceof Parcelable) {
                    Parcelable last = (Parcelable) bundle.get(key);
                    // Equal hash codes count as equal values, so a changed object whose hashCode
                    // stays the same is not stored.
                    if (temp != null && temp.hashCode() != last.hashCode()) {//hash码相等时，假装属性相同
                        bundle.putParcelable(key, temp);
                    }
                } else {
                    throwError("value type not match! " + key + ": " + temp);
                }
            } else {
                bundle.putParcelable(key, temp);
            }
        }

        // Runs for every call that did not throw, including equal values and unsupported inputs
        // such as a Double or null, which store nothing.
        notifyChanged(key);
    }


    public synchronized void putFloat(String key, float value) {
        bundle.putFloat(key, value);
    }

    public synchronized void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public synchronized void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public synchronized void putParcelable(@Nullable String key, @Nullable Parcelable value) {
        bundle.putParcelable(key, value);
    }

    public synchronized void putString(String key, String value) {
        bundle.putString(key, value);
    }

}
