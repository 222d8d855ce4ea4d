/*
 * Gesture handler that tags its events with the action "click". It hands host and callback to
 * PicassoGestureHandler and builds its JSON payload exactly as the base class does.
 */
package com.dianping.picasso.view.gesturehandler;

import android.view.MotionEvent;

import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONObject;

public class SingleTapGestureHandler extends PicassoGestureHandler {
    public SingleTapGestureHandler(PicassoVCHost host, String callback) {
        super(host, callback);
        mAction = "click";
    }

    @Override
    protected JSONObject assembleJSONObject(MotionEvent event, int index) {
        return super.assembleJSONObject(event, index);
    }
}
