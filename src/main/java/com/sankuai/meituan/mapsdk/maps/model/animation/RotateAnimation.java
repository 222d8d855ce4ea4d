package com.sankuai.meituan.mapsdk.maps.model.animation;

/**
 * Turns a marker from one angle to another about its pivot (an anchor, in fractions of the icon).
 */
public class RotateAnimation extends Animation {
    private final float fromDegree;
    private final float toDegree;
    private final float pivotX;
    private final float pivotY;

    public RotateAnimation(float fromDegree, float toDegree) {
        this(fromDegree, toDegree, 0.5f, 0.5f);
    }

    public RotateAnimation(float fromDegree, float toDegree, float pivotX, float pivotY) {
        super(AnimationType.ROTATE);
        this.fromDegree = fromDegree;
        this.toDegree = toDegree;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    public float getFromDegree() {
        return fromDegree;
    }

    public float getToDegree() {
        return toDegree;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }
}
