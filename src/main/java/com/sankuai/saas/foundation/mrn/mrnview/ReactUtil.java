/*
 * Native views report a new height to JavaScript through this class. emitEvent finds the view's
 * ReactContext and dispatches a ReactHeightChangeEvent carrying the view id and height through the
 * UIManagerModule event dispatcher. getExportedCustomDirectEventTypeConstants maps the
 * "onChangeHeight" event to a JS prop of the same name.
 */
package com.sankuai.saas.foundation.mrn.mrnview;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.Map;

public class ReactUtil {
    public static void emitEvent(View view, int height) {
        ReactContext reactContext = getReactContext(view);
        // Nothing is sent when the view is null or no ReactContext is found in its context chain.
        if (reactContext != null) {
            reactContext
                    .getNativeModule(UIManagerModule.class)
                    .getEventDispatcher()
                    .dispatchEvent(new ReactHeightChangeEvent(view.getId(), height));
        }
    }

    public static Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put("onChangeHeight", MapBuilder.of("registrationName", "onChangeHeight"))
                .build();
    }

    private static ReactContext getReactContext(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Peels ContextWrapper layers one base context at a time until a ReactContext turns up;
        // reaching a context that is not a wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof ReactContext) {
                return (ReactContext) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
