/*
 * Supplies grid rows to the row extension framework: it names three processor classes, builds an
 * instance for each named class on request, creates GridShieldRow rows, and reports one fixed view
 * type.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.shield.component.extensions.common.ContainerRowAppearanceProcessor
import com.dianping.shield.component.extensions.common.ContainerRowBgMaskProcessor
import com.dianping.shield.extensions.RowExtension
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.ShieldProcessor
import com.dianping.shield.node.useritem.RowItem

class GridRowExtension: RowExtension() {

    /**
     * Lists the processors in this order: grid node, row appearance, background mask.
     */
    override fun getProcessorClasses(): ArrayList<Class<out ShieldProcessor>> {
        return arrayListOf<Class<out ShieldProcessor>>().apply {
            add(GridRowNodeProcessor::class.java)
            add(ContainerRowAppearanceProcessor::class.java)
            add(ContainerRowBgMaskProcessor::class.java)
        }
    }

    override fun createRow(): ShieldRow{
        return GridShieldRow()
    }

    override fun createProcessor(processorClass: Class<out ShieldProcessor>): ShieldProcessor? {
        // Matches on the exact class, and any class not listed yields null, so this method and
        // getProcessorClasses must change together.
        return when(processorClass) {
            GridRowNodeProcessor::class.java -> GridRowNodeProcessor()
            ContainerRowAppearanceProcessor::class.java -> ContainerRowAppearanceProcessor()
            ContainerRowBgMaskProcessor::class.java -> ContainerRowBgMaskProcessor()
            else -> null
        }
    }

    override fun getViewType(rowItem: RowItem): Int {
        // Every grid row item gets view type 1, whatever its contents.
        return 1
    }

}
