/*
 * Registers the view manager for the pageMaskView slot. It creates a
 * MRNModulePageMaskViewContainerWrapperView for each instance and soft-asserts that children are
 * MRNModuleExtraViewItemWrapperView tags.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra.MRNModuleExtraViewItemWrapperView
import com.facebook.react.bridge.SoftAssertions
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageMaskViewContainerManager.Companion.NAME
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext

@ReactModule(name = NAME)
class MRNModulePageMaskViewContainerManager: MRNModuleViewContainerManager() {

    companion object {
        /**
         * Both the annotation and getName read this constant, so changing it renames the view on
         * both sides.
         */
        const val NAME = "MRNModulePageMaskViewContainerWrapper"
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView {
        return MRNModulePageMaskViewContainerWrapperView(context)
    }

    /**
     * The assertion message names pageMaskView, which separates these failures from the background
     * manager's.
     */
    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        SoftAssertions.assertCondition(child is MRNModuleExtraViewItemWrapperView,
                "MRNModulesVC/MRNModulesVCPage 的 pageMaskView 属性需要使用 MRNModuleExtraView 标签")
    }

    override fun getName(): String {
        return NAME
    }

}
