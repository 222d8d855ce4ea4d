/*
 * Holds the settings of a scrolling cell: its child view models, optional header, footer and
 * attach views, paddings, offsets, spacing, height bounds, grouping and scroll-behaviour flags,
 * plus properties overridden from its base cell class and the exposure and scroll-event
 * interfaces. Only the children list can be supplied at construction; everything else starts null
 * and is filled through set methods. Getters return the stored reference without copying or
 * checking, so a caller who changes the list returned by getChildren changes this cell's children.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.extra.ScrollEvent
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.ScrollCellAttachViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo

/**
 * children is a constructor property defaulting to null, so both ScrollCellInfo() and
 * ScrollCellInfo(list) are valid; the list passed in is kept as the same instance.
 */
class ScrollCellInfo(private var children: ArrayList<ViewInfo>? = null):CellInfo.BaseCellInfo(), ExposeInfo, ScrollEvent {
    /**
     * margin2 holds a MarginInfo separate from the padding and offset fields; this class does not
     * combine them.
     */
    private var margin2: MarginInfo? = null

    private var headerView: ExtraViewUnionType.ExtraViewInfo? = null
    private var footerView: ExtraViewUnionType.ExtraViewInfo? = null
    /**
     * stickyTop stays null until set, so a reader can tell an unconfigured value from an explicit
     * false.
     */
    private var stickyTop: Boolean? = null

    /**
     * Paddings cover top and bottom only, while offsets cover all four sides; each is stored
     * independently and nothing here checks signs or ranges.
     */
    private var paddingTop: Int? = null
    private var paddingBottom: Int? = null
    private var leftOffset: Int? = null
    private var rightOffset: Int? = null

    private var separatorVisible: Boolean? = null

    private var topOffset: Int? = null
    private var bottomOffset: Int? = null
    /**
     * zIndex accepts any Int, negative values included, with no clamping.
     */
    private var zIndex: Int? = null

    /**
     * pagingEnabled, spacing and bounceEnabled have no defaults here; each remains null until its
     * setter is called.
     */
    private var pagingEnabled: Boolean? = null
    private var spacing: Int? = null
    private var attachView: ScrollCellAttachViewInfo? = null

    private var bounceEnabled: Boolean? = null

    /**
     * groupId and groupName are stored separately; nothing here requires one when the other is
     * set.
     */
    private var groupId: String? = null
    private var groupName: String? = null

    /**
     * minHeight and maxHeight are not compared, so a minHeight of 300 with a maxHeight of 100 is
     * stored exactly as given.
     */
    private var minHeight: Int? = null

    private var maxHeight: Int? = null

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

    override var description: String? = null

    fun getFooterView(): ExtraViewUnionType.ExtraViewInfo? {
        return footerView
    }

    override var exposePosition: Int? = null

    override var key2: String? = null

    fun setBottomOffset(bottomOffset: Int?) {
        this.bottomOffset = bottomOffset
    }

    override var detailText: String? = null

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

    override var checked: Boolean? = null

    fun getMaxHeight(): Int? {
        return maxHeight
    }

    fun getSpacing(): Int? {
        return spacing
    }

    fun getMargin2(): MarginInfo? {
        return margin2
    }

    override var sectionId: String? = null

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

    override var viewId: String? = null

    fun getGroupId(): String? {
        return groupId
    }

    fun getZIndex(): Int? {
        return zIndex
    }

    fun getTopOffset(): Int? {
        return topOffset
    }

    fun getPaddingBottom(): Int? {
        return paddingBottom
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

    override var rowId: String? = null

    fun setMinHeight(minHeight: Int?) {
        this.minHeight = minHeight
    }

    fun getChildren(): ArrayList<ViewInfo>? {
        return children
    }

    fun setAttachView(attachView: ScrollCellAttachViewInfo?) {
        this.attachView = attachView
    }

    fun setSeparatorVisible(separatorVisible: Boolean?) {
        this.separatorVisible = separatorVisible
    }

    override var subtitleColor: String? = null

    fun setMaxHeight(maxHeight: Int?) {
        this.maxHeight = maxHeight
    }

    override var cellId: String? = null

    fun setSpacing(spacing: Int?) {
        this.spacing = spacing
    }

    /**
     * Replaces the whole list reference; passing null clears the children, and the previously held
     * list is left as it was.
     */
    fun setChildren(children: ArrayList<ViewInfo>?) {
        this.children = children
    }

    fun setMargin2(margin2: MarginInfo?) {
        this.margin2 = margin2
    }

    fun setPagingEnabled(pagingEnabled: Boolean?) {
        this.pagingEnabled = pagingEnabled
    }

    override var scrollType: Int? = null

    fun setBounceEnabled(bounceEnabled: Boolean?) {
        this.bounceEnabled = bounceEnabled
    }

    fun setRightOffset(rightOffset: Int?) {
        this.rightOffset = rightOffset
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
