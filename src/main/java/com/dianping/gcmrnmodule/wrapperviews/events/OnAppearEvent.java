/*
 * Emits onAppear for a view, optionally with a JSON object. The one-argument constructor leaves
 * the data null, and dispatch then sends a null payload; otherwise the object is first converted
 * to a WritableMap. OnDisappearEvent inherits this dispatch and changes only the name.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.mrn.utils.ConversionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作组件显示事件
 */
public class OnAppearEvent extends Event<OnAppearEvent> {

    public static final String APPEAR_EVENT = "onAppear";

    private JSONObject data;

    public OnAppearEvent(int viewId) {
        super(viewId);
    }

    public OnAppearEvent(int viewId, JSONObject data) {
        super(viewId);

        this.data = data;
    }

    @Override
    public String getEventName() {
        return APPEAR_EVENT;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        if (data == null) {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(),
                    null);
        } else {
            WritableMap writableMap = null;
            try {
                writableMap = ConversionUtil.jsonToWritableMap(data);
            } catch (JSONException e) {
                // A failed conversion is only logged; the event still goes out below, with a null
                // payload.
                e.printStackTrace();
            }
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(),
                    writableMap);
        }
    }
}
