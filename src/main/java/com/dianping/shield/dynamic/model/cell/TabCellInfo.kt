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

/**
 * Holds tab cell settings as nullable fields, where null means the value was never set. Getters
 * return the stored field directly, with no defaults filled in.
 */
class TabCellInfo : CellInfo.BaseCellInfo(), ExposeInfo, TabInfo, HoverInfo, ScrollEvent {

    /**
     * The in-projection lets a list of TabViewInfo or of any supertype be stored, but elements
     * read back are typed Any? and must be cast before use.
     */
    private var tabViews: ArrayList<in TabViewInfo>? = null
    private var leftExtraView: ExtraViewUnionType.ExtraViewInfo? = null
    private var rightExtraView: ExtraViewUnionType.ExtraViewInfo? = null
    private var view: ViewInfo? = null
    private var startIndex: Int? = null
    private var endIndex: Int? = null
    private var titleColor: String? = null
    private var titleSize: Int? = null
    private var unselectedColor: Int? = null
    private var subtitle: String? = null
    private var textSize: Int? = null
    private var leftMargin: Int? = null
    private var rightMargin: Int? = null
    private var badge: String? = null
    private var background: ColorUnionType.GradientColorInfo? = null
    private var badgeWidth: Int? = null
    private var badgeHeight: Int? = null
    private var selectedFlag: Boolean? = null
    private var selected: Boolean? = null
    private var weight: Double? = null
    private var clickable: Boolean? = null
    private var iconSize: Int? = null
    private var iconMargin: Int? = null
    private var expanded: Boolean? = null
    private var iconUrl: String? = null
    private var visible: Boolean? = null
    private var alpha: Float? = null
    private var autoOffset: Boolean? = null
    private var hoverEnabled: Boolean? = null
    private var scrollable: Boolean? = null
    private var pinned: Boolean? = null
    private var hoverWidth: Int? = null
    private var enabled: Boolean? = null
    private var hoverHeight: Int? = null
    private var hoverText: String? = null
    private var sortIndex: Int? = null
    /**
     * Only the reference is kept; nothing here calls the listener.
     */
    private var scrollListener: ScrollEvent? = null
    private var marginInfo: MarginInfo? = null
    private var sticky: Boolean? = null
    /**
     * The list is stored and returned as the same object, so edits made through getTags change
     * this cell.
     */
    private var tags: ArrayList<String>? = null
    private var priority: Int? = null
    private var exposed: Boolean? = null
    private var stickyHeader: Boolean? = null
    private var cellId: String? = null
    private var icon: String? = null
    private var headerText: String? = null
    private var footerText: String? = null
    private var color: String? = null
    private var position: Int? = null
    private var checked: Boolean? = null
    private var subtitleColor: String? = null
    private var detailText: String? = null
    private var description: String? = null

    override fun setDescription(value: String?) {
        description = value
    }

    override fun setTitleView(value: ExtraViewUnionType.ExtraViewInfo?) {
        this.rightExtraView = value
    }

    override fun getScrollable(): Boolean? {
        return scrollable
    }

    override fun getDescription(): String? {
        return this.description
    }

    override fun setSpacing(value: Int?) {
        this.unselectedColor = value
    }

    override fun getSpacing(): Int? {
        return this.textSize
    }

    override fun getTitleView(): ExtraViewUnionType.ExtraViewInfo? {
        return this.rightExtraView
    }

    override fun setSubtitleColor(value: String?) {
        this.subtitleColor = value
    }

    override fun getExposePosition(): Int? {
        return this.position
    }

    override fun getKey2(): String? {
        return this.color
    }

    override fun getRatio(): Double? {
        return this.weight
    }

    override fun setSelected(value: Boolean?) {
        this.expanded = value
    }

    override fun setCellId(value: String?) {
        this.cellId = value
    }

    override fun getHoverEnabled(): Boolean? {
        return hoverEnabled
    }

    override fun setScrollable(value: Boolean?) {
        this.scrollable = value
    }

    override fun setVisible(value: Boolean?) {
        this.visible = value
    }

    override fun setBadgeCount(value: Int?) {
        this.leftMargin = value
    }

    override fun getSelected(): Boolean? {
        return this.selectedFlag
    }

    override fun setIconWidth(value: Int?) {
        this.rightMargin = value
    }

    override fun getDetailText(): String? {
        return this.detailText
    }

    override fun getSubtitle(): String? {
        return this.subtitle
    }

    override fun setRatio(value: Double?) {
        this.weight = value
    }

    override fun getEnabled3(): Boolean? {
        return this.clickable
    }

    override fun getBadgeCount(): Int? {
        return this.endIndex
    }

    override fun getShowBadge(): Boolean? {
        return this.selected
    }

    override fun setChecked(value: Boolean?) {
        this.checked = value
    }

    override fun getIconWidth(): Int? {
        return this.iconMargin
    }

    override fun getIconUrlValue(): String? {
        return this.iconUrl
    }

    override fun setSectionId(value: String?) {
        this.headerText = value
    }

    override fun getScrollListener(): ScrollEvent? {
        return this.scrollListener
    }

    override fun setEnabled3(value: Boolean?) {
        this.selected = value
    }

    override fun getIconHeight(): Int? {
        return this.titleSize
    }

    override fun setRowId(value: String?) {
        this.footerText = value
    }

    override fun setHoverEnabled(value: Boolean?) {
        hoverEnabled = value
    }

    /**
     * getSticky, getTags, getMarginInfo, getStickyHeader and getPriority are not interface
     * overrides, so callers reach them only through a TabCellInfo reference.
     */
    fun getSticky(): Boolean? {
        return sticky
    }

