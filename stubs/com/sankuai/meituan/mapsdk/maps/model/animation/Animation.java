// Stand-in for the native map SDK's overlay Animation base: duration and repeat count of an animation the
// renderer would play on a marker.
package com.sankuai.meituan.mapsdk.maps.model.animation;

public abstract class Animation {
    private long duration;
    private int repeatCount;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * -1 repeats for ever.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }
}
