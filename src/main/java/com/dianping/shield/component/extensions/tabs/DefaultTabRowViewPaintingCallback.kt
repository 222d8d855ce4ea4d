/*
 * Binds a TabShieldRow onto a TabView. b creates a hidden TabView holder; a, given
 * CommonContainerNodeData whose g() is a TabShieldRow, pushes the row's spacing, padding, height,
 * slide bar and listeners into the view, then restores the selected tab. The click listener it
 * installs builds a NodePath for each click and forwards it to the row's tabClickCallback and to
 * the matching tab item's callback. It then writes the clicked index into selectedIndex on row.t()
 * cast to TabRowItem, which the next bind reads when restoring the selection.
 */
package com.dianping.shield.component.extensions.tabs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dianping.picassomodule.widget.tab.OnTabClickListener
import com.dianping.picassomodule.widget.tab.TabSelectReason
import com.dianping.picassomodule.widget.tab.TabView
import com.dianping.shield.component.extensions.common.CommonContainerNodeData
import com.dianping.shield.entity.IndexPath
import com.dianping.shield.node.adapter.ShieldViewHolder
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback

class DefaultTabRowViewPaintingCallback : ViewPaintingCallback<ShieldViewHolder> {

    override fun b(context: Context, parent: ViewGroup?, viewType: String?): ShieldViewHolder {
        // The TabView starts GONE, and nothing in this class changes its visibility.
        return ShieldViewHolder(TabView(context).apply { visibility = View.GONE })
    }

    override fun a(viewHolder: ShieldViewHolder, data: Any?, path: NodePath?) {
        // Any other data, including null, leaves the holder untouched; a holder view that is not a
        // TabView, or a g() that is not a TabShieldRow, also binds nothing.
        if (data !is CommonContainerNodeData) {
            return
        }
        (viewHolder.b as? TabView)?.let { view ->
            (data.g() as? TabShieldRow)?.let { row ->
                view.u(row.titleSpacing, row.itemSpacing)
                view.t(row.topPadding, row.startPadding, row.endPadding, row.bottomPadding)
                view.setTabHeight(row.tabHeight)
                view.setOnLayoutListener(row.layoutListener)
                view.setSlideBarWrapTitle(row.slideBarStyle?.f ?: false)
                view.setRatioForSlideBarWidth(row.slideBarStyle?.i ?: -1.0)
                // A custom slideBarItem is built and bound through its own painting callback with
                // this bind's path, and its view becomes the slide bar. B receives the style
                // values only when slideBarItem is null, falling back to -1 and false when
                // slideBarStyle is null.
                row.slideBarItem?.let {
                    val holder = it.paintingCallback.b(view.context, view, it.type)
                    it.paintingCallback.a(holder, it.data, path)
                    view.setSlideBarView(holder.b)
                } ?: view.B(
                        row.slideBarStyle?.a,
                        row.slideBarStyle?.b ?: -1,
                        row.slideBarStyle?.c ?: -1,
                        row.slideBarStyle?.d,
                        row.slideBarStyle?.e ?: false)

                view.setOnTabClickListener(object : OnTabClickListener {
                    override fun a(index: Int, view: View, reason: TabSelectReason) {
                        val path = NodePath()
                        val path2 = IndexPath()
                        // With row.s() null, the first two parts are -1, so a click on tab 2 gives
                        // the path (-1, -1, 2).
                        path2.a = row.s()?.c ?: -1
                        path2.b = row.s()?.d ?: -1
                        path2.c = index
                        path.g = path2
                        row.tabClickCallback?.b(view, row.tabClickData, path, reason)
                        // Bounds check on the index: with three entries in z, index 3 skips the
                        // per-tab callback, though tabClickCallback above has already run.
                        row.z.takeIf { it.size > index }?.let {
                            it[index].clickCallback?.let { callback ->
                                (callback as? TabViewClickCallbackWithData)?.b(view, it[index].data, path, reason)
                            }
                        }
                        (row.t() as TabRowItem).selectedIndex = index
                    }
                })
                view.setTabShieldRow(row)
                var selectedIndex = (row.t() as TabRowItem).selectedIndex
                var defaultSelectedIndex = (row.t() as TabRowItem).defaultSelectedIndex
                // Nothing selected yet: fall back to the default tab
                if (selectedIndex == -1) {
                    selectedIndex = defaultSelectedIndex
                }
                // Example: selectedIndex -1 with defaultSelectedIndex 2 selects tab 2 with reason
                // UPDATE_PROPS; if both are -1, no tab is selected here.
                if (selectedIndex >= 0) {
                    view.w(selectedIndex, 0, TabSelectReason.UPDATE_PROPS)
                }
            }
        }
    }
}
