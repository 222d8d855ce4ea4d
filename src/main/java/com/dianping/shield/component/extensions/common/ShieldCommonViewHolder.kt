/*
 * A view holder that keeps a mutable map from each ViewItem to its own ShieldViewHolder.
 */
package com.dianping.shield.component.extensions.common

import android.view.View
import com.dianping.shield.node.adapter.ShieldViewHolder
import com.dianping.shield.node.useritem.ViewItem

class ShieldCommonViewHolder(itemView: View) : ShieldViewHolder(itemView) {

    var viewHolderMap: HashMap<ViewItem, ShieldViewHolder> = HashMap()
}
