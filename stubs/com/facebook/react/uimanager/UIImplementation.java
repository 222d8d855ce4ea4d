// Stand-in for the React Native UI manager: holds the layout-update listener (no layout engine),
// its view managers, event dispatcher and operation queue.
package com.facebook.react.uimanager;

import com.facebook.react.uimanager.events.EventDispatcher;

public class UIImplementation {

    private final ViewManagerRegistry mViewManagers;
    private final EventDispatcher mEventDispatcher;
    protected final UIViewOperationQueue mOperationsQueue;

    public UIImplementation() {
        this(null, null, null);
    }

    public UIImplementation(ViewManagerRegistry viewManagers, EventDispatcher eventDispatcher, UIViewOperationQueue operationsQueue) {
        mViewManagers = viewManagers;
        mEventDispatcher = eventDispatcher;
        mOperationsQueue = operationsQueue;
    }

    public UIViewOperationQueue getUIViewOperationQueue() {
        return mOperationsQueue;
    }

    public interface LayoutUpdateListener {
        void onLayoutUpdated(ReactShadowNode root);
    }

    private volatile LayoutUpdateListener mLayoutUpdateListener;

    public void setLayoutUpdateListener(LayoutUpdateListener listener) {
        mLayoutUpdateListener = listener;
    }

    public void removeLayoutUpdateListener() {
        mLayoutUpdateListener = null;
    }

    /** Tells the listener that the tree under root was laid out. */
    public void dispatchLayoutUpdated(ReactShadowNode root) {
        LayoutUpdateListener listener = mLayoutUpdateListener;
        if (listener != null) {
            listener.onLayoutUpdated(root);
        }
    }
}
