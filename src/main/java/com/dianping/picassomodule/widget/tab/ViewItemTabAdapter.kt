/*
 * Adapts ViewItems as tab entries, taking the count, items and views from a ContainerDataSource
 * and keeping track of which tab is selected. selectTab acts only when the data source's row is a
 * TabRowItem. It marks the new item selected, then deselects the previous one. Each change goes
 * through the row's selection listener if it has one, otherwise through the cached view holder,
 * which is rebound. The selected index and item are stored both here and on the row, so selecting
 * the current tab again returns early.
 */
package com.dianping.picassomodule.widget.tab

import android.content.Context
import android.view.View

import com.dianping.shield.component.extensions.common.ContainerDataSource
import com.dianping.shield.component.extensions.tabs.TabRowItem
import com.dianping.shield.node.useritem.ViewItem

class ViewItemTabAdapter(data: List<ViewItem>?,
        val context: Context) : BaseTabAdapter<ViewItem>(data) {

    /**
     * Until this is set, getCount returns 0, so selectTab ignores every index, and getItem and
     * getView return fresh empty placeholders.
     */
    var dataSource: ContainerDataSource? = null

    /**
     * -1 together with a null selectedItem means no tab has been selected yet.
     */
    var selectedIndex: Int = -1

    var selectedItem: ViewItem? = null

    override fun selectTab(index: Int, reason: TabSelectReason) {
        val count = this.count
        if (index < 0 || count <= index) return
        if (dataSource?.shieldRow?.rowItem is TabRowItem) {

            val item = getItem(index)

            // Both the index and the item must match to skip, so a different item at the same
            // index, for example after the data changed, is still selected and redrawn.
            if (selectedIndex == index && selectedItem == item) return

            val row = dataSource?.shieldRow?.rowItem as TabRowItem
            val itemSelectedListener = row.itemSelectedListener
            if (itemSelectedListener != null) {
                itemSelectedListener.onUpdateTabItemSelected(item.data, true)
            } else {
                // With no listener, the selection shows by flagging the holder and rebinding it so
                // the painting callback can redraw. If no holder is cached, nothing is redrawn,
                // but the selection state below is still updated.
                val holder = dataSource?.viewHolderMap?.get(item)
                if (holder != null) {
                    holder.itemView.isSelected = true
                    item.paintingCallback.bindViewHolder(holder, item.data,
                            item.buildNodePath(dataSource?.shieldRow))
                }
            }
            //selectedItem 变化时更新之前选中的Item
            if (selectedItem != item) {
                val previousSelectedItem = selectedItem
                if (previousSelectedItem != null) {
                    val previousItemSelectedListener = row.itemSelectedListener
                    if (previousItemSelectedListener != null) {
                        previousItemSelectedListener.onUpdateTabItemSelected(previousSelectedItem.data, false)
                    } else {
                        val holder = dataSource?.viewHolderMap?.get(previousSelectedItem)
                        if (holder != null) {
                            holder.itemView.isSelected = false
                            previousSelectedItem.paintingCallback.bindViewHolder(holder, previousSelectedItem.data,
                                    previousSelectedItem.buildNodePath(
                                            dataSource?.shieldRow))
                        }
                    }
                }
            }

            // The row's index is set only after the old item has been deselected, so the row and
            // this adapter always agree on the current tab.
            row.selectedIndex = index
            selectedIndex = index
            selectedItem = item
        }
    }

    override fun getView(index: Int): View {
        return dataSource?.getItemView(index) ?: View(context)
    }

    override fun getCount(): Int {
        return dataSource?.itemCount ?: 0
    }

    override fun getItem(position: Int): ViewItem {
        return dataSource?.getViewItem(position) ?: ViewItem()
    }

}
