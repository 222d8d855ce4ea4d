package com.sankuai.scsx.common;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReadableArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The page's JS, as far as the start plays it: each call of a JS module that the native side makes
 * (an event it emits through {@code RCTDeviceEventEmitter}, or another module's method) reaches it
 * and is printed, {@code -- event NAME: DATA}; a call other than {@code emit} is named
 * {@code MODULE.method}, its data the arguments.
 */
@Implements(CatalystInstanceImpl.class)
public class ShadowPageJS {

    @Implementation
    protected void callFunction(String module, String method, NativeArray arguments) {
        ReadableArray args = (ReadableArray) arguments;
        if ("RCTDeviceEventEmitter".equals(module) && "emit".equals(method) && args.size() == 2) {
            System.out.println("-- event " + args.getString(0) + ": " + PageCalls.json(args.toArrayList().get(1)));
        } else {
            System.out.println("-- event " + module + "." + method + ": " + PageCalls.json(args));
        }
    }
}
