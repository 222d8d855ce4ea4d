/*
 * Holds the caller-set configuration of a tab row. TabRowNodeProcessor copies it into a
 * TabShieldRow, and DefaultTabRowViewPaintingCallback writes the clicked tab back into
 * selectedIndex. Initializing the class registers a TabRowExtension for it in ExtensionsRegistry.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.picassomodule.widget.tab.OnLayoutListener
import com.dianping.picassomodule.widget.tab.OnUpdateTabItemSelectedListener
import com.dianping.picassomodule.widget.tab.SlideBarStyle
import com.dianping.picassomodule.widget.tab.TabTitleInfo
import com.dianping.shield.component.extensions.common.BaseScrollableRowItem
import com.dianping.shield.component.utils.ComponentScrollEventHelper
import com.dianping.shield.extensions.ExtensionsRegistry
import com.dianping.shield.node.useritem.ViewItem
import kotlin.jvm.JvmField

open class TabRowItem : BaseScrollableRowItem() {

    @JvmField
    var tabSpacing = 0

    @JvmField
    var slideBarHeight = 0

    @JvmField
    var tabPadding = 0

    @JvmField
    var slideBarStyle: SlideBarStyle? = null

    @JvmField
    var slideBarItem: ViewItem? = null

    @JvmField
    var titleSpacing = 0

    @JvmField
    var titleInfo: TabTitleInfo? = null

    @JvmField
    var itemSpacing = 0

    @JvmField
    var tabClickCallback: TabViewClickCallbackWithData? = null

    @JvmField
    var tabClickData: Any? = null

    @JvmField
    var layoutListener: OnLayoutListener? = null

    @JvmField
    var itemSelectedListener: OnUpdateTabItemSelectedListener? = null

    @JvmField
    var leftScrollEventProvider: ComponentScrollEventHelper.IEventDispatcherProvider? = null

    @JvmField
    var rightScrollEventProvider: ComponentScrollEventHelper.IEventDispatcherProvider? = null

    @JvmField
    var tabWidths: List<Int>? = null

    @JvmField
    var tabMargin = 0

    /**
     * TabRowNodeProcessor adds this to slideBarHeight, tabSpacing, topPadding and bottomPadding to
     * get the row's total height.
     */
    @JvmField
    var tabHeight = 45

    @JvmField
    var defaultSelectedIndex: Int = -1

    @JvmField
    var scrollToIndex: Int = -1

    /**
     * Starts at -1, meaning nothing chosen, in which case the painting callback falls back to
     * defaultSelectedIndex; tab clicks overwrite it.
     */
    @JvmField
    var selectedIndex: Int = -1

    /**
     * Only the listed fields go back to their defaults. selectedIndex, defaultSelectedIndex,
     * scrollToIndex, tabPadding, tabWidths, tabClickCallback and both scroll event providers keep
     * their values across e().
     */
    override fun e() {
        super.e()
        this.titleSpacing = 0
        this.itemSpacing = 0
        this.tabMargin = 0
        this.tabSpacing = 0
        this.slideBarHeight = 0
        this.tabHeight = 45
        this.slideBarStyle = null
        this.slideBarItem = null
        this.titleInfo = null
        this.layoutListener = null
        this.itemSelectedListener = null
        this.tabClickData = null
    }

    companion object {
        /**
         * Runs once, when TabRowItem is first initialized, so the extension is registered before
         * any TabRowItem instance exists.
         */
        init {
            ExtensionsRegistry.d.p(TabRowItem::class.java, TabRowExtension())
        }
    }
}
