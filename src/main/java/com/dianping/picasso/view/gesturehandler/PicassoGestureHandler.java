package com.dianping.picasso.view.gesturehandler;

import android.content.Context;
import android.view.MotionEvent;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONObject;

/**
 * Reports a view's gesture to its controller's callback under the subclass's action name.
 */
public class PicassoGestureHandler {
    protected final PicassoVCHost mHost;
    protected final String mCallback;
    protected String mAction;

    public PicassoGestureHandler(PicassoVCHost host, String callback) {
        mHost = host;
        mCallback = callback;
    }

    /**
     * The action and the pointer's screen (page) and view (location) positions, in dp.
     */
    protected JSONObject assembleJSONObject(MotionEvent event, int index) {
        Context context = mHost.getContext();
        return new JSONBuilder()
                .put("action", mAction)
                .put("pageX", PicassoUtils.px2dp(context, MotionEventUtil.getRawX(event, index)))
                .put("pageY", PicassoUtils.px2dp(context, MotionEventUtil.getRawY(event, index)))
                .put("locationX", PicassoUtils.px2dp(context, event.getX(index)))
                .put("locationY", PicassoUtils.px2dp(context, event.getY(index)))
                .toJSONObject();
    }
}
