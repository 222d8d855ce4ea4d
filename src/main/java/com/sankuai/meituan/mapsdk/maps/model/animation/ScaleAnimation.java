/*
 * An Animation of type SCALE holding a start and an end scale factor. Both are set once in the
 * constructor and read back unchecked.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

public class ScaleAnimation extends Animation {
    private final float fromScale;
    private final float toScale;

    public ScaleAnimation(float fromScale, float toScale) {
        super(AnimationType.SCALE);
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    public float getFromScale() {
        return fromScale;
    }

    public float getToScale() {
        return toScale;
    }
}
