// Stand-in for the analytics SDK's sequence store: the last event number and the day check time, in preferences.
package com.meituan.android.common.statistics.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SequenceStore {

    private static volatile SequenceStore instance;

    private final SharedPreferences sp;

    private SequenceStore(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("statistics_sequence", Context.MODE_PRIVATE);
    }

    public static SequenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SequenceStore.class) {
                if (instance == null) {
                    instance = new SequenceStore(context);
                }
            }
        }
        return instance;
    }

    public long getSequence() {
        return sp.getLong("sequence", -1);
    }

    public void saveSequence(long sequence) {
        sp.edit().putLong("sequence", sequence).apply();
    }

    public long getLastCheckTime() {
        return sp.getLong("last_check_time", 0);
    }

    public void saveLastCheckTime(long time) {
        sp.edit().putLong("last_check_time", time).apply();
    }
}
