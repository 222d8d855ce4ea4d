/*
 * Immutable playback options that travel with each sound request: an optional id, a priority, a
 * frequency, an interval and whether to adjust volume. Instances come only from Builder or from a
 * Parcel. Builder fields left unset stay 0, null or false. The Parcel constructor and
 * writeToParcel share one field order so that an instance survives being written and read back.
 */
package com.sankuai.saas.foundation.audio;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

public final class AudioExtInfo implements Parcelable {

    /**
     * Bounds for priority, used only in the setPriority annotation; lint checks them and nothing
     * enforces them at runtime.
     */
    public static final int MAX_PRIORITY = 999;
    public static final int MIN_PRIORITY = 0;

    /**
     * AudioServiceImpl returns result 3 and plays nothing when this is 0 or less, so a Builder
     * that never calls setFrequency yields options that can never play.
     */
    private final int frequency;
    @Nullable
    private final String id;
    private final long interval;
    private final int priority;
    private final boolean adjustVolume;

    private AudioExtInfo(Builder builder) {
        this.id = builder.id;
        this.priority = builder.priority;
        this.frequency = builder.frequency;
        this.interval = builder.interval;
        this.adjustVolume = builder.adjustVolume;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, priority, frequency,
     * interval, then the boolean stored as an int, where 1 means true. Changing one order without
     * the other shifts every later field.
     */
    private AudioExtInfo(Parcel dest) {
        id = dest.readString();
        priority = dest.readInt();
        frequency = dest.readInt();
        interval = dest.readLong();
        adjustVolume = dest.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(priority);
        dest.writeInt(frequency);
        dest.writeLong(interval);
        dest.writeInt(adjustVolume ? 1 : 0);

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public int getFrequency() {
        return frequency;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public long getInterval() {
        return interval;
    }

    public int getPriority() {
        return priority;
    }

    public boolean needAdjustVolume() {
        return adjustVolume;
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<AudioExtInfo> CREATOR = new Creator<AudioExtInfo>() {
        @Override
        public AudioExtInfo createFromParcel(Parcel source) {
            return new AudioExtInfo(source);
        }

        @Override
        public AudioExtInfo[] newArray(int size) {
            return new AudioExtInfo[size];
        }
    };

    /**
     * Mutable and reusable: each build call makes a new AudioExtInfo from the current values, and
     * later setter calls do not affect instances already built.
     */
    public static final class Builder {

        private int frequency;
        private String id;
        private long interval;
        private int priority;
        private boolean adjustVolume;

        public AudioExtInfo build() {
            return new AudioExtInfo(this);
        }

        public Builder setAdjustVolume(boolean adjustVolume) {
            this.adjustVolume = adjustVolume;
            return this;
        }

        /**
         * IntRange is only a lint hint, so negative values pass through; any value of 0 or less
         * later makes playback return 3.
         */
        public Builder setFrequency(@IntRange(from = 0) int frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder setId(@Nullable String id) {
            this.id = id;
            return this;
        }

        public Builder setInterval(@IntRange(from = 0) long interval) {
            this.interval = interval;
            return this;
        }

        /**
         * Values outside 0 to 999 are not rejected here; the range is checked only by lint.
         */
        public Builder setPriority(@IntRange(from = MIN_PRIORITY, to = MAX_PRIORITY) int priority) {
            this.priority = priority;
            return this;
        }
    }
}
