/*
 * Registers a React Native view manager for the section-header container. It creates header
 * wrapper views and asserts that every child added to one is a header/footer item view.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerManager
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter.MRNModuleHeaderFooterViewItemWrapperView
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext

@ReactModule(name = MRNModuleSectionHeaderViewContainerManager.REACT_CLASS)
class MRNModuleSectionHeaderViewContainerManager: MRNModuleViewContainerManager() {

    companion object {
        /**
         * The annotation and getName both return this constant, so the registered name and the
         * reported name cannot drift apart.
         */
        const val REACT_CLASS = "MRNModuleSectionHeaderViewContainerWrapper"
    }

    override fun checkChildren(
        parent: MRNModuleViewContainerWrapperView,
        child: View?,
        index: Int
    ) {
        // The test covers type only. A null child fails because is-checks are false for null, and
        // the parent and index are not consulted.
        SoftAssertions.assertCondition(
            child is MRNModuleHeaderFooterViewItemWrapperView,
            "MRNModuleSection 的 sectionHeaderView 属性需要使用 MRNModuleHeaderFooterView 标签"
        )
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleSectionHeaderViewContainerWrapperView {
        return MRNModuleSectionHeaderViewContainerWrapperView(context)
    }

    override fun getName(): String {
        return REACT_CLASS
    }
}
