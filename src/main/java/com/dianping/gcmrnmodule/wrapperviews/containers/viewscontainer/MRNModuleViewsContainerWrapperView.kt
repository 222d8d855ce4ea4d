/*
 * Builds list-container ViewInfo from nested single-view containers. Each child that is an
 * MRNModuleViewContainerWrapperView contributes its childInfo.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.annotation.SuppressLint
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView
import com.dianping.gcmrnmodule.wrapperviews.containers.base.MRNModuleBaseListContainerWrapperView
import com.dianping.shield.dynamic.model.view.ViewInfo
import com.facebook.react.bridge.ReactContext

@SuppressLint("ViewConstructor")
open class MRNModuleViewsContainerWrapperView(reactContext: ReactContext): MRNModuleBaseListContainerWrapperView<ViewInfo>(reactContext) {

    /**
     * A bare view item placed directly here is not a container, so it yields null.
     */
    override fun extractViewInfo(childWrapperView: MRNModuleBaseWrapperView<*>): ViewInfo? {
        return if (childWrapperView is MRNModuleViewContainerWrapperView) {
            childWrapperView.childInfo
        } else {
            null
        }
    }

}
