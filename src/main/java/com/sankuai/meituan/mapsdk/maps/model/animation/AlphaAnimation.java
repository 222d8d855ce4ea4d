/*
 * An Animation of type ALPHA holding a start and an end alpha. Both are fixed in the constructor
 * and read back through the getters without any range check.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

public class AlphaAnimation extends Animation {
    private final float fromAlpha;
    private final float toAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        super(AnimationType.ALPHA);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    public float getFromAlpha() {
        return fromAlpha;
    }

    public float getToAlpha() {
        return toAlpha;
    }
}
