/*
 * Holds the settings of one ordinary cell as nullable values: some are private fields reached only
 * through explicit get and set methods, the rest are properties overridden from the supertypes
 * with plain storage. No method reads one value to compute another, so setters can be called in
 * any order and each getter returns exactly what was last set, or the field's initial value if
 * nothing was.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ActionsConfigurationInfo
import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.view.BaseViewInfo
import com.dianping.shield.dynamic.model.view.ReusableViewInfoProps
import org.json.JSONObject

class NormalCellInfo : CellInfo.BaseCellInfo(), BaseViewInfo, ExposeInfo, ReusableViewInfoProps {

    /**
     * Null in width, height, identifier and selected means the value was not given; no default is
     * substituted here.
     */
    private var width: Int? = null
    private var height: Int? = null
    private var identifier: String? = null
    private var selected: Boolean? = null

    /**
     * Unlike the other fields, expanded starts as false rather than null, so getExpanded returns
     * false for a cell whose state was never set, while setExpanded(null) can still make it null.
     */
    private var expanded: Boolean? = false

    /**
     * Click and long-press actions are kept as separate configurations, and clickable is its own
     * flag; nothing here ties that flag to whether clickActions is set.
     */
    private var clickActions: ActionsConfigurationInfo? = null
    private var clickable: Boolean? = null

    private var longPressActions: ActionsConfigurationInfo? = null

    override var cellTag: String? = null

    fun getExpanded(): Boolean? {
        return expanded
    }

    override var description: String? = null

    fun getHeight(): Int? {
        return height
    }

    override var exposePosition: Int? = null

    override var linkUrl: String? = null

    fun setWidth(width: Int?) {
        this.width = width
    }

    override var subtitleColor: String? = null

    fun getSelected(): Boolean? {
        return selected
    }

    fun getLongPressActions(): ActionsConfigurationInfo? {
        return longPressActions
    }

    fun getIdentifier(): String? {
        return identifier
    }

    override var cellIdentifier: String? = null

    fun getWidth(): Int? {
        return width
    }

    override var checked: Boolean? = null

    override var detailText: String? = null

    override var subtitle: String? = null

    fun setHeight(height: Int?) {
        this.height = height
    }

    fun setClickActions(clickActions: ActionsConfigurationInfo?) {
        this.clickActions = clickActions
    }

    /**
     * cellData is typed Any?, so whatever object the caller stores is handed back unchanged and
     * must be cast by whoever reads it.
     */
    override var cellData: Any? = null

    override var tag: String? = null

    override var data: String? = null

    override var rowSpan: Int? = null

    fun getClickActions(): ActionsConfigurationInfo? {
        return clickActions
    }

    fun setIdentifier(identifier: String?) {
        this.identifier = identifier
    }

    override var rowIndex: Int? = null

    fun setClickable(clickable: Boolean?) {
        this.clickable = clickable
    }

    override var context: JSONObject? = null

    override var viewType: Int? = null

    fun setExpanded(expanded: Boolean?) {
        this.expanded = expanded
    }

    fun getClickable(): Boolean? {
        return clickable
    }

    fun setLongPressActions(longPressActions: ActionsConfigurationInfo?) {
        this.longPressActions = longPressActions
    }

    override var extras: Map<String, String>? = null

    override var cellType: String? = null

    override var title: String? = null

    fun setSelected(selected: Boolean?) {
        this.selected = selected
    }

    private var columnSpan: Int? = null

    /**
     * The column span is stored; nothing in this class reads it.
     */
    override fun setColumnSpan(columnSpan: Int?) {
        this.columnSpan = columnSpan
    }
}
