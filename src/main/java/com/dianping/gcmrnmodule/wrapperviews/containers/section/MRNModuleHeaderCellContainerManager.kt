/*
 * Registers the header-cell container with React Native as a view group manager. It builds the
 * header wrapper view and a shared base wrapper shadow node for layout. It also checks that each
 * child added is a cell item wrapper.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView
import com.dianping.gcmrnmodule.wrapperviews.shadow.MRNModuleBaseWrapperShadowView
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.ThemedReactContext

@ReactModule(name = MRNModuleHeaderCellContainerManager.REACT_CLASS)
class MRNModuleHeaderCellContainerManager : MRNModuleBaseViewGroupManager<MRNModuleHeaderCellContainerWrapperView>() {

    /**
     * Each call makes a new header wrapper on the themed context, which React uses as its
     * ReactContext.
     */
    override fun createViewInstance(context: ThemedReactContext): MRNModuleHeaderCellContainerWrapperView {
        return MRNModuleHeaderCellContainerWrapperView(context)
    }

    override fun createMRNModuleShadowNode(): LayoutShadowNode {
        return MRNModuleBaseWrapperShadowView()
    }

    override fun getName(): String {
        return REACT_CLASS;
    }

    /**
     * Only the child's type is checked, and parent and index are ignored. A null child fails the
     * `is` test, so it trips the soft assertion too. The message says the section's headerCell
     * must use the module's Cell tags.
     */
    override fun checkChildren(parent: MRNModuleHeaderCellContainerWrapperView, child: View?, index: Int) {
        SoftAssertions.assertCondition(
            child is MRNModuleCellItemWrapperView,
            "MRNModuleSection 的 headerCell 属性需要使用 MRNModule Cell 相关的标签")
    }

    companion object {
        const val REACT_CLASS = "MRNModuleHeaderCellContainerWrapper"
    }
}
