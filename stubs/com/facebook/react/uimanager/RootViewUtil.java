// Stand-in for the React Native UI manager: finds the React root above a view.
package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewParent;

public class RootViewUtil {

    public static RootView getRootView(View reactView) {
        View current = reactView;
        while (true) {
            if (current instanceof RootView) {
                return (RootView) current;
            }
            ViewParent next = current.getParent();
            if (next == null) {
                return null;
            }
            if (!(next instanceof View)) {
                return null;
            }
            current = (View) next;
        }
    }
}
