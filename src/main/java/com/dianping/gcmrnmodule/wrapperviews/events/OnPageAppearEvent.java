/*
 * Emits onPageAppear for a view, optionally with a JSON object. Built without data, dispatch sends
 * a null payload; with data, the object is converted to a WritableMap before sending.
 * OnPageDisappearEvent inherits this dispatch and replaces only the event name.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.mrn.utils.ConversionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作页面显示事件
 */
public class OnPageAppearEvent extends Event<OnPageAppearEvent> {

    public static final String PAGE_APPEAR_EVENT = "onPageAppear";

    private JSONObject data;

    public OnPageAppearEvent(int viewId) {
        super(viewId);
    }

    public OnPageAppearEvent(int viewId, JSONObject data) {
        super(viewId);

        this.data = data;
    }

    @Override
    public String getEventName() {
        return PAGE_APPEAR_EVENT;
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
                // Conversion failure is logged and the event is still sent, carrying a null
                // payload.
                e.printStackTrace();
            }
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(),
                    writableMap);
        }
    }
}
