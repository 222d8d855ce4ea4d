// Stand-in for the Yoga layout engine's config (a native engine; the served yoga 1.19.0 makes YogaConfig abstract,
// and its native library does not load on the host): it keeps the point scale factor it is given.
package com.facebook.yoga;

public class YogaConfig {
    private float pointScaleFactor = 1f;

    public void setPointScaleFactor(float pointScaleFactor) {
        this.pointScaleFactor = pointScaleFactor;
    }
}
