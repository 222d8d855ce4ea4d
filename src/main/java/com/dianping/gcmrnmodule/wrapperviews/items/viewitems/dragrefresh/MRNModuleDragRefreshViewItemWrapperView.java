/*
 * Carries a DragRefreshViewInfo as its model, and passes the end of a refresh back to its JS as an
 * event that holds the refresh id.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.dragrefresh;

import android.annotation.SuppressLint;

import com.dianping.gcmrnmodule.wrapperviews.events.OnRefreshSuccessEvent;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.DragRefreshViewInfo;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view of the page as the page's pull-to-refresh view.
 */
@SuppressLint("ViewConstructor")
public class MRNModuleDragRefreshViewItemWrapperView extends MRNModuleViewItemWrapperView {

    public MRNModuleDragRefreshViewItemWrapperView(ReactContext reactContext) {
        super(reactContext, new DragRefreshViewInfo());
    }

    /** The page's refresh of the given id is done: the view's JS hears it (onRefreshSuccess). */
    public void onRefreshComplete(int refreshId) {
        JSONObject data = new JSONObject();
        // The key is a constant and the value an int; the catch is there only for the checked
        // exception that put declares.
        try {
            data.put("refreshId", refreshId);
        } catch (JSONException ignored) {
        }
        UIManagerModule uiManager = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class);
        if (uiManager != null) {
            // The event is sent to this view's own React id, and without a UIManager module
            // nothing is sent.
            uiManager.getEventDispatcher().dispatchEvent(new OnRefreshSuccessEvent(getId(), data));
        }
    }
}
