/*
 * A base view holder that carries a container's node data, null until assigned, and keeps its root
 * view.
 */
package com.dianping.shield.component.extensions.common

import android.view.View
import com.dianping.shield.node.adapter.ShieldViewHolder

open class ViewHolderWithItemsData(view: View) : ShieldViewHolder(view) {
    var containerData: CommonContainerNodeData? = null
    val itemView: View = view
}
