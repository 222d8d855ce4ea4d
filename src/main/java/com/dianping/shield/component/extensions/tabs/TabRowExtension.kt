/*
 * Supplies the tab row's processing pieces. a lists three processor classes and b turns each of
 * those classes into a new instance. c creates the TabShieldRow that TabRowNodeProcessor fills,
 * and d returns 1 for any row item.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.shield.component.extensions.common.ContainerRowAppearanceProcessor
import com.dianping.shield.component.extensions.common.ContainerRowBgMaskProcessor
import com.dianping.shield.extensions.RowExtension
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.processor.ShieldProcessor
import com.dianping.shield.node.useritem.RowItem

class TabRowExtension : RowExtension() {
    override fun a(): ArrayList<Class<out ShieldProcessor>> {
        val extensionProcessors = ArrayList<Class<out ShieldProcessor>>()
        extensionProcessors += TabRowNodeProcessor::class.java
        extensionProcessors += ContainerRowAppearanceProcessor::class.java
        extensionProcessors += ContainerRowBgMaskProcessor::class.java
        return extensionProcessors
    }

    /**
     * Any class missing from a's list maps to null, so a processor added to a needs a matching
     * branch here.
     */
    override fun b(processorClass: Class<out ShieldProcessor>): ShieldProcessor? {
        return when (processorClass) {
            TabRowNodeProcessor::class.java -> TabRowNodeProcessor()
            ContainerRowAppearanceProcessor::class.java -> ContainerRowAppearanceProcessor()
            ContainerRowBgMaskProcessor::class.java -> ContainerRowBgMaskProcessor()
            else -> null
        }
    }

    override fun c(): ShieldRow {
        return TabShieldRow()
    }

    override fun d(rowItem: RowItem): Int {
        return 1
    }
}
