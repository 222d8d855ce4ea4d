/*
 * A JS Modal becomes a host view through createViewInstance, and its props are stored on that
 * view. After each batch of props, onAfterUpdateTransaction calls showOrUpdate, so the dialog
 * follows the latest values. Back-key close requests and dialog shows come back as direct events,
 * and the exported constants map those event names to the JS onRequestClose and onShow callbacks.
 * Dropping the view dismisses its dialog.
 */
package com.sankuai.saas.foundation.mrn.mrnview.modal;

import android.content.DialogInterface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PointerEvents;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

/**
 * Manager of the JS Modal ("RCTModalHostView"), shown in a {@link ModalDialog} that can let touches
 * through to the page below according to its pointerEvents.
 */
public class ReactModalHostManager extends ViewGroupManager<ReactModalHostView> {

    private static final String REACT_CLASS = "RCTModalHostView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ReactModalHostView createViewInstance(ThemedReactContext reactContext) {
        return new ReactModalHostView(reactContext);
    }

    @Override
    public void onDropViewInstance(ReactModalHostView view) {
        super.onDropViewInstance(view);
        // Dismissing here stops a dialog from staying over the activity after its JS element is
        // gone.
        view.dismiss();
    }

    @ReactProp(name = "transparent")
    public void setTransparent(ReactModalHostView view, boolean transparent) {
        view.setTransparent(transparent);
    }

    @ReactProp(name = "pointerEvents")
    public void setPointerEvents(ReactModalHostView view, String pointerEvents) {
        // The text is parsed into the PointerEvents enum, stored on the host, and applied at once
        // when a dialog already exists.
        view.setPointerEventsMode(PointerEvents.parsePointerEvents(pointerEvents));
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final ReactModalHostView view) {
        // Listeners are set once per view, and each event carries that view's tag so it reaches
        // the handler of that Modal.
        view.setOnRequestCloseListener(new ReactModalHostView.OnRequestCloseListener() {
            @Override
            public void onRequestClose(DialogInterface dialog) {
                dispatch(reactContext, new ModalEvent(view.getId(), "topRequestClose"));
            }
        });
        view.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dispatch(reactContext, new ModalEvent(view.getId(), "topShow"));
            }
        });
    }

    /**
     * Looks up the dispatcher for the tag; when none is found, the event is dropped without an
     * error.
     */
    private static void dispatch(ThemedReactContext reactContext, Event event) {
        EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, event.getViewTag());
        if (dispatcher != null) {
            dispatcher.dispatchEvent(event);
        }
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // The registration names tie the native event names used by ModalEvent to the JS prop
        // names, so both sides must use the same strings.
        return MapBuilder.<String, Object>builder()
                .put("topRequestClose", MapBuilder.of("registrationName", "onRequestClose"))
                .put("topShow", MapBuilder.of("registrationName", "onShow"))
                .build();
    }

    @Override
    protected void onAfterUpdateTransaction(ReactModalHostView view) {
        super.onAfterUpdateTransaction(view);
        // This runs after every prop of the batch is set, so a dialog created here already uses
        // the final transparent value, which sets the dialog theme only at creation.
        view.showOrUpdate();
    }

    /**
     * An event whose name is chosen per instance and whose payload is empty; coalescing follows
     * the base class.
     */
    private static class ModalEvent extends Event<ModalEvent> {
        private final String eventName;

        ModalEvent(int viewTag, String eventName) {
            super(viewTag);
            this.eventName = eventName;
        }

        @Override
        public String getEventName() {
            return eventName;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            // JS receives an empty map, so only the event name tells a close request from a show.
            WritableMap data = Arguments.createMap();
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
        }
    }
}
