package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ActionsConfigurationInfo
import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.view.BaseViewInfo
import com.dianping.shield.dynamic.model.view.ReusableViewInfoProps
import org.json.JSONObject

/**
 * Holds a cell's parsed attributes. Every property is nullable, and null means the value was never
 * set, so each reader must handle null.
 */
class NormalCellInfo : CellInfo.BaseCellInfo(), BaseViewInfo, ExposeInfo, ReusableViewInfoProps {
    private var title2: String? = null
    private var subtitle: String? = null
    private var enabled2: Boolean? = null
    private var description: String? = null
    private var level: Int? = null

    private var index: Int? = null
    private var key2: String? = null
    private var cellType: String? = null
    private var reuseId: String? = null
    private var context: JSONObject? = null
    private var viewType: Int? = null
    private var params: Map<String, String>? = null
    private var extra: Any? = null

    private var tag: String? = null
    private var header: String? = null
    private var data: String? = null
    private var scheme: String? = null
    private var footerText: String? = null

    private var offset: Int? = null

    private var width: Int? = null
    private var height: Int? = null
    private var identifier: String? = null
    private var selected: Boolean? = null

    /**
     * Unlike every other field, expanded starts as false rather than null, so getExpanded returns
     * false until setExpanded is called.
     */
    private var expanded: Boolean? = false

    private var clickActions: ActionsConfigurationInfo? = null
    private var clickable: Boolean? = null

    private var longPressActions: ActionsConfigurationInfo? = null

    /**
     * The cell tag is kept in reuseId. setCellTag and getCellTag are the only members touching
     * that field, so rename or retype both together.
     */
    override fun getCellTag(): String? {
        return reuseId
    }

    fun getExpanded(): Boolean? {
        return expanded
    }

    override fun getDescription(): String? {
        return description
    }

    fun getHeight(): Int? {
        return height
    }

    /**
     * Position is stored in level. No range check is made, so negative values and null pass
     * through unchanged.
     */
    override fun setPosition2(cellPosition: Int?) {
        this.level = cellPosition
    }

    override fun getPosition2(): Int? {
        return level
    }

    override fun setCellTag(cellTag: String?) {
        this.reuseId = cellTag
    }

    override fun getLinkUrl(): String? {
        return scheme
    }

    override fun setDescription(description: String?) {
        this.description = description
    }

    override fun setRowIndex(rowIndex: Int?) {
        this.index = rowIndex
    }

    fun setWidth(width: Int?) {
        this.width = width
    }

    /**
     * Detail text goes into the field named subtitle, not into header, which backs getSubtitle.
     */
    override fun setDetailText(subTitle: String?) {
        this.subtitle = subTitle
    }

    override fun setData(data: String?) {
        this.data = data
    }

    /**
     * Subtitle color is held in title2, which only setSubtitleColor writes.
     */
    override fun getSubtitleColor(): String? {
        return title2
    }

    fun getSelected(): Boolean? {
        return selected
    }

    /**
     * Title is stored in footerText and subtitle in header. getTitle and getSubtitle read those
     * same fields, so a set followed by a get returns the value given.
     */
    override fun setTitle(name: String?) {
        this.footerText = name
    }

    override fun setSubtitle(subTitle: String?) {
        this.header = subTitle
    }

    fun getLongPressActions(): ActionsConfigurationInfo? {
        return longPressActions
    }

    override fun setCellData(cellData: Any?) {
        this.extra = cellData
    }

    fun getIdentifier(): String? {
        return identifier
    }

    /**
     * The cell identifier lives in key2. It is kept apart from identifier, which only
     * setIdentifier and getIdentifier use.
     */
    override fun getCellIdentifier(): String? {
        return key2
    }

    fun getWidth(): Int? {
        return width
    }

    override fun getChecked(): Boolean? {
        return enabled2
    }

    override fun setContext(context: JSONObject?) {
        this.context = context
    }

    override fun getDetailText(): String? {
        return subtitle
    }

    override fun getSubtitle(): String? {
        return header
    }

    fun setHeight(height: Int?) {
        this.height = height
    }

    fun setClickActions(clickActions: ActionsConfigurationInfo?) {
        this.clickActions = clickActions
    }

    override fun getCellData(): Any? {
        return extra
    }

    override fun getTag(): String? {
        return tag
    }

    override fun setViewType(viewType: Int?) {
        this.viewType = viewType
    }

    override fun getData(): String? {
        return data
    }

    /**
     * Row span is held in offset. It stays null until setRowSpan is called.
     */
    override fun getRowSpan(): Int? {
        return offset
    }

    /**
     * The map passed in is stored as the same reference, so later changes to it by the caller show
     * through getExtras.
     */
    override fun setExtras(extras: Map<String, String>?) {
        this.params = extras
    }

    fun getClickActions(): ActionsConfigurationInfo? {
        return clickActions
    }

    fun setIdentifier(identifier: String?) {
        this.identifier = identifier
    }

    override fun setLinkUrl(linkUrl: String?) {
        this.scheme = linkUrl
    }

    override fun setChecked(checked: Boolean?) {
        this.enabled2 = checked
    }

    override fun getRowIndex(): Int? {
        return index
    }

    fun setClickable(clickable: Boolean?) {
        this.clickable = clickable
    }

    override fun setCellType(cellType: String?) {
        this.cellType = cellType
    }

    override fun getContext(): JSONObject? {
        return context
    }

    override fun getViewType(): Int? {
        return viewType
    }

    fun setExpanded(expanded: Boolean?) {
        this.expanded = expanded
    }

    fun getClickable(): Boolean? {
        return clickable
    }

    override fun setTag(tag: String?) {
        this.tag = tag
    }

    fun setLongPressActions(longPressActions: ActionsConfigurationInfo?) {
        this.longPressActions = longPressActions
    }

    override fun getExtras(): Map<String, String>? {
        return params
    }

    override fun setSubtitleColor(subtitleColor: String?) {
        this.title2 = subtitleColor
    }

    override fun getCellType(): String? {
        return cellType
    }

    override fun getTitle(): String? {
        return footerText
    }

    override fun setCellIdentifier(cellIdentifier: String?) {
        this.key2 = cellIdentifier
    }

    fun setSelected(selected: Boolean?) {
        this.selected = selected
    }

    override fun setRowSpan(rowSpan: Int?) {
        this.offset = rowSpan
    }
}
