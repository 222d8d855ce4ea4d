/*
 * Holds one animated property's keyframe data: a name, parallel arrays of times and raw values, an
 * optional user duration and a scale that divides each value. AnimatorFactory reads the arrays
 * directly and uses the getters to derive fractions, end values and the duration. Instances come
 * from a shared pool, and recycle() clears every field before handing the instance back to the
 * pool that created it.
 */
package com.meituan.roodesign.widgets.animator;

import com.meituan.roodesign.widgets.internal.pool.BaseKeyPool;
import com.meituan.roodesign.widgets.internal.pool.Poolable;

import java.util.Arrays;
import java.util.Objects;

public class AnimatorParams implements Poolable {

    private Pool pool;
    private String name;

    /**
     * Package-private so AnimatorFactory can read them; the setters keep the caller's arrays as
     * given, so later changes to those arrays show here.
     */
    long[] times;
    float[] values;
    private long duration;
    /**
     * Divisor for every value read through getValue; with the default 100, a raw value of 50 reads
     * as 0.5.
     */
    private float scale = 100f;

    public AnimatorParams(Pool pool) {
        this.pool = pool;
    }

    public static class Pool extends BaseKeyPool<AnimatorParams> {
        private static Pool instance;

        @Override
        protected AnimatorParams create() {
            return new AnimatorParams(this);
        }

        /**
         * Creates the single shared pool on first use; prepare(0) runs on every call, not only the
         * first.
         */
        public static synchronized Pool getInstance() {
            if (instance == null) {
                instance = new Pool();
            }
            instance.prepare(0);
            return instance;
        }
    }


    public String getName() {
        return name;
    }

    /**
     * 动画时长 先取User值 再取 END TIME
     */
    public long getDuration() {
        if (duration > 0) {
            return duration;
        }
        return getEndTime();
    }

    /**
     * 获取某一时刻的比例值
     * duration >0   time * 1.0f / duration
     * duration<=0   time * 1.0f / getEndTime()
     */
    public float getFraction(int index) {
        // Out-of-range indexes and missing times read as 0. Example without a user duration: times
        // {0, 250, 500} give 0, 0.5 and 1.
        if (times == null || times.length == 0 || index < 0 || index >= times.length) {
            return 0.0f;
        }
        if (duration <= 0) {
            return times[index] * 1.0f / times[times.length - 1];
        }
        return times[index] * 1.0f / duration;
    }

    public float getValue(int index) {
        if (values == null || values.length == 0) {
            return 0.0f;
        }
        if (index < 0 || index >= values.length) {
            return 0.0f;
        }
        return values[index] / scale;
    }

    public float getEndValue() {
        if (values == null || values.length == 0) {
            return 0.0f;
        }
        return getValue(values.length - 1);
    }

    public long getEndTime() {
        if (times == null || times.length == 0) {
            return 0;
        }
        return times[times.length - 1];
    }

    /**
     * 开始时间不为0
     */
    public boolean hasStartTime() {
        return getStartTime() != 0;
    }

    public long getStartTime() {
        if (times == null || times.length == 0) {
            return 0;
        }
        return times[0];
    }

    /**
     * 结束时间 等于固定时长
     */
    public boolean hasFixedDuration() {
        // True only for a non-zero duration equal to the last time, in which case toKeyframes adds
        // no end keyframe.
        return duration != 0 && getEndTime() == duration;
    }

    @Override
    public void recycle() {
        // State is cleared before the offer, so the next taker starts from defaults: scale 100 and
        // an empty name.
        reset();
        pool.offer(this);
    }

    private void reset() {
        times = null;
        duration = 0;
        values = null;
        scale = 100;
        name = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnimatorParams that = (AnimatorParams) o;
        // Arrays compare by content and the pool is ignored, matching hashCode below.
        return Float.compare(that.scale, scale) == 0 &&
                duration == that.duration &&
                Arrays.equals(times, that.times) &&
                Arrays.equals(values, that.values) &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(scale, duration, name);
        result = 31 * result + Arrays.hashCode(times);
        result = 31 * result + Arrays.hashCode(values);
        return result;
    }

    public AnimatorParams setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorParams setName(String name) {
        this.name = name;
        return this;
    }

    public AnimatorParams setValues(float[] values) {
        this.values = values;
        return this;
    }

    public AnimatorParams setTimes(long[] times) {
        this.times = times;
        return this;
    }

    public AnimatorParams setScale(float scale) {
        this.scale = scale;
        return this;
    }
}
