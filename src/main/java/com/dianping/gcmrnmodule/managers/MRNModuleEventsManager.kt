package com.dianping.gcmrnmodule.managers

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.UIManagerModule

/**
 * The module view's commands from its JS; each runs as a UI block on the view its "gdm_reactTag" names.
 */
@ReactModule(name = MRNModuleEventsManager.NAME)
class MRNModuleEventsManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = NAME

    @ReactMethod
    fun simulateDragRefresh(param: ReadableMap?) {
        param?.let {
            reactApplicationContext.getNativeModule(UIManagerModule::class.java)?.addUIBlock(SimulateDragRefreshBlock(it))
        }
    }

    companion object {
        const val NAME = "MRNModuleEventsManager"
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        fun mainHandler(): Handler = handler
    }
}
