package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.extra.ScrollEvent
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.ScrollCellAttachViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo

/**
 * Holds a scroll cell's parsed settings. Children may come from the constructor or from
 * setChildren. Every property is nullable, and null means not supplied.
 */
class ScrollCellInfo(private var children: ArrayList<ViewInfo>? = null):CellInfo.BaseCellInfo(), ExposeInfo, ScrollEvent {
    private var margin2: MarginInfo? = null

    private var headerView: ExtraViewUnionType.ExtraViewInfo? = null
    private var footerView: ExtraViewUnionType.ExtraViewInfo? = null
    private var stickyTop: Boolean? = null

    private var paddingTop: Int? = null
    private var paddingBottom: Int? = null
    private var leftOffset: Int? = null
    private var rightOffset: Int? = null

    private var separatorVisible: Boolean? = null

    private var topOffset: Int? = null
    private var bottomOffset: Int? = null
    private var zIndex: Int? = null

    private var pagingEnabled: Boolean? = null
    private var spacing: Int? = null
    private var attachView: ScrollCellAttachViewInfo? = null

    private var bounceEnabled: Boolean? = null

    private var groupId: String? = null
    private var groupName: String? = null

    /**
     * Description is stored in key3, not in the description field. That field backs setDetailText
     * and getDetailText instead, so the two values never overwrite each other.
     */
    override fun setDescription(description: String?) {
        this.key3 = description
    }

    private var minHeight: Int? = null

    private var maxHeight: Int? = null


    private var index: Int? = null
    private var cellType: String? = null
    private var reuseId: String? = null
    
    /**
     * The cell id is kept in cellType and read back by getCellId.
     */
    override fun setCellId(cellId: String?) {
        this.cellType = cellId
    }

    private var tag: String? = null
    private var scheme: String? = null
    private var subtitle: String? = null
    private var level: Int? = null
    private var enabled3: Boolean? = null
    private var title3: String? = null
    private var description: String? = null
    private var key3: String? = null

    fun setFooterView(footerView: ExtraViewUnionType.ExtraViewInfo?) {
        this.footerView = footerView
    }

    fun setStickyTop(stickyTop: Boolean?) {
        this.stickyTop = stickyTop
    }

    fun setPaddingTop(paddingTop: Int?) {
        this.paddingTop = paddingTop
    }

    fun setLeftOffset(leftOffset: Int?) {
        this.leftOffset = leftOffset
    }

    override fun getDescription(): String? {
        return key3
    }

    fun getFooterView(): ExtraViewUnionType.ExtraViewInfo? {
        return footerView
    }

    override fun setSubtitleColor(subtitleColor: String?) {
        this.title3 = subtitleColor
    }

    override fun getPosition2(): Int? {
        return level
    }

    /**
     * Key2 is stored in the field named subtitle. setKey2 is its only writer.
     */
    override fun getKey2(): String? {
        return subtitle
    }

    fun setBottomOffset(bottomOffset: Int?) {
        this.bottomOffset = bottomOffset
    }

    override fun getDetailText(): String? {
        return description
    }

    override fun setChecked(checked: Boolean?) {
        this.enabled3 = checked
    }

    /**
     * The section id is kept in tag and the row id in scheme. Each pair of accessors shares only
     * its own field.
     */
    override fun setSectionId(sectionId: String?) {
        this.tag = sectionId
    }

    override fun setRowId(rowId: String?) {
        this.scheme = rowId
    }

    /**
     * Min and max height are stored independently and never compared, so minHeight may exceed
     * maxHeight.
     */
    fun getMinHeight(): Int? {
        return minHeight
    }

    fun setHeaderView(headerView: ExtraViewUnionType.ExtraViewInfo?) {
        this.headerView = headerView
    }

    fun getAttachView(): ScrollCellAttachViewInfo? {
        return attachView
    }

    fun getHeaderView(): ExtraViewUnionType.ExtraViewInfo? {
        return headerView
    }

