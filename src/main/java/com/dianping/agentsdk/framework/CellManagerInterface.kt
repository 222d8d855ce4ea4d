/*
 * Declares the operations a cell manager exposes over a container view: attach the container, add,
 * update, remove or clear agents in batches, and set a layout mode.
 */
package com.dianping.agentsdk.framework

import android.view.ViewGroup

import com.dianping.shield.framework.PageContainerLayoutModeInterface

/**
 * Cell Manager 只可以操作 Agent 表面上的操作，不可以直接操作 Cell 的增减
 */
interface CellManagerInterface<T : ViewGroup> {

    fun attachContainer(containerView: T)
    fun updateAgents(addList: ArrayList<AgentInterface>?, updateList: ArrayList<AgentInterface>?, deleteList: ArrayList<AgentInterface>?)
    fun addAgent(agent: AgentInterface)
    fun clearAgents()
    fun setLayoutMode(layoutMode: PageContainerLayoutModeInterface?)
}
