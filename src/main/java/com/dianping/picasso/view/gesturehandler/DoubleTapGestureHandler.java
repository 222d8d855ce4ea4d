/*
 * Gesture handler that tags its events with the action "doubleClick". It hands host and callback
 * to PicassoGestureHandler and builds its JSON payload exactly as the base class does.
 */
package com.dianping.picasso.view.gesturehandler;

import android.view.MotionEvent;

import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONObject;

public class DoubleTapGestureHandler extends PicassoGestureHandler {
    public DoubleTapGestureHandler(PicassoVCHost host, String callback) {
        super(host, callback);
        this.mAction = "doubleClick";
    }

    @Override
    protected JSONObject assembleJSONObject(MotionEvent event, int index) {
        return super.assembleJSONObject(event, index);
    }
}
