package com.dianping.picasso.view;

/**
 * A scroll view wrapper that hears when its bounce is released and when it ends.
 */
public interface PicassoBounceInterface {
    void onBounceEnd();

    void onBounceRelease();
}
