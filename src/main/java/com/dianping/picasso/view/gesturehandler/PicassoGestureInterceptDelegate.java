package com.dianping.picasso.view.gesturehandler;

/**
 * A container that hands its touch interception to a gesture interceptor.
 */
public interface PicassoGestureInterceptDelegate {
    void setGestureInterceptor(PicassoGestureInterceptor interceptor);

    void removeGestureInterceptor();
}
