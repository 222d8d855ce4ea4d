/*
 * Base for playable sounds: the extra info supplies id, priority, repeat frequency, interval and
 * the volume flag, while this class keeps a play counter, a resource file name and the creation
 * time. Subclasses append their own fields after super.writeToParcel and read them after
 * super(in). Players call onStart before each play, and needRepeat compares the resulting count
 * with the frequency.
 */
package com.sankuai.saas.foundation.audio.model;

import android.os.Parcel;
import android.os.SystemClock;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.audio.AudioExtInfo;

import java.util.concurrent.atomic.AtomicInteger;

abstract class AbsSound implements ISound {

    final AudioExtInfo extInfo;

    /**
     * 已经播放的次数
     */
    final AtomicInteger time;

    private String resFileName;

    private final long createTime;

    AbsSound(String resFileName, @NonNull AudioExtInfo extInfo) {
        this.extInfo = extInfo;
        this.resFileName = resFileName;
        this.time = new AtomicInteger(0);
        createTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(extInfo, flags);
        dest.writeInt(time.get());
        dest.writeString(resFileName);
        dest.writeLong(createTime);
    }

    /**
     * Reads in exactly the order writeToParcel writes, so the two must be changed together.
     */
    AbsSound(Parcel in) {
        extInfo = in.readParcelable(AudioExtInfo.class.getClassLoader());
        time = new AtomicInteger(in.readInt());
        resFileName = in.readString();
        createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getCreateElapsedRealtime() {
        return createTime;
    }

    @Nullable
    @Override
    public String getId() {
        return extInfo.getId();
    }

    @Override
    public int getPriority() {
        return extInfo.getPriority();
    }

    @Override
    public String getResFileName() {
        return resFileName;
    }

    @CallSuper
    @Override
    public boolean isValid() {
        // A frequency of zero or below means the sound must not play at all.
        return extInfo.getFrequency() > 0;
    }

    @Override
    public boolean needAdjustVolume() {
        return extInfo.needAdjustVolume();
    }

    @Override
    public long needRepeat() {
        // Example: frequency 3 and interval 2000 return 2000 after the first two plays and -1 once
        // onStart has counted the third.
        return time.get() >= extInfo.getFrequency() ? -1 : extInfo.getInterval();
    }

    @Override
    public void onStart() {
        time.getAndIncrement();
    }

    public void setResFileName(String resFileName) {
        this.resFileName = resFileName;
    }
}
