/*
 * Queues an MSI API call on React Native's UI operation queue; when the operation runs, it hands
 * the API name and both callbacks to MSIBridgeModule.doInvokeApi. execute catches any throwable
 * from that call and logs it as a soft exception, so it does not propagate out of execute.
 */
package com.meituan.android.mrn.module.msi.msiviews;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactSoftException;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.meituan.android.mrn.module.msi.MSIBridgeModule;

public class MSIViewUIOperation extends UIViewOperationQueue.DispatchCustomCommandOperation {

    private final String apiName;
    private final Callback successCallback;
    private final Callback failureCallback;
    private final ReactApplicationContext reactContext;

    public MSIViewUIOperation(ReactApplicationContext reactContext, String apiName, Callback successCallback, Callback failureCallback) {
        this.apiName = apiName;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        this.reactContext = reactContext;
    }

    @Override
    public void c() {
        if (reactContext != null) {
            MSIBridgeModule bridgeModule = reactContext.getNativeModule(MSIBridgeModule.class);
            if (bridgeModule != null) {
                bridgeModule.doInvokeApi(apiName, successCallback, failureCallback);
            }
        }
    }

    @Override
    public void execute() {
        try {
            MSIBridgeModule bridgeModule = reactContext.getNativeModule(MSIBridgeModule.class);

            bridgeModule.doInvokeApi(apiName, successCallback, failureCallback);
        } catch (Throwable e) {
            ReactSoftException.logSoftException("UIViewOperationQueue",
                new RuntimeException("Error dispatching MSI View Command", e));
        }
    }
}
