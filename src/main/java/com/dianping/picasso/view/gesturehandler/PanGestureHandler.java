/*
 * Gesture handler that tags its events with the action "pan". It hands host and callback to
 * PicassoGestureHandler and builds its JSON payload exactly as the base class does.
 */
package com.dianping.picasso.view.gesturehandler;

import android.view.MotionEvent;

import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONObject;

public class PanGestureHandler extends PicassoGestureHandler {

    /**
     * Public, so other code can compare action names against it.
     */
    public static final String ACTION_PAN = "pan";

    public PanGestureHandler(PicassoVCHost host, String callback) {
        super(host, callback);
        mAction = ACTION_PAN;
    }

    @Override
    protected JSONObject assembleJSONObject(MotionEvent event, int index) {
        return super.assembleJSONObject(event, index);
    }

}
