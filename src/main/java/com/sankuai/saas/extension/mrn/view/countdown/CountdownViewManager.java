/*
 * React Native view manager exposing the countdown label as the native component CountDown,
 * reusing the stock text shadow node. Every prop arrives in one viewConfig map; it is applied to
 * the label, and the timer is then restarted, so each update rebuilds the countdown. Timer
 * completion reaches JavaScript as an onFinished bubbling event keyed by the view's id.
 */
package com.sankuai.saas.extension.mrn.view.countdown;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.text.ReactTextAnchorViewManager;
import com.facebook.react.views.text.ReactTextShadowNode;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;

import java.util.Map;

public class CountdownViewManager extends ReactTextAnchorViewManager<CountdownLabel, ReactTextShadowNode> {

    private static final String REACT_CLASS = "CountDown";
    private static final String PROP_PREFIX = "prefixText";
    private static final String PROP_STOPPED = "stopped";
    private static final String PROP_REVERSE_ENABLED = "reverseEnabled";
    private static final String PROP_TEXT_COLOR = "textColor";
    private static final String PROP_TEXT_SIZE = "textSize";
    private static final String PROP_DURATION = "duration";
    private static final String PROP_START_TIME = "startTime";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Class<ReactTextShadowNode> getShadowNodeClass() {
        return ReactTextShadowNode.class;
    }

    /**
     * Extra data from the shadow node is ignored; the label writes its own text from the timer.
     */
    @Override
    public void updateExtraData(CountdownLabel root, Object extraData) {
    }

    @Override
    public ReactTextShadowNode createShadowNodeInstance() {
        return new ReactTextShadowNode();
    }

    @Override
    protected CountdownLabel createViewInstance(ThemedReactContext reactContext) {
        final CountdownLabel textView = new CountdownLabel(reactContext);
        textView.setOnTimerFinishListener(() -> {
            // Sends the event with no payload; only the view id identifies which countdown
            // finished.
            reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(textView.getId(), "onFinished", null);
        });
        return textView;
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put(
                        "onFinished",
                        MapBuilder.of(
                                "phasedRegistrationNames", MapBuilder.of("captured", "onFinished")))
                .build();
    }

    @ReactProp(name = "viewConfig")
    public void setViewConfig(CountdownLabel textView, ReadableMap viewConfig) {
        if (viewConfig == null) {
            return;
        }
        SafeReadableMap map = new SafeReadableMap(viewConfig);
        textView.setPrefixText(map.getString(PROP_PREFIX));
        textView.setReverseEnabled(map.getBoolean(PROP_REVERSE_ENABLED));
        textView.setStoppedFlag(map.getBoolean(PROP_STOPPED));
        textView.setTextColor(safeParseColor(map.getString(PROP_TEXT_COLOR)));
        textView.setTextSize(map.getInt(PROP_TEXT_SIZE, 12));
        // startTime and duration are in seconds, each truncated to a whole number before they are
        // added: startTime 1,700,000,000.7 plus duration 90 gives 1,700,000,090.
        long targetTime = (long) map.getDouble(PROP_START_TIME) + (long) map.getDouble(PROP_DURATION);
        // Converts the sum from seconds to milliseconds, the unit startTimer compares with the
        // wall clock.
        textView.setTime(targetTime * 1000);
        // Restarts directly, so a prop change on an already attached label takes effect without
        // waiting for re-attachment.
        textView.startTimer();
    }

    private int safeParseColor(String color) {
        try {
            // A null or malformed color throws, so either case falls back to black.
            return Color.parseColor(color);
        } catch (Exception e) {
            // JS没有传递颜色或则有传递, 但是色值错误显示为黑色
            return Color.BLACK;
        }
    }

}
