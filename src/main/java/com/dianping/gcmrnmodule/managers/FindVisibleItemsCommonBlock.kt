/*
 * Answers the visible-items request by handing the work to the events manager's
 * findVisibleItemsInfo from a UI block. With isInPage set it queries the page-level dynamic
 * chassis feature; otherwise it queries the module agent's feature. It resolves the returned JSON
 * as a map, and rejects when nothing comes back or an exception is thrown.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.protocols.MRNModuleContainerProtocol
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock
import com.meituan.android.mrn.utils.ConversionUtil

internal class FindVisibleItemsCommonBlock(private val args: ReadableMap,
                                     private val eventsManager: MRNModuleEventsManager,
                                     private val params: ReadableMap,
                                     private val isInPage: Boolean,
                                     private val promise: Promise?) : UIBlock {

    override fun execute(nativeViewHierarchyManager: NativeViewHierarchyManager) {
        var view = nativeViewHierarchyManager.resolveView(args.getInt("gdm_reactTag"))
        if(view is MRNModuleContainerProtocol){
            var host = view.hostInterface
            if(host != null){
                try{
                    var completelyResponseWeak = if (params.hasKey("completelyVisible")) params.getBoolean("completelyVisible") else false
                    // The agent is passed in both modes; only the source of the feature changes
                    // with isInPage.
                    val result = eventsManager.findVisibleItemsInfo(host.hostContext, if(isInPage) host.dynamicChassis?.feature else host.agent?.feature, completelyResponseWeak,isInPage,host.agent)
                    if(result != null){
                        promise?.resolve(ConversionUtil.jsonObjectToMap(result))
                    }else{
                        // The rejection text names findVisibleItemsInPage or findVisibleItems,
                        // depending on isInPage.
                        promise?.reject("error", "${if(isInPage) "findVisibleItemsInPage" else "findVisibleItems"}, result is null.")
                    }
                }catch (e : Exception){
                    promise?.reject("error",e.message)
                    e.printStackTrace()
                }
            }

        }
    }

}
