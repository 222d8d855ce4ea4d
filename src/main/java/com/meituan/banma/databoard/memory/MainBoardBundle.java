/*
 * Holds the process-wide key-value store behind MemoryBoard: one lazily created instance wraps an
 * Android Bundle and a map of per-key Rx subjects. Every put and remove writes the Bundle first
 * and then calls notifyChanged. notifyChanged pushes the value now stored under that key to the
 * key's subject, if one has been requested through getSubject. Members are protected, so only this
 * package and subclasses can reach them.
 */
package com.meituan.banma.databoard.memory;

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
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MainBoardBundle instance;
    protected Bundle bundle;
    /**
     * One subject per key, created on the first getSubject call and never removed; keys without an
     * entry emit nothing.
     */
    protected HashMap<String, Subject> subjects;
    private MainBoardBundle() {
        bundle = new Bundle();
        subjects = new HashMap<>();
    }
    /**
     * Checks once without the lock as a fast path, then again inside it, so two racing threads
     * cannot both construct an instance.
     */
    static protected MainBoardBundle getInstance() {
        if (instance == null) {
            synchronized (MainBoardBundle.class) {
                if (instance == null) {
                    instance = new MainBoardBundle();
                }
            }
        }
        return instance;
    }

    /**
     * Same pattern as every put: store first, so that notifyChanged reads the new value back from
     * the Bundle.
     */
    protected void putParcelableArrayList(@Nullable String key, @Nullable ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        notifyChanged(key);
    }

    protected void putSerializable(@Nullable String key, @Nullable Serializable value) {
        bundle.putSerializable(key, value);
        notifyChanged(key);
    }

    protected void putShort(@Nullable String key, short value) {
        bundle.putShort(key, value);
        notifyChanged(key);
    }

    protected void putShortArray(@Nullable String key, @Nullable short[] value) {
        bundle.putShortArray(key, value);
        notifyChanged(key);

    }

    protected void putSparseParcelableArray(@Nullable String key, @Nullable SparseArray<? extends Parcelable> value) {
        bundle.putSparseParcelableArray(key, value);
        notifyChanged(key);
    }

    protected void putString(@Nullable String key, @Nullable String value) {
        bundle.putString(key, value);
        notifyChanged(key);
    }

    protected void putStringArray(@Nullable String key, @Nullable String[] value) {
        bundle.putStringArray(key, value);
        notifyChanged(key);
    }

    protected void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        notifyChanged(key);
    }

    /**
     * After removal, subscribers to the key receive null because notifyChanged reads the
     * now-missing entry; a key that was never stored also emits null if it has a subject.
     */
    protected void remove(String key) {
        bundle.remove(key);
        notifyChanged(key);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value; contains tells
     * the two apart.
     */
    protected Object get(String key) {
        return bundle.get(key);
    }

    protected boolean contains(String key) {
        return bundle.containsKey(key);
    }


    /**
     * Creates the subject on the first request and returns the same one afterwards. A
     * PublishSubject replays nothing, so a subscriber sees only values written after it
     * subscribed, delivered on the writing thread.
     */
    protected Observable getSubject(String key) {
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
     * Emits the stored value rather than an argument, which lets every put type share this one
     * method; if the key has no subject, the write is silent.
     */
    protected void notifyChanged(String key) {
        if (subjects.containsKey(key)) {
            subjects.get(key).onNext(bundle.get(key));
        }
    }

    protected void putBoolean(@Nullable String key, boolean value) {
        bundle.putBoolean(key, value);
        notifyChanged(key);
    }

    protected void putBooleanArray(@Nullable String key, @Nullable boolean[] value) {
        bundle.putBooleanArray(key, value);
        notifyChanged(key);
    }

    protected void putBundle(@Nullable String key, @Nullable Bundle value) {
        bundle.putBundle(key, value);
        notifyChanged(key);
    }

    protected void putByte(@Nullable String key, byte value) {
        bundle.putByte(key, value);
        notifyChanged(key);
    }

    protected void putByteArray(@Nullable String key, @Nullable byte[] value) {
        bundle.putByteArray(key, value);
        notifyChanged(key);
    }

    protected void putChar(@Nullable String key, char value) {
        bundle.putChar(key, value);
        notifyChanged(key);
    }

    protected void putCharArray(@Nullable String key, @Nullable char[] value) {
        bundle.putCharArray(key, value);
        notifyChanged(key);
    }

    protected void putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        bundle.putCharSequence(key, value);
        notifyChanged(key);
    }

    protected void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        bundle.putCharSequenceArray(key, value);
        notifyChanged(key);
    }

    protected void putCharSequenceArrayList(@Nullable String key, @Nullable ArrayList<CharSequence> value) {
        bundle.putCharSequenceArrayList(key, value);
        notifyChanged(key);
    }

    protected void putDouble(@Nullable String key, double value) {
        bundle.putDouble(key, value);
        notifyChanged(key);
    }

    protected void putDoubleArray(@Nullable String key, @Nullable double[] value) {
        bundle.putDoubleArray(key, value);
        notifyChanged(key);
    }

    protected void putFloat(@Nullable String key, float value) {
        bundle.putFloat(key, value);
        notifyChanged(key);
    }

    protected void putFloatArray(@Nullable String key, @Nullable float[] value) {
        bundle.putFloatArray(key, value);
        notifyChanged(key);
    }

    /**
     * The Bundle boxes the int, so get returns an Integer, which the instanceof checks in
     * MemoryBoard.put rely on.
     */
    protected void putInt(@Nullable String key, int value) {
        bundle.putInt(key, value);
        notifyChanged(key);
    }

    protected void putIntArray(@Nullable String key, @Nullable int[] value) {
        bundle.putIntArray(key, value);
        notifyChanged(key);
    }

    protected void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
        notifyChanged(key);
    }

    protected void putLong(@Nullable String key, long value) {
        bundle.putLong(key, value);
        notifyChanged(key);
    }

    protected void putLongArray(@Nullable String key, @Nullable long[] value) {
        bundle.putLongArray(key, value);
        notifyChanged(key);
    }

    protected void putParcelable(@Nullable String key, @Nullable Parcelable value) {
        bundle.putParcelable(key, value);
        notifyChanged(key);
    }

    protected void putParcelableArray(@Nullable String key, @Nullable Parcelable[] value) {
        bundle.putParcelableArray(key, value);
        notifyChanged(key);
    }
}
