// Stand-in for the React Native UI manager: holds the layout-update listener (no layout engine).
package com.facebook.react.uimanager;

public class UIImplementation {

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
