/*
 * Holds the data for one tab cell as a mutable model. Every property is nullable and starts as
 * null, and no method checks a value or ties one value to another. Most members are overridden
 * properties that satisfy CellInfo.BaseCellInfo and the interfaces listed on the class, among them
 * ExposeInfo and HoverInfo. Five more values sit in private fields that are reached only through
 * explicit get/set function pairs. Callers fill the object field by field and read it back later.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.HoverInfo
import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.extra.ScrollEvent
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.TabInfo
import com.dianping.shield.dynamic.model.view.TabViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo

import java.util.ArrayList

class TabCellInfo : CellInfo.BaseCellInfo(), ExposeInfo, TabInfo, HoverInfo, ScrollEvent {

    /**
     * These five fields are not interface members, so code outside the class can reach them only
     * through the get/set functions below.
     */
    private var marginInfo: MarginInfo? = null
    private var sticky: Boolean? = null
    private var tags: ArrayList<String>? = null
    private var priority: Int? = null
    private var stickyHeader: Boolean? = null

    override var scrollable: Boolean? = null

    override var description: String? = null

    override var spacing: Int? = null

    override var titleView: ExtraViewUnionType.ExtraViewInfo? = null

    override var exposePosition: Int? = null

    override var key2: String? = null

    override var ratio: Double? = null

    override var hoverEnabled: Boolean? = null

    override var selected: Boolean? = null

    override var detailText: String? = null

    override var subtitle: String? = null

    override var enabled3: Boolean? = null

    override var badgeCount: Int? = null

    override var showBadge: Boolean? = null

    override var iconWidth: Int? = null

    /**
     * Reads the overriding iconUrl property declared further down, so it returns the same value as
     * iconUrl, or null until that is assigned.
     */
    fun getIconUrlValue(): String? {
        return this.iconUrl
    }

    /**
     * The class is itself a ScrollEvent, yet this listener is stored separately and is never set
     * to this object here.
     */
    override var scrollListener: ScrollEvent? = null

    override var iconHeight: Int? = null

    fun getSticky(): Boolean? {
        return sticky
    }

    fun getTags(): ArrayList<String>? {
        return tags
    }

    override var iconView: ExtraViewUnionType.ExtraViewInfo? = null

    fun getMarginInfo(): MarginInfo? {
        return marginInfo
    }

    override var checked: Boolean? = null

    fun getStickyHeader(): Boolean? {
        return stickyHeader
    }

    override var selectedColor: Int? = null

    fun getPriority(): Int? {
        return priority
    }

    fun setSticky(value: Boolean?) {
        this.sticky = value
    }

    override var sectionId: String? = null

    fun setTags(value: ArrayList<String>?) {
        this.tags = value
    }

    override var exposed: Boolean? = null

    fun setMarginInfo(value: MarginInfo?) {
        this.marginInfo = value
    }

    fun setStickyHeader(value: Boolean?) {
        this.stickyHeader = value
    }

    override var hoverHeight: Int? = null

    fun setPriority(value: Int?) {
        priority = value
    }

    override var viewId: String? = null

    override var autoOffset: Boolean? = null

    override var titleColor: String? = null

    override var tabWidth: Int? = null

    override var visible: Boolean? = null

    override var tabHeight: Int? = null

    override var contentView: ViewInfo? = null

    override var hoverText: String? = null

    override var rowId: String? = null

    override var title: String? = null

    /**
     * The "in" projection lets TabViewInfo elements be added, but items read back come out typed
     * only as Any?.
     */
    override var children: ArrayList<in TabViewInfo>? = null

    override var enabled: Boolean? = null

    override var animated: Boolean? = null

    override var subtitleColor: String? = null

    override var cellId: String? = null

    override var iconUrl: String? = null

    override var offset: Int? = null

    override var scrollType: Int? = null

    override var position: Int? = null

    override var alpha: Float? = null

    override var pinned: Boolean? = null

    override var hoverWidth: Int? = null

    /**
     * The toGradientDrawable extension turns this into a drawable. For example, a null orientation
     * falls back to LEFT_RIGHT, and an empty or unparsable end color gives a transparent
     * GradientDrawable.
     */
    override var backgroundGradient: ColorUnionType.GradientColorInfo? = null

    override var maxCount: Int? = null

    override var indicatorWidth: Int? = null

}
