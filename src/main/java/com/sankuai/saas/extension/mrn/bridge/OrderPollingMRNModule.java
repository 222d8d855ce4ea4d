/*
 * Lets JavaScript start and stop order polling in OrderService; neither method returns a result to
 * JavaScript.
 */
package com.sankuai.saas.extension.mrn.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.biz.order.OrderService;
import com.sankuai.saas.framework.BundlePlatform;

@ReactModule(name = OrderPollingMRNModule.MODULE_NAME)
public class OrderPollingMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "orderpolling";

    public OrderPollingMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void start(boolean order, boolean cook) {
        // Both flags are passed through unchanged, and OrderService decides what polling each one
        // enables.
        BundlePlatform.getService(OrderService.class).startOrderPolling(order, cook);
    }

    @ReactMethod
    public void stop() {
        BundlePlatform.getService(OrderService.class).stopOrderPolling();
    }
}
