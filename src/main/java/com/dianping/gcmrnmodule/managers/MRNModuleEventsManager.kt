package com.dianping.gcmrnmodule.managers

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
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

    /** Each page's anchor state, under its host's reach key: whether its offset has reached the anchor. */
    val reachStatusMap = HashMap<String, ReachStatus>()

    /** Tells the page's JS (event "setAnchor") each time its offset crosses the anchor at "position" dp. */
    @ReactMethod
    fun setAnchor(param: ReadableMap?) {
        param?.let {
            reactApplicationContext.getNativeModule(UIManagerModule::class.java)?.addUIBlock(SetAnchorBlock(it, this))
        }
    }

    /** Selects the tab at options' "index" on a page of tabs. */
    @ReactMethod
    fun selectTab(param: ReadableMap?, options: ReadableMap?) {
        if (param != null && options != null) {
            reactApplicationContext.getNativeModule(UIManagerModule::class.java)?.addUIBlock(SelectTabBlock(param, this, options))
        }
    }

    /** Scrolls to the page's top ("pageTop") or the module's ("moduleTop"), as options' "type" says. */
    @ReactMethod
    fun scrollToTop(param: ReadableMap?, options: ReadableMap?) {
        if (param != null && options != null) {
            reactApplicationContext.getNativeModule(UIManagerModule::class.java)?.addUIBlock(ScrollToTopBlock(param, this, options))
        }
    }

    /** Sends an event with its data to the page's JS. */
    fun emitEvent(eventName: String, data: WritableMap) {
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, data)
    }

    enum class ReachStatus {
        REACH, NOT_REACH
    }

    companion object {
        const val NAME = "MRNModuleEventsManager"
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        fun mainHandler(): Handler = handler
    }
}