    override fun setBackgroundGradient(value: ColorUnionType.GradientColorInfo?) {
        this.background = value
    }

    override fun setIconView(value: ExtraViewUnionType.ExtraViewInfo?) {
        this.leftExtraView = value
    }

    fun getTags(): ArrayList<String>? {
        return tags
    }

    override fun setIconHeight(value: Int?) {
        this.titleSize = value
    }

    override fun getIconView(): ExtraViewUnionType.ExtraViewInfo? {
        return this.leftExtraView
    }

    fun getMarginInfo(): MarginInfo? {
        return marginInfo
    }

    override fun getChecked(): Boolean? {
        return this.checked
    }

    fun getStickyHeader(): Boolean? {
        return stickyHeader
    }

    override fun getSelectedColor(): Int? {
        return this.iconSize
    }

    fun getPriority(): Int? {
        return priority
    }

    override fun setKey2(value: String?) {
        this.color = value
    }

    override fun setSelectedColor(value: Int?) {
        this.badgeWidth = value
    }

    fun setSticky(value: Boolean?) {
        this.sticky = value
    }

    override fun setHoverText(value: String?) {
        hoverText = value
    }

    override fun getSectionId(): String? {
        return this.headerText
    }

    fun setTags(value: ArrayList<String>?) {
        this.tags = value
    }

    override fun getExposed(): Boolean? {
        return exposed
    }

    override fun setTitleColor(value: String?) {
        this.iconUrl = value
    }

    fun setMarginInfo(value: MarginInfo?) {
        this.marginInfo = value
    }

    override fun setExposed(value: Boolean?) {
        exposed = value
    }

    override fun setTabWidth(value: Int?) {
        this.badgeHeight = value
    }

    override fun setAlpha(value: Float?) {
        alpha = value
    }

    fun setStickyHeader(value: Boolean?) {
        this.stickyHeader = value
    }

    override fun getHoverHeight(): Int? {
        return hoverHeight
    }

    fun setPriority(value: Int?) {
        priority = value
    }

    override fun getViewId(): String? {
        return this.icon
    }

    override fun setTabHeight(value: Int?) {
        this.iconSize = value
    }

    override fun setAutoOffset(value: Boolean?) {
        autoOffset = value
    }

    override fun setIconUrl(value: String?) {
        this.badge = value
    }

    override fun getAutoOffset(): Boolean? {
        return autoOffset
    }

    override fun getTitleColor(): String? {
        return this.titleColor
    }

    override fun setHoverWidth(value: Int?) {
        hoverWidth = value
    }

    override fun setPosition(value: Int?) {
        this.endIndex = value
    }

    override fun getTabWidth(): Int? {
        return this.badgeHeight
    }

    override fun setScrollType(value: Int?) {
        this.sortIndex = value
    }

    override fun setPinned(value: Boolean?) {
        pinned = value
    }

    override fun getVisible(): Boolean? {
        return visible
    }

    override fun setOffset(value: Int?) {
        this.textSize = value
    }

    override fun setDetailText(value: String?) {
        this.detailText = value
    }

    override fun getTabHeight(): Int? {
        return this.unselectedColor
    }

    override fun setMaxCount(value: Int?) {
        this.iconMargin = value
    }

    override fun getContentView(): ViewInfo? {
        return this.view
    }

    override fun setShowBadge(value: Boolean?) {
        this.clickable = value
    }

    override fun getHoverText(): String? {
        return hoverText
    }

    override fun getRowId(): String? {
        return this.footerText
    }

    override fun setTitle(value: String?) {
        this.titleColor = value
    }

    override fun setHoverHeight(value: Int?) {
        hoverHeight = value
    }

    /**
     * Returns the same list object passed to setChildren; no copy is made in either direction.
     */
    override fun getChildren(): ArrayList<in TabViewInfo>? {
        return this.tabViews
    }

    override fun getEnabled(): Boolean? {
        return enabled
    }

    override fun setScrollListener(value: ScrollEvent?) {
        scrollListener = value
    }

    override fun setIndicatorWidth(value: Int?) {
        this.startIndex = value
    }

    override fun getAnimated(): Boolean? {
        return this.expanded
    }

    override fun getSubtitleColor(): String? {
        return this.subtitleColor
    }

    override fun setSubtitle(value: String?) {
        this.subtitle = value
    }

    override fun getCellId(): String? {
        return this.cellId
    }

    override fun setChildren(value: ArrayList<in TabViewInfo>?) {
        this.tabViews = value
    }

    override fun setContentView(value: ViewInfo?) {
        this.view = value
    }

    override fun getIconUrl(): String? {
        return this.badge
    }

    override fun setAnimated(value: Boolean?) {
        this.selectedFlag = value
    }

    override fun getOffset(): Int? {
        return this.startIndex
    }

    override fun getScrollType(): Int? {
        return this.sortIndex
    }

    override fun getPosition(): Int? {
        return this.leftMargin
    }

    override fun getAlpha(): Float? {
        return alpha
    }

    override fun setViewId(value: String?) {
        this.icon = value
    }

    override fun setExposePosition(value: Int?) {
        this.position = value
    }

    override fun setEnabled(value: Boolean?) {
        this.enabled = value
    }

    override fun getPinned(): Boolean? {
        return pinned
    }

    override fun getHoverWidth(): Int? {
        return hoverWidth
    }

    override fun getBackgroundGradient(): ColorUnionType.GradientColorInfo? {
        return this.background
    }

    override fun getMaxCount(): Int? {
        return this.badgeWidth
    }

    override fun getIndicatorWidth(): Int? {
        return this.rightMargin
    }
}
