/*
 * Keeps one lazily created shared instance that carries Wi-Fi MAC and audio and image hash results
 * through plain setters and getters. Static device name, model, count and key list keep their
 * initial values within this class, and both the constructor and initialize leave the context
 * unused.
 */
package com.meituan.android.common.fingerprint.utils;

import android.content.Context;

import com.meituan.android.common.fingerprint.info.HashInfoWithNumber;
import com.meituan.android.common.fingerprint.info.WifiMacInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataStore {
    private static final int MAX_SIZE = 10;
    private static final String MTGUARD_TAG = "Android-mtguard";
    private static final String UNKNOWN = "unknown";

    private static int count;
    private static List<String> keys = new ArrayList<>();
    private static String deviceName = UNKNOWN;
    private static String deviceModel = UNKNOWN;

    private static volatile DataStore instance = null;

    /**
     * Each starts null and stays null until its setter runs; getters hand back the stored
     * reference itself.
     */
    private List<WifiMacInfo> wifiMacInfos = null;
    private HashInfoWithNumber audioHashInfo = null;
    private HashInfoWithNumber imageHashInfo = null;

    public HashInfoWithNumber getImageHashInfo() {
        return imageHashInfo;
    }

    public HashInfoWithNumber getAudioHashInfo() {
        return audioHashInfo;
    }

    public List<WifiMacInfo> getWifiMacInfos() {
        return wifiMacInfos;
    }

    public void setImageHashInfo(HashInfoWithNumber imageHashInfo) {
        this.imageHashInfo = imageHashInfo;
    }

    public void setAudioHashInfo(HashInfoWithNumber audioHashInfo) {
        this.audioHashInfo = audioHashInfo;
    }

    public void setWifiMacInfos(List<WifiMacInfo> l) {
        wifiMacInfos = l;
    }

    /**
     * Appends each element followed by separator, then drops the trailing one: ["a","b"] with ','
     * gives "a,b", and an empty collection gives "".
     */
    private static String join(Collection<String> collection, char separator) {
        StringBuilder sb = new StringBuilder();
        for (String bb : collection) {
            sb.append(bb);
            sb.append(separator);
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static int getCount() {
        return count;
    }

    /**
     * Returns the live static list, so a change made by one caller is seen by every later caller.
     */
    public static List<String> getKeys() {
        return keys;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    private DataStore(Context context) {
    }

    public static synchronized void initialize(Context context) {
    }

    /**
     * The volatile field lets the unlocked first check see only a fully built instance, and the
     * second check inside the lock stops two threads from both constructing one.
     */
    public static DataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DataStore.class) {
                if (instance == null) {
                    instance = new DataStore(context);
                }
            }
        }

        return instance;
    }
}
