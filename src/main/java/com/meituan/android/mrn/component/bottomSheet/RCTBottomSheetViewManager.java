/*
 * Registers a React Native view manager that creates bottom sheet views, checks and forwards JS
 * props to them, passes commands to RCTBottomSheetViewCommandHelper, and reports slide and state
 * changes back to JS. For each view, addEventEmitters attaches a callback that wraps the view's
 * notifications in direct events sent through the UIManager's event dispatcher.
 * getExportedCustomDirectEventTypeConstants exposes the same two event names, so JS handlers with
 * those names receive the events. Sizes cross the bridge in DIP and are converted to pixels on the
 * way in and back to DIP on the way out.
 */
package com.meituan.android.mrn.component.bottomSheet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

@ReactModule(name = RCTBottomSheetViewManager.REACT_CLASS)
public class RCTBottomSheetViewManager extends ViewGroupManager<RCTBottomSheetView> {
    static final String REACT_CLASS = "MRNBottomSheetView";

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each registrationName equals its event name, so the JS handler prop is named exactly
        // onStateChanged or onSlide.
        return MapBuilder.<String, Object>builder()
                .put(OnStateChangedEvent.STATE_CHANGED_EVENT_NAME,
                        MapBuilder.of("registrationName", OnStateChangedEvent.STATE_CHANGED_EVENT_NAME))
                .put(OnSlideEvent.SLIDE_EVENT_NAME,
                        MapBuilder.of("registrationName", OnSlideEvent.SLIDE_EVENT_NAME))
                .build();
    }

    /**
     * React applies defaultFloat when the prop is absent or reset, so 0.85 passes the range check.
     * The accepted range is (0, 1]: 0 and negatives are rejected, and 1.0 is accepted.
     */
    @ReactProp(defaultFloat = 0.85f, name = "closeHeightRatio")
    public void setCloseHeightRatio(RCTBottomSheetView view, float value) {
        if (value <= 0.0f || value > 1.0f) {
            throw new JSApplicationIllegalArgumentException("Invalid closeHeightRatio：" + value);
        }
        view.setCloseHeightRatio(value);
    }

    @ReactProp(name = "dragMode")
    public void setDragMode(RCTBottomSheetView view, int dragMode) {
        // Only 0, 1 and 2 are accepted; for example, 3 or -1 throws before the view is touched.
        if (dragMode < 0 || dragMode > 2) {
            throw new JSApplicationIllegalArgumentException("Invalid dragMode：" + dragMode);
        }
        view.setDragMode(dragMode);
    }

    @ReactProp(defaultFloat = 0.85f, name = "expandedCloseHeightRatio")
    public void setExpandedCloseHeightRatio(RCTBottomSheetView view, float value) {
        // Uses the same (0, 1] range check and the same 0.85 default as closeHeightRatio.
        if (value <= 0.0f || value > 1.0f) {
            throw new JSApplicationIllegalArgumentException("Invalid closeHeightRatio：" + value);
        }
        view.setExpandedCloseHeightRatio(value);
    }

    @Override
    protected void addEventEmitters(
            @NonNull ThemedReactContext reactContext, @NonNull RCTBottomSheetView view) {
        // The dispatcher is fetched once per view and captured by the callback, which uses it for
        // every later event.
        EventDispatcher eventDispatcher =
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        view.setBottomSheetCallback(
                new RCTBottomSheetView.BottomSheetCallback() {
                    @Override
                    public void onSlide(
                            @NonNull RCTBottomSheetView bottomSheet, int newState, int slideHeight) {
                        // slideHeight passes through PixelUtil.toDIPFromPixel before it is sent. JS receives
                        // the result as currentHeight.
                        eventDispatcher.dispatchEvent(
                                new OnSlideEvent(
                                        bottomSheet.getId(), newState, PixelUtil.toDIPFromPixel(slideHeight)));
                    }

                    @Override
                    public void onStateChanged(@NonNull RCTBottomSheetView bottomSheet, int newState) {
                        // newState is forwarded unchanged; state values are defined by the view,
                        // not by this manager.
                        eventDispatcher.dispatchEvent(new OnStateChangedEvent(bottomSheet.getId(), newState));
                    }
                });
    }

    @Override
    @NonNull
    protected RCTBottomSheetView createViewInstance(@NonNull ThemedReactContext reactContext) {
        // Event emitters are added by the separate addEventEmitters hook, not here.
        return new RCTBottomSheetView(reactContext);
    }

    @Override
    public void receiveCommand(
            @NonNull RCTBottomSheetView root, String commandId, @Nullable ReadableArray args) {
        // String-named commands take this overload. An unknown name throws
        // IllegalArgumentException from the helper.
        RCTBottomSheetViewCommandHelper.dispatchCommandByName(root, commandId, args);
    }

    @Override
    public void receiveCommand(
            @NonNull RCTBottomSheetView root, int commandId, @Nullable ReadableArray args) {
        // Integer ids from getCommandsMap take this overload, so the ids in the helper's map and
        // in its dispatch check must agree.
        RCTBottomSheetViewCommandHelper.dispatchCommand(root, commandId, args);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return RCTBottomSheetViewCommandHelper.getCommands();
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "dragToHalfExpandedEnable")
    public void setDragToHalfExpandedEnable(RCTBottomSheetView view, boolean enable) {
        view.setDragToHalfExpandedEnable(enable);
    }

    @ReactProp(name = "halfExpandedEnable")
    public void setHalfExpandedEnable(RCTBottomSheetView view, boolean enable) {
        view.setHalfExpandedEnable(enable);
    }

    @ReactProp(name = "halfExpandedHeight")
    public void setHalfExpandedHeight(RCTBottomSheetView view, float height) {
        // The height passes through PixelUtil.toPixelFromDIP before reaching the view. There is no range check
        // here, unlike the ratio props.
        view.setHalfExpandedHeight(Math.round(PixelUtil.toPixelFromDIP(height)));
    }

    @ReactProp(name = "heightAutoFitMode")
    public void setHeightAutoFitMode(RCTBottomSheetView view, int heightMode) {
        // Unlike dragMode, heightAutoFitMode is passed through with no range check.
        view.setHeightMode(heightMode);
    }

    @ReactProp(name = "maskClosable")
    public void setMaskClosable(RCTBottomSheetView view, boolean closable) {
        view.setMaskClosable(closable);
    }

    @ReactProp(name = "maskClosableOptEnable")
    public void setMaskCloseOptEnable(RCTBottomSheetView view, boolean maskClosableOptEnable) {
        view.setMaskClosableOptEnable(maskClosableOptEnable);
    }

    @ReactProp(name = "minHeightForAutoFit")
    public void setMinHeightForAutoFit(RCTBottomSheetView view, float minAutoFitHeight) {
        // This goes through the same PixelUtil.toPixelFromDIP step as halfExpandedHeight.
        view.setMinHeightForAutoFit(Math.round(PixelUtil.toPixelFromDIP(minAutoFitHeight)));
    }

    @ReactProp(name = "nestedScrollViewFlingEnable")
    public void setNestedFlingScrollViewEnable(
            RCTBottomSheetView view, boolean nestedFlingScrollViewEnable) {
        // The JS prop name and the view setter name differ in word order from this method's name.
        // Only the ReactProp name matters for binding.
        view.setNestedScrollViewFlingEnable(nestedFlingScrollViewEnable);
    }

    @ReactProp(name = "nestedRecyclerViewFlingEnable")
    public void setNestedRecyclerViewFlingEnable(
            RCTBottomSheetView view, boolean nestedRecyclerViewFlingEnable) {
        view.setNestedRecyclerViewFlingEnable(nestedRecyclerViewFlingEnable);
    }

    @ReactProp(name = "nestedWebViewScrollEnable")
    public void setNestedWebViewScrollEnable(
            RCTBottomSheetView view, boolean nestedWebViewScrollEnable) {
        view.setNestedWebViewScrollEnable(nestedWebViewScrollEnable);
    }

    @ReactProp(name = "recyclerViewCanScrollOptEnable")
    public void setRecyclerViewCanScrollOptEnable(
            RCTBottomSheetView view, boolean recyclerViewCanScrollOptEnable) {
        view.setRecyclerViewCanScrollOptEnable(recyclerViewCanScrollOptEnable);
    }

    /**
     * Carries the view id, the state and the current height in DIP. The values are stored at
     * construction and serialized only when the dispatcher calls dispatch.
     */
    private static class OnSlideEvent extends Event<OnSlideEvent> {
        private static final String SLIDE_EVENT_NAME = "onSlide";
        private int state;
        private float currentHeight;

        public OnSlideEvent(int viewId, int state, float currentHeight) {
            super(viewId);
            this.state = state;
            this.currentHeight = currentHeight;
        }

        @Override
        public String getEventName() {
            return SLIDE_EVENT_NAME;
        }

        @Override
        public void dispatch(RCTEventEmitter eventEmitter) {
            WritableMap event = Arguments.createMap();
            event.putInt("state", state);
            // The float height is widened to double, because WritableMap takes double for
            // fractional numbers.
            event.putDouble("currentHeight", currentHeight);
            // getViewTag returns the view id passed to super, which routes the event to the
            // matching JS component.
            eventEmitter.receiveEvent(getViewTag(), SLIDE_EVENT_NAME, event);
        }
    }

    /**
     * Carries only the new state value. JS reads it as the newState key of the event payload.
     */
    private static class OnStateChangedEvent extends Event<OnStateChangedEvent> {
        private static final String STATE_CHANGED_EVENT_NAME = "onStateChanged";
        private int newState;

        public OnStateChangedEvent(int viewTag, int newState) {
            super(viewTag);
            this.newState = newState;
        }

        @Override
        public String getEventName() {
            return STATE_CHANGED_EVENT_NAME;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap event = Arguments.createMap();
            event.putInt("newState", newState);
            // The event name used here must match the key exported in
            // getExportedCustomDirectEventTypeConstants, or JS would not map it to its handler.
            rctEventEmitter.receiveEvent(getViewTag(), STATE_CHANGED_EVENT_NAME, event);
        }
    }
}
