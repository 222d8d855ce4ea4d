/*
 * Holds the per-row tab state that TabRowNodeProcessor produces and
 * DefaultTabRowViewPaintingCallback reads when binding a TabView. Several fields carry values
 * taken from differently named TabRowItem fields.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.picassomodule.widget.tab.OnLayoutListener
import com.dianping.picassomodule.widget.tab.OnUpdateTabItemSelectedListener
import com.dianping.picassomodule.widget.tab.SlideBarStyle
import com.dianping.picassomodule.widget.tab.TabTitleInfo
import com.dianping.shield.component.extensions.common.BaseScrollableRow
import com.dianping.shield.node.useritem.ViewItem
import kotlin.jvm.JvmField

class TabShieldRow : BaseScrollableRow() {

    /**
     * Set from the item's slideBarHeight; the painting callback does not read it.
     */
    @JvmField
    var tabSpacing: Int = 0

    @JvmField
    var titleInfo: TabTitleInfo? = null

    @JvmField
    var tabClickCallback: TabViewClickCallbackWithData? = null

    @JvmField
    var tabClickData: Any? = null

    @JvmField
    var slideBarStyle: SlideBarStyle? = null

    @JvmField
    var leftPadding: Int = 0

    @JvmField
    var slideBarItem: ViewItem? = null

    @JvmField
    var titleSpacing: Int = 0

    @JvmField
    var layoutListener: OnLayoutListener? = null

    @JvmField
    var itemSpacing: Int = 0

    @JvmField
    var itemSelectedListener: OnUpdateTabItemSelectedListener? = null

    @JvmField
    var tabWidths: List<Int>? = null

    @JvmField
    var tabMargin = 0

    @JvmField
    var tabHeight = 45

    @JvmField
    var defaultSelectedIndex = -1

    /**
     * Copied from the item. The painting callback reads selectedIndex from row.t() cast to
     * TabRowItem instead, so clicks leave this field unchanged.
     */
    @JvmField
    var selectedIndex = -1

    /**
     * Holds tab height plus slide bar height, spacing and vertical padding, unlike tabHeight,
     * which is the tab height alone.
     */
    @JvmField
    var totalHeight = 45

    /**
     * Resets sizes and listeners. titleInfo, tabClickCallback, tabClickData, tabWidths and both
     * selection indexes keep their values.
     */
    override fun a() {
        super.a()
        this.leftPadding = 0
        this.titleSpacing = 0
        this.itemSpacing = 0
        this.tabMargin = 0
        this.tabSpacing = 0
        this.tabHeight = 45
        this.totalHeight = 45
        this.slideBarStyle = null
        this.slideBarItem = null
        this.layoutListener = null
        this.itemSelectedListener = null
    }
}
