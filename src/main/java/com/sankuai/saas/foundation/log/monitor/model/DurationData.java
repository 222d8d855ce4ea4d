/*
 * Mutable holder pairing a date string with a long duration, with a toString that lists both
 * fields.
 */
package com.sankuai.saas.foundation.log.monitor.model;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class and its fields.
 */
@Keep
public class DurationData {
    public long duration;
    public String date;

    public DurationData() {
    }

    public DurationData(String date, long duration) {
        this.date = date;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "DurationData{" +
                "duration=" + duration +
                ", date='" + date + '\'' +
                '}';
    }
}
