/*
 * A text-change event that differs from its parent only in its name, which the view manager
 * exports as a direct event under the same registration name.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.rnview;

import com.facebook.react.views.textinput.ReactTextChangedEvent;

class OnChangeAttributedRawValueEvent extends ReactTextChangedEvent {

    public static final String EVENT_NAME = "onChangeAttributedRawValue";

    public OnChangeAttributedRawValueEvent(int viewId, String text, int eventCount) {
        super(viewId, text, eventCount);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
