/*
 * An Animation of type FRAME holding an array of frame images. The same array reference is stored
 * and returned, and it may be null.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;

public class FrameAnimation extends Animation {
    private final BitmapDescriptor[] frames;

    public FrameAnimation(BitmapDescriptor[] frames) {
        super(AnimationType.FRAME);
        this.frames = frames;
    }

    public BitmapDescriptor[] getFrames() {
        return frames;
    }
}
