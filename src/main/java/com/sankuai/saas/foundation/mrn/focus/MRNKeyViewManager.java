/*
 * Exposes a React Native view manager, registered under the name MrnKeyViewGroup, whose views are
 * MrnKeyViewGroup instances driven from JavaScript. JavaScript sets focus-related props, which go
 * straight to view setters, and sends focus, blur, appear and disappear commands, which
 * receiveCommand maps by id to view methods. In the other direction, addEventEmitters attaches
 * listeners that turn native focus and press changes into events sent through the dispatcher for
 * the view's tag. The bubbling-event constants tell JavaScript which handler props those events
 * reach.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;
import com.sankuai.saas.common.util.log.SaLogger;

import java.util.Map;

import javax.annotation.Nonnull;

public class MRNKeyViewManager extends ReactViewManager {
    /**
     * Returned by getName, so JavaScript must request the component by this exact string.
     */
    static final String REACT_CLASS = "MrnKeyViewGroup";
    /**
     * Command ids that getCommandsMap publishes and receiveCommand switches on; they must not
     * clash with ids already in the superclass map, or one name would shadow another.
     */
    private static final int CMD_FOCUS = 3;
    private static final int CMD_BLUR = 4;
    private static final int CMD_APPEAR = 5;
    private static final int CMD_DISAPPEAR = 6;

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Extends the inherited map so the superclass commands keep working next to the four added
        // here.
        Map<String, Integer> commandMap = super.getCommandsMap();
        commandMap.put("focus", CMD_FOCUS);
        commandMap.put("blur", CMD_BLUR);
        commandMap.put("appear", CMD_APPEAR);
        commandMap.put("disappear", CMD_DISAPPEAR);
        return commandMap;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each entry links a native event name to the JavaScript handler props for its bubbling
        // and capture phases; for example an event sent as topFocus reaches onFocus while bubbling
        // and onFocusCapture while capturing. Events from this manager must use these exact top
        // names to be delivered.
        return MapBuilder.<String, Object>builder()
                .put("topFocus",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFocus", "captured", "onFocusCapture")))
                .put("topBlur",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onBlur", "captured", "onBlurCapture")))
                .put("topPressed",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPressed", "captured", "onPressedCapture")))
                .put("topReleased",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onReleased", "captured", "onReleasedCapture")))
                .put("topOnKeyUp",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onKeyUp", "captured", "onKeyUpCapture")))
                .put("topOnKeyDown",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onKeyDown", "captured", "onKeyDownCapture")))
                .put("topOnListRefresh",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onListRefresh", "captured", "onListRefreshCapture")))
                .build();
    }


    @Override
    protected void addEventEmitters(@NonNull final ThemedReactContext reactContext, @NonNull final ReactViewGroup view) {
        super.addEventEmitters(reactContext, view);
        // Replaces any focus listener the view already had; every focus gain or loss becomes one
        // focus or blur event carrying the view's tag.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The dispatcher is looked up at the moment of each change rather than captured
                // once when the listener is attached.
                EventDispatcher eventDispatcher = getEventDispatcher(reactContext, view);
                SaLogger.debug("KVGM", " onFocusChange v[" + v.getId() + "] hasFocus=" + hasFocus);
                if (hasFocus) {
                    eventDispatcher.dispatchEvent(new ReactFocusEvent(view.getId()));
                } else {
                    eventDispatcher.dispatchEvent(new ReactBlurEvent(view.getId()));
                }
            }
        });

        // True for views made by createViewInstance; the check keeps the cast from failing if some
        // other ReactViewGroup is passed in.
        if (view instanceof MrnKeyViewGroup) {
            ((MrnKeyViewGroup) view).setOnPressedListener(new MrnKeyViewGroup.OnPressedListener() {
                @Override
                public void onPressedChange(View v, boolean isPressed) {
                    // A press sends a pressed event and a release sends a released event, both
                    // tagged with the view's id.
                    EventDispatcher eventDispatcher = getEventDispatcher(reactContext, view);
                    SaLogger.debug("KVGM", " onPressedChange v[" + v.getId() + "] isPressed=" + isPressed);
                    if (isPressed) {
                        eventDispatcher.dispatchEvent(new ReactPressedEvent(view.getId()));
                    } else {
                        eventDispatcher.dispatchEvent(new ReactReleasedEvent(view.getId()));
                    }
                }
            });
        }
    }

    @Override
    public ReactViewGroup createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // Every view from this manager is an MrnKeyViewGroup, which the prop setters below rely on
        // by taking that type directly.
        return new MrnKeyViewGroup(reactContext);
    }

    @Override
    public void receiveCommand(ReactViewGroup root, int commandId, @Nullable ReadableArray args) {
        // Roots of another type cannot run the key commands, so every id, including 3 to 6, is
        // handed to the superclass.
        if (!(root instanceof MrnKeyViewGroup)) {
            super.receiveCommand(root, commandId, args);
            return;
        }

        MrnKeyViewGroup view = (MrnKeyViewGroup) root;
        // For example an id of 3 calls focus on the view, while an id outside 3 to 6 falls through
        // to the superclass.
        switch (commandId) {
            case CMD_FOCUS: {
                view.focus();
                break;
            }
            case CMD_BLUR: {
                view.blur();
                break;
            }
            case CMD_APPEAR: {
                view.appear();
                break;
            }
            case CMD_DISAPPEAR: {
                view.disappear();
                break;
            }
            default:
                super.receiveCommand(root, commandId, args);
        }

    }


    // Looks up the event dispatcher by the view's react tag
    public static EventDispatcher getEventDispatcher(ReactContext reactContext, ReactViewGroup view) {
        return UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.getId());
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Each prop setter forwards the JavaScript value unchanged to the matching view setter; no
     * value is checked or converted here.
     */
    @ReactProp(name = "enableTouchFocus")
    public void enableTouchFocus(MrnKeyViewGroup view, boolean enable) {
        view.setTouchFocusAble(enable);
    }

    @ReactProp(name = "childFocusability")
    public void setChildFocusability(MrnKeyViewGroup view, String value) {
        view.setChildFocusability(value);
    }

    @ReactProp(name = "defaultFocus")
    public void setDefaultFocus(MrnKeyViewGroup view, boolean value) {
        view.setDefaultFocus(value);
    }

    @ReactProp(name = "defaultStateStyle")
    public void setDefaultStateStyle(MrnKeyViewGroup view, boolean value) {
        view.setDefaultStateStyleEnabled(value);
    }

    @ReactProp(name = "focusStyle")
    public void setFocusStyle(MrnKeyViewGroup view, ReadableMap value) {
        // The style map is passed through as received, so its keys are read only by the view.
        view.setFocusStyle(value);
    }

    @ReactProp(name = "nodeRole")
    public void setNodeRole(MrnKeyViewGroup view, String value) {
        view.setNodeRole(value);
    }

    @ReactProp(name = "stableId")
    public void setStableId(MrnKeyViewGroup view, String value) {
        view.setStableId(value);
    }
}
