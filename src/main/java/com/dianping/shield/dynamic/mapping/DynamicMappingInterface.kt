/*
 * Declares the lookup from a type string to an EnvCreator, which builds a DynamicExecEnvironment
 * from a chassis and a painting callback. ViewDataCreator reports whether its data is ready and
 * builds module view data and views, either of which may be null. Two string constants are also
 * provided.
 */
package com.dianping.shield.dynamic.mapping

import com.dianping.shield.dynamic.env.DynamicExecEnvironment
import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.objects.DynamicModuleView
import com.dianping.shield.dynamic.objects.DynamicModuleViewData
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.IDynamicPaintingCallback

interface DynamicMappingInterface {

    interface EnvCreator {
        fun createEnvironment(chassis: DynamicChassisInterface, paintingCallback: IDynamicPaintingCallback<out DiffableInfo>): DynamicExecEnvironment?
    }

    interface ViewDataCreator {
        fun isViewDataReady(): Boolean
        fun createViewData(): DynamicModuleViewData?
        fun createView(): DynamicModuleView?
    }

    fun findEnvCreator(type: String): EnvCreator?

    companion object {
        const val PAGE_KEY = "Dynamic_PAGE"
        const val MODULE_KEY = "Dynamic_Module"
    }
}
