/*
 * Pairs a required, non-null list of ContextualAction entries, set through the constructor, with
 * an optional dismissible flag that stays null until it is set.
 */
package com.dianping.shield.dynamic.model.extra

import java.util.ArrayList

class ActionsConfigurationInfo(actions: ArrayList<ContextualAction>) {

    private var dismissible: Boolean? = null
    private var actions: ArrayList<ContextualAction> = actions

    fun getActions(): ArrayList<ContextualAction> {
        return actions
    }

    fun getDismissible(): Boolean? {
        return dismissible
    }

    fun setActions(value: ArrayList<ContextualAction>) {
        actions = value
    }

    fun setDismissible(value: Boolean?) {
        dismissible = value
    }
}
