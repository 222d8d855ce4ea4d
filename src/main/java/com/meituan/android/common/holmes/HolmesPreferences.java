/*
 * Reads and writes Holmes's values in one private SharedPreferences file through a singleton that
 * is created lazily. Each accessor fetches the file from Holmes's app context on every call, so
 * Holmes.init must have run first. Writes are queued with apply. The report start time and report
 * count default to 0; the blacklist and its version default to null.
 */
package com.meituan.android.common.holmes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Holmes's own preferences: the daily report window and the trace blacklist.
 */
public class HolmesPreferences {

    private static final String NAME = "holmes_preferences";
    private static final String KEY_REPORT_START_TIME = "report_start_time";
    private static final String KEY_REPORT_COUNT = "report_count";
    private static final String KEY_BLACKLIST = "blacklist";
    private static final String KEY_BLACKLIST_VERSION = "blacklist_version";
    private static final String KEY_METHOD_NUMBERS = "method_numbers";

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created once,
     * thread-safely, by class initialization.
     */
    private static final class SubHolder {
        private static final HolmesPreferences INSTANCE = new HolmesPreferences();
    }

    public static HolmesPreferences getInstance() {
        return SubHolder.INSTANCE;
    }

    private SharedPreferences preferences() {
        return Holmes.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public long getReportStartTime() {
        return preferences().getLong(KEY_REPORT_START_TIME, 0L);
    }

    public void setReportStartTime(long time) {
        preferences().edit().putLong(KEY_REPORT_START_TIME, time).apply();
    }

    public int getReportCount() {
        return preferences().getInt(KEY_REPORT_COUNT, 0);
    }

    public void setReportCount(int count) {
        preferences().edit().putInt(KEY_REPORT_COUNT, count).apply();
    }

    /**
     * Returns a copy, so callers can change it without touching the set that SharedPreferences
     * holds. Returns null when nothing is saved.
     */
    public Set<String> getBlacklist() {
        Set<String> set = preferences().getStringSet(KEY_BLACKLIST, null);
        return set == null ? null : new HashSet<>(set);
    }

    public void saveBlacklist(Set<String> blacklist) {
        preferences().edit().putStringSet(KEY_BLACKLIST, blacklist).apply();
    }

    public String getBlacklistVersion() {
        return preferences().getString(KEY_BLACKLIST_VERSION, null);
    }

    public void saveBlacklistVersion(String version) {
        preferences().edit().putString(KEY_BLACKLIST_VERSION, version).apply();
    }

    /**
     * Returned as read, without a copy. A new empty set is returned when nothing is stored.
     */
    public Set<String> getMethodNumbers() {
        return preferences().getStringSet(KEY_METHOD_NUMBERS, new HashSet<String>());
    }
}
