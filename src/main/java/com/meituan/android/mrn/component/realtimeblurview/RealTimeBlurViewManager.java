/*
 * Registers the blur view with React Native under "RealTimeBlurView" and maps its JS props to the
 * view's setters. It also exports the direct events listed in RealTimeBlurViewEventType. Numeric
 * commands are routed through RealTimeBlurViewCommandHelper back to this class, which calls pause
 * or start on the view. When React Native drops a view, the manager calls destroy so its executor
 * and RenderScript are released.
 */
package com.meituan.android.mrn.component.realtimeblurview;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RealTimeBlurViewManager extends SimpleViewManager<RealTimeBlurView> implements RealTimeBlurViewCommandHelper.BlurViewCommandHandler<RealTimeBlurView> {

    public static final String REACT_CLASS = "RealTimeBlurView";

    public static final int DEFAULT_RADIUS = 15;
    public static final int DEFAULT_SAMPLING = 8;
    /**
     * Alpha 0xAA is 170 of 255, about 67% opaque white.
     */
    public static final int DEFAULT_OVERLAY_COLOR = 0xAAFFFFFF;


    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return RealTimeBlurViewCommandHelper.getCommands();
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event is registered as a direct event whose registration name equals its event
        // name, so JS listens with a prop such as onBlurReady.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (RealTimeBlurViewEventType event : RealTimeBlurViewEventType.values()) {
            String eventName = event.getEventName();
            builder.put(eventName, MapBuilder.of("registrationName", eventName));
        }
        return builder.build();
    }

    @Override
    public RealTimeBlurView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        return new RealTimeBlurView(reactContext);
    }

    @Override
    public void onDropViewInstance(@NonNull RealTimeBlurView view) {
        super.onDropViewInstance(view);
        // Called after super so the view's frame executor and RenderScript are released once React
        // Native lets go of it.
        view.destroy();
    }

    @Override
    public void pause(RealTimeBlurView view) {
        view.pause();
    }

    @Override
    public void resume(RealTimeBlurView view) {
        // Resume maps to start, which also draws one frame immediately.
        view.start();
    }

    @Override
    public void receiveCommand(@Nonnull RealTimeBlurView view, int commandId, @Nullable ReadableArray args) {
        // Only the numeric-id form is handled here.
        RealTimeBlurViewCommandHelper.dispatchCommandById(this, view, commandId, args);
    }

    /**
     * The default applies when JS leaves the prop unset, so 15 must stay within the blur
     * intrinsic's accepted radius range.
     */
    @ReactProp(defaultInt = DEFAULT_RADIUS, name = "blurRadius")
    public void setRadius(RealTimeBlurView view, int radius) {
        view.setBlurRadius(radius);
    }

    @ReactProp(defaultInt = DEFAULT_SAMPLING, name = "downsampleFactor")
    public void setDownsampleFactor(RealTimeBlurView view, int factor) {
        // A factor of 0 or below from JS makes the view throw IllegalArgumentException.
        view.setDownsampleFactor(factor);
    }

    @ReactProp(customType = "Color", defaultInt = DEFAULT_OVERLAY_COLOR, name = "overlayColor")
    public void setColor(RealTimeBlurView view, int color) {
        view.setOverlayColor(color);
    }

    /**
     * Without defaultInt an unset prop arrives as 0, which leaves no repeating frames.
     */
    @ReactProp(name = "frameTime")
    public void setFrameTime(RealTimeBlurView view, int frameTime) {
        view.setFrameTime(frameTime);
    }

    /**
     * The default -1 equals View.NO_ID, so the view ignores an unset viewRef.
     */
    @ReactProp(defaultInt = -1, name = "viewRef")
    public void setViewRef(RealTimeBlurView view, int viewRefId) {
        view.setBlurredViewId(viewRefId);
    }
}
