/*
 * Registers a React Native view manager that creates the drag-refresh container view and checks
 * each child added to it. Everything else is inherited from MRNModuleViewContainerManager.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.dragrefresh.MRNModuleDragRefreshViewItemWrapperView
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext

/**
 * The annotation reads NAME, so the registered module name and getName always match.
 */
@ReactModule(name = MRNModuleDragRefreshViewContainerManager.NAME)
class MRNModuleDragRefreshViewContainerManager : MRNModuleViewContainerManager() {

    override fun getName(): String = NAME

    public companion object {
        const val NAME = "MRNModuleDragRefreshViewContainerWrapper"
    }

    /**
     * Only the child's type is tested. A null child, or a child of any other type, fails the is
     * check and raises a soft assertion about the dragRefreshView prop.
     */
    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        SoftAssertions.assertCondition(
                child is MRNModuleDragRefreshViewItemWrapperView,
                "MRNModulesVC/MRNModulesVCPage 的 dragRefreshView 属性需要使用 MRNModuleDragRefreshView 标签"
        )
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView = MRNModuleDragRefreshViewContainerWrapperView(context)
}
