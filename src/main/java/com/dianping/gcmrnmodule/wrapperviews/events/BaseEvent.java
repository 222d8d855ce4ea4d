/*
 * Base for events that carry a JSON object to JavaScript: the constructor stores the object, and
 * dispatch converts it to a WritableMap and emits it for the stored view tag under whatever name
 * the subclass returns from getEventName.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.mrn.utils.ConversionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEvent extends Event<BaseEvent> {

    private JSONObject data;

    public BaseEvent(int viewId, JSONObject data) {
        super(viewId);

        this.data = data;
    }

    @Override
    public String getEventName() {
        return "";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap writableMap = null;
        try {
            writableMap = ConversionUtil.jsonToWritableMap(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even when conversion threw, in which case the payload sent is null.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(),
                writableMap);
    }
}
