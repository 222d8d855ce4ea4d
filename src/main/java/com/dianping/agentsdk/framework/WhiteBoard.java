/*
 * Writes each value into a single Bundle keyed by string, so all types share one key space. For
 * example, putInt under a key that held a string replaces the string. Keys and values are handed
 * to Bundle as given.
 */
package com.dianping.agentsdk.framework;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The data board that the agents of one page share: values stored under a key, each put replacing
 * what the key held.
 */
public class WhiteBoard {

    /**
     * Created with the board and never replaced, so every put made during the board's life lands
     * in this same Bundle.
     */
    private final Bundle data = new Bundle();

    public void putSerializable(String key, Serializable value) {
        data.putSerializable(key, value);
    }

    public void putString(String key, String value) {
        data.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        data.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        data.putInt(key, value);
    }

    public void putDouble(String key, double value) {
        data.putDouble(key, value);
    }

    public void putFloat(String key, float value) {
        data.putFloat(key, value);
    }

    public void putStringArray(String key, String[] value) {
        data.putStringArray(key, value);
    }

    public void putBooleanArray(String key, boolean[] value) {
        data.putBooleanArray(key, value);
    }

    public void putIntArray(String key, int[] value) {
        data.putIntArray(key, value);
    }

    public void putDoubleArray(String key, double[] value) {
        data.putDoubleArray(key, value);
    }
}
