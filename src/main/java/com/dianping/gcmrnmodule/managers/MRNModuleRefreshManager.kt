/*
 * Exposes a React Native module whose one bridge method hands a refresh-complete request to the
 * native UI thread as a queued UI block.
 */
package com.dianping.gcmrnmodule.managers

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.UIManagerModule

@ReactModule(name = MRNModuleRefreshManager.NAME)
class MRNModuleRefreshManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = NAME

    @ReactMethod
    fun refreshComplete(param: ReadableMap?, promise: Promise?) {
        param?.let {
            // If the UIManagerModule is not found, the request is dropped.
            reactApplicationContext.getNativeModule(UIManagerModule::class.java)?.addUIBlock(RefreshCompleteBlock(param))
        }
        // Resolves at once with null. This happens before the queued block has run, and also when
        // the map is null.
        promise?.resolve(null)
    }

    companion object {
        const val NAME = "MRNModuleRefreshManager"
    }
}
