/*
 * Key-value store over an Android Bundle that tells per-key subscribers about changes. Each put
 * method writes to the bundle and then calls notifySubscribers, which emits the key's current
 * value only if getObservable has already created a subject for that key. putString and putLong
 * compare with the stored value and skip both the write and the emission when nothing changed,
 * while every other put always writes and emits. Subjects are PublishSubjects that are created
 * lazily and never removed, and onNext runs synchronously on the calling thread, so subscribers
 * run inside the caller's put.
 */
package com.dianping.mainboard;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class MainBoardBundle {
    private static MainBoardBundle instance;
    protected Bundle bundle;
    /**
     * One subject per key, created by the first getObservable call for that key and reused by
     * later calls.
     */
    protected HashMap<String, Subject> subjects;

    private MainBoardBundle() {
        bundle = new Bundle();
        subjects = new HashMap<>();
    }

    /**
     * Creates the instance on the first call. MainBoard takes it when its own single instance is
     * constructed.
     */
    protected static MainBoardBundle getInstance() {
        if (instance == null) {
            synchronized (MainBoardBundle.class) {
                instance = new MainBoardBundle();
            }
        }
        return instance;
    }

    protected void putParcelableArrayList(@Nullable String key, @Nullable ArrayList<? extends android.os.Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        notifySubscribers(key);
    }

    protected void putSerializable(@Nullable String key, @Nullable Serializable value) {
        bundle.putSerializable(key, value);
        notifySubscribers(key);
    }

    protected void putShort(@Nullable String key, short value) {
        bundle.putShort(key, value);
        notifySubscribers(key);
    }

    protected void putShortArray(@Nullable String key, @Nullable short[] value) {
        bundle.putShortArray(key, value);
        notifySubscribers(key);
    }

    protected void putSparseParcelableArray(@Nullable String key, @Nullable SparseArray<? extends android.os.Parcelable> value) {
        bundle.putSparseParcelableArray(key, value);
        notifySubscribers(key);
    }

    protected void putString(@Nullable String key, @Nullable String value) {
        // If the key already holds a non-String value, the call does nothing: no write and no
        // emission.
        if (bundle.containsKey(key)) {
            if (bundle.get(key) instanceof String || bundle.get(key) == null) {
                String oldValue = (String) bundle.get(key);
                // True only when old and new differ, e.g. "a"→"a" and null→null are skipped, while
                // null→"b" and "a"→null are written and emitted.
                if (value != null && !value.equals(oldValue) || (oldValue != null && !oldValue.equals(value))) {
                    bundle.putString(key, value);
                    notifySubscribers(key);
                }
            }

        } else {
            bundle.putString(key, value);
            notifySubscribers(key);
        }
    }

    protected void putStringArray(@Nullable String key, @Nullable String[] value) {
        bundle.putStringArray(key, value);
        notifySubscribers(key);
    }

    protected void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        notifySubscribers(key);
    }

    /**
     * notifySubscribers then reads the removed key, so subscribers receive null.
     */
    protected void remove(String key) {
        bundle.remove(key);
        notifySubscribers(key);
    }

    /**
     * A subject created here receives only values emitted after this call, and a subscriber
     * receives only values emitted after it subscribes.
     */
    protected Observable getObservable(String key) {

        if (subjects.containsKey(key)) {
            return subjects.get(key);
        } else {
            PublishSubject subject = PublishSubject.create();
            subjects.put(key, subject);
            return subject;
        }
    }

    /**
     * Emits the value now stored in the bundle, not the value passed to the put. If no subject
     * exists for the key yet, this does nothing.
     */
    protected void notifySubscribers(String key) {
        if (subjects.containsKey(key)) {
            Subject subject = subjects.get(key);
            subject.onNext(bundle.get(key));
        }
    }

    protected void putBoolean(@Nullable String key, boolean value) {
        bundle.putBoolean(key, value);
        notifySubscribers(key);
    }

    protected void putBooleanArray(@Nullable String key, @Nullable boolean[] value) {
        bundle.putBooleanArray(key, value);
        notifySubscribers(key);
    }

    protected void putBundle(@Nullable String key, @Nullable Bundle value) {
        bundle.putBundle(key, value);
        notifySubscribers(key);
    }

    protected void putByte(@Nullable String key, byte value) {
        bundle.putByte(key, value);
        notifySubscribers(key);
    }

    protected void putByteArray(@Nullable String key, @Nullable byte[] value) {
        bundle.putByteArray(key, value);
        notifySubscribers(key);
    }

    protected void putChar(@Nullable String key, char value) {
        bundle.putChar(key, value);
        notifySubscribers(key);
    }

    protected void putCharArray(@Nullable String key, @Nullable char[] value) {
        bundle.putCharArray(key, value);
        notifySubscribers(key);

    }

    protected void putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        bundle.putCharSequence(key, value);
        notifySubscribers(key);
    }

    protected void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        bundle.putCharSequenceArray(key, value);
        notifySubscribers(key);
    }

    protected void putCharSequenceArrayList(@Nullable String key, @Nullable ArrayList<CharSequence> value) {
        bundle.putCharSequenceArrayList(key, value);
        notifySubscribers(key);

    }

    protected void putDouble(@Nullable String key, double value) {
        bundle.putDouble(key, value);
        notifySubscribers(key);
    }

    protected void putDoubleArray(@Nullable String key, @Nullable double[] value) {
        bundle.putDoubleArray(key, value);
        notifySubscribers(key);

    }

    protected void putFloat(@Nullable String key, float value) {
        bundle.putFloat(key, value);
        notifySubscribers(key);
    }

    protected void putFloatArray(@Nullable String key, @Nullable float[] value) {
        bundle.putFloatArray(key, value);
        notifySubscribers(key);

    }

    protected void putInt(@Nullable String key, int value) {
        bundle.putInt(key, value);
        notifySubscribers(key);
    }

    protected void putIntArray(@Nullable String key, @Nullable int[] value) {
        bundle.putIntArray(key, value);
        notifySubscribers(key);
    }

    protected void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
        notifySubscribers(key);

    }

    protected void putLong(@Nullable String key, long value) {
        // If the key holds a value of another type, the call is ignored without writing or
        // notifying.
        if (bundle.containsKey(key)) {
            if (bundle.get(key) instanceof Long) {
                Long oldValue = (Long) bundle.get(key);
                // oldValue is unboxed, so this compares by number, e.g. stored 5 then putLong 5
                // emits nothing, while putLong 6 stores and emits 6.
                if (value != oldValue) {
                    bundle.putLong(key, value);
                    notifySubscribers(key);
                }
            }

        } else {
            bundle.putLong(key, value);
            notifySubscribers(key);
        }

    }

    protected void putLongArray(@Nullable String key, @Nullable long[] value) {
        bundle.putLongArray(key, value);
        notifySubscribers(key);
    }

    /**
     * No comparison with the stored value, so the same Parcelable put twice emits twice.
     */
    protected void putParcelable(@Nullable String key, @Nullable android.os.Parcelable value) {
        bundle.putParcelable(key, value);
        notifySubscribers(key);
    }


    protected void putParcelableArray(@Nullable String key, @Nullable android.os.Parcelable[] value) {
        bundle.putParcelableArray(key, value);
        notifySubscribers(key);
    }

    protected boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    /**
     * Returns null for a missing key, and boxed values for primitives, e.g. a Double after
     * putDouble.
     */
    protected Object get(String key) {
        return bundle.get(key);
    }
}
