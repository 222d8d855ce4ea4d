/*
 * Holds one view item and supplies its ViewInfo to the base item container. It is open, so the
 * page background and mask containers subclass it without changing this extraction.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.annotation.SuppressLint
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView
import com.dianping.gcmrnmodule.wrapperviews.containers.base.MRNModuleBaseItemContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView
import com.dianping.shield.dynamic.model.view.ViewInfo
import com.facebook.react.bridge.ReactContext

@SuppressLint("ViewConstructor")
open class MRNModuleViewContainerWrapperView(reactContext: ReactContext): MRNModuleBaseItemContainerWrapperView<ViewInfo>(reactContext) {

    /**
     * A child that is an MRNModuleViewItemWrapperView returns getInfo(). Any other wrapper type
     * gives null.
     */
    override fun extractViewInfo(childWrapperView: MRNModuleBaseWrapperView<*>): ViewInfo? {
        return if (childWrapperView is MRNModuleViewItemWrapperView) {
            childWrapperView.getInfo()
        } else {
            null
        }
    }

}
