/*
 * Exposes a native page view to React Native under the name MRNPageView. The manager builds each
 * view from the themed React context and passes the three props straight to view setters. It
 * registers three direct events whose JS handler names equal the native event names. Every
 * command, by numeric id or by name, goes to MRNPageViewCommandsHelper after the base class has
 * seen it. When React drops a view, the base cleanup runs first and only then is the view told to
 * destroy itself.
 */
package com.meituan.android.mrn.component.pageview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

@ReactModule(name = MRNPageViewManager.REACT_CLASS)
public class MRNPageViewManager extends SimpleViewManager<MRNPageView> {

    static final String REACT_CLASS = "MRNPageView";

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // The registrationName is the JS prop that receives the event, so handlers must be set as
        // props named onLoadingFail, onLoadingSuccess and onChangeHeight.
        return MapBuilder.<String, Object>builder()
                .put("onLoadingFail", MapBuilder.of("registrationName", "onLoadingFail"))
                .put("onLoadingSuccess", MapBuilder.of("registrationName", "onLoadingSuccess"))
                .put("onChangeHeight", MapBuilder.of("registrationName", "onChangeHeight"))
                .build();
    }

    @Override
    @NonNull
    protected MRNPageView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new MRNPageView(reactContext);
    }

    @Override
    public void onDropViewInstance(@NonNull MRNPageView view) {
        super.onDropViewInstance(view);
        view.onDestroy();
    }

    @Override
    public void receiveCommand(@NonNull MRNPageView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        MRNPageViewCommandsHelper.dispatchCommand(root, commandId, args);
    }

    @Override
    public void receiveCommand(@NonNull MRNPageView root, String commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        MRNPageViewCommandsHelper.dispatchCommandByName(root, commandId, args);
    }

    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // The helper's name-to-id table is what React uses to map command names from JS onto ids
        // for the int overload of receiveCommand.
        return MRNPageViewCommandsHelper.getCommands();
    }

    @Override
    @NonNull
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "isForceHeight")
    public void setForceHeight(MRNPageView view, boolean forceHeight) {
        view.setForceHeight(forceHeight);
    }

    @ReactProp(name = "isEventBubbling")
    public void setMotionEventBubbling(MRNPageView view, boolean isEventBubbling) {
        view.setMotionEventBubbling(isEventBubbling);
    }

    @ReactProp(name = "pageUrl")
    public void setPageUrl(MRNPageView view, String pageUrl) {
        view.setPageUrl(pageUrl);
    }
}
