/*
 * Registers a React Native view manager for the section-header container. It builds header wrapper
 * views, and through the inherited container logic it checks each child placed inside against the
 * header/footer item type.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerManager
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter.MRNModuleHeaderFooterViewItemWrapperView
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext

@ReactModule(name = MRNModuleSectionFooterViewContainerManager.REACT_CLASS)
class MRNModuleSectionFooterViewContainerManager : MRNModuleViewContainerManager() {

    companion object {
        /**
         * The module annotation and getName both use this name, so they always report the same
         * component name.
         */
        const val REACT_CLASS = "MRNModuleSectionFooterViewContainerWrapper"
    }

    override fun checkChildren(
        parent: MRNModuleViewContainerWrapperView,
        child: View?,
        index: Int
    ) {
        // A null child also fails this check, because an is-test on null is false. Neither the
        // parent nor the index affects the result.
        SoftAssertions.assertCondition(
            child is MRNModuleHeaderFooterViewItemWrapperView,
            "MRNModuleSection 的 sectionFooterView 属性需要使用 MRNModuleHeaderFooterView 标签"
        )
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleSectionFooterViewContainerWrapperView {
        return MRNModuleSectionFooterViewContainerWrapperView(context)
    }

    override fun getName(): String {
        return REACT_CLASS
    }
}
