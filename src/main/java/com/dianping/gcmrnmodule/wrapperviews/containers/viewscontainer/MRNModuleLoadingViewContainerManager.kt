/*
 * Registers the React Native view manager for the loading container. It creates
 * MRNModuleLoadingViewContainerWrapperView instances and accepts only MRNModuleViewItemWrapperView
 * children.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext

/**
 * This literal must stay equal to NAME, which getName returns.
 */
@ReactModule(name = "MRNModuleLoadingViewContainerWrapper")
class MRNModuleLoadingViewContainerManager : MRNModuleViewContainerManager() {

    override fun getName(): String = NAME

    public companion object {
        const val NAME = "MRNModuleLoadingViewContainerWrapper"
    }

    /**
     * A null child, or one of any other type, fails the check and raises a soft assertion naming
     * the loadingView prop.
     */
    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        SoftAssertions.assertCondition(
                child is MRNModuleViewItemWrapperView,
                "MRNModule/MRNModulesVC/MRNModulesVCPage 的 loadingView 属性需要使用 MRNModuleView 标签"
        )
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView = MRNModuleLoadingViewContainerWrapperView(context)
}
