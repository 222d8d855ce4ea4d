// Stand-in for React Native's bridge-invoke log (the MRN fork's hooks on native module calls, JS function calls and view creation): it keeps the listeners it is given; this host runs no JS bridge, so no call reaches them.
package com.facebook.react.log;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;

public class BridgeInvokeManager {

    private static volatile BridgeInvokeListener bridgeInvokeListener;
    private static volatile OnCallFunctionListener onCallFunctionListener;
    private static volatile UIManagerListener uiManagerListener;

    /** Hears each native module method that JS calls. */
    public interface BridgeInvokeListener {
        void a(BaseJavaModule module, String methodName, Object[] args);
    }

    /** Hears each JS function that native code calls. */
    public interface OnCallFunctionListener {
        void a(CatalystInstance catalystInstance, String moduleName, String methodName, Object[] args);
    }

    /** Hears each view the UI manager creates (a) and drops (b). */
    public interface UIManagerListener {
        void a(ReactApplicationContext reactContext, String viewName, int reactTag);

        void b(ReactApplicationContext reactContext, String viewName, int reactTag);
    }

    public static void e(BridgeInvokeListener listener) {
        bridgeInvokeListener = listener;
    }

    public static void f(OnCallFunctionListener listener) {
        onCallFunctionListener = listener;
    }

    public static void g(UIManagerListener listener) {
        uiManagerListener = listener;
    }
}
