/*
 * Bridges the singleton MRNPopUpManager to React Native JavaScript under the name "RPCSMRNPopUp".
 * JS can present a pop-up from a content string, dismiss all pop-ups and ask whether one is
 * showing.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.mrn.ui.MRNPopUpManager;

@ReactModule(name = PopUpMRNModule.MODULE_NAME)
public class PopUpMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "RPCSMRNPopUp";

    @ReactMethod
    public void presentPopUp(ReadableMap map, Promise promise) {
        // The promise resolves as soon as the manager's Observable is subscribed, not when the
        // pop-up appears or closes.
        MRNPopUpManager.getInstance().presentPopUp(map.getString("contentData")).subscribe();
        promise.resolve(null);
    }

    public PopUpMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * JS calls this method by its exact Java name, spelling included, so renaming it breaks
     * callers.
     */
    @ReactMethod
    public void dissmissAllPopUps() {
        MRNPopUpManager.getInstance().dismissAllPopUps();
    }
    @Override
    public String getName() {
        return MODULE_NAME;
    }
    /**
     * 是否展示了弹框
     *
     * @param promise 回调是否正在展示弹框
     */
    @ReactMethod
    public void isPresentingPopUp(Promise promise) {
        promise.resolve(MRNPopUpManager.getInstance().isPresentingPopUp());
    }

}