    fun getSeparatorVisible(): Boolean? {
        return separatorVisible
    }

    /**
     * Checked state lives in enabled3, written only by setChecked.
     */
    override fun getChecked(): Boolean? {
        return enabled3
    }

    fun getMaxHeight(): Int? {
        return maxHeight
    }

    fun getSpacing(): Int? {
        return spacing
    }

    override fun setKey2(key2: String?) {
        this.subtitle = key2
    }

    fun getMargin2(): MarginInfo? {
        return margin2
    }

    override fun getSectionId(): String? {
        return tag
    }

    fun getPagingEnabled(): Boolean? {
        return pagingEnabled
    }

    fun getBounceEnabled(): Boolean? {
        return bounceEnabled
    }

    fun getRightOffset(): Int? {
        return rightOffset
    }

    fun getGroupName(): String? {
        return groupName
    }

    /**
     * The view id is held in reuseId, written only by setViewId.
     */
    override fun getViewId(): String? {
        return reuseId
    }

    fun getGroupId(): String? {
        return groupId
    }

    fun getZIndex(): Int? {
        return zIndex
    }

    fun getTopOffset(): Int? {
        return topOffset
    }

    /**
     * Scroll type is stored in index. Any Int or null is accepted without a range check.
     */
    override fun setScrollType(scrollType: Int?) {
        this.index = scrollType
    }

    fun getPaddingBottom(): Int? {
        return paddingBottom
    }

    override fun setDetailText(detailText: String?) {
        this.description = detailText
    }

    fun getStickyTop(): Boolean? {
        return stickyTop
    }

    fun getPaddingTop(): Int? {
        return paddingTop
    }

    fun getLeftOffset(): Int? {
        return leftOffset
    }

    override fun getRowId(): String? {
        return scheme
    }

    fun setMinHeight(minHeight: Int?) {
        this.minHeight = minHeight
    }

    /**
     * Returns the stored list object itself, not a copy, so changes made through it alter this
     * cell's children.
     */
    fun getChildren(): ArrayList<ViewInfo>? {
        return children
    }

    fun setAttachView(attachView: ScrollCellAttachViewInfo?) {
        this.attachView = attachView
    }

    fun setSeparatorVisible(separatorVisible: Boolean?) {
        this.separatorVisible = separatorVisible
    }

    /**
     * Subtitle color is held in title3, which only setSubtitleColor writes.
     */
    override fun getSubtitleColor(): String? {
        return title3
    }

    fun setMaxHeight(maxHeight: Int?) {
        this.maxHeight = maxHeight
    }

    override fun getCellId(): String? {
        return cellType
    }

    fun setSpacing(spacing: Int?) {
        this.spacing = spacing
    }

    fun setChildren(children: ArrayList<ViewInfo>?) {
        this.children = children
    }

    fun setMargin2(margin2: MarginInfo?) {
        this.margin2 = margin2
    }

    fun setPagingEnabled(pagingEnabled: Boolean?) {
        this.pagingEnabled = pagingEnabled
    }

    override fun getScrollType(): Int? {
        return index
    }

    fun setBounceEnabled(bounceEnabled: Boolean?) {
        this.bounceEnabled = bounceEnabled
    }

    override fun setViewId(viewId: String?) {
        this.reuseId = viewId
    }

    fun setRightOffset(rightOffset: Int?) {
        this.rightOffset = rightOffset
    }

    override fun setPosition2(position: Int?) {
        this.level = position
    }

    fun setGroupName(groupName: String?) {
        this.groupName = groupName
    }

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    fun setZIndex(zIndex: Int?) {
        this.zIndex = zIndex
    }

    fun setTopOffset(topOffset: Int?) {
        this.topOffset = topOffset
    }

    fun getBottomOffset(): Int? {
        return bottomOffset
    }

    fun setPaddingBottom(paddingBottom: Int?) {
        this.paddingBottom = paddingBottom
    }

}
