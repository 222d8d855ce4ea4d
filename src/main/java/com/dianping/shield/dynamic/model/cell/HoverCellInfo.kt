/*
 * Models a cell that can hover or pin by joining the base cell fields with the BaseViewInfo,
 * ExposeInfo and HoverInfo contracts. Every overridden property is nullable and starts at null, so
 * callers can tell an unset value from false or zero. Column span is the only value written
 * through a setter method, which stores it in a private field.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.HoverInfo
import com.dianping.shield.dynamic.model.extra.ScrollEvent
import com.dianping.shield.dynamic.model.view.BaseViewInfo
import org.json.JSONObject

class HoverCellInfo : CellInfo.BaseCellInfo(),
        BaseViewInfo,
        ExposeInfo,
        HoverInfo {
    override var description: String? = null

    override var scrollable: Boolean? = null

    override var hoverEnabled: Boolean? = null

    override var visible: Boolean? = null

    override var detailText: String? = null

    override var checked: Boolean? = null

    override var scrollListener: ScrollEvent? = null

    /**
     * A separate flag from hoverEnabled; nothing here keeps the two in step.
     */
    var hoverEnabled2: Boolean? = null

    override var exposed: Boolean? = null

    override var alpha: Float? = null

    override var hoverHeight: Int? = null

    override var subtitle: String? = null

    override var extras: Map<String, String>? = null

    override var autoOffset: Boolean? = null

    override var context: JSONObject? = null

    override var data: String? = null

    override var viewType: Int? = null

    override var hoverWidth: Int? = null

    override var title: String? = null

    override var pinned: Boolean? = null

    override var hoverText: String? = null

    override var enabled: Boolean? = null

    override var tag: String? = null

    override var rowSpan: Int? = null

    override var linkUrl: String? = null

    override var exposePosition: Int? = null

    override var subtitleColor: String? = null

    /**
     * Private with no getter here, so setColumnSpan is the only access to it.
     */
    private var columnSpan: Int? = null

    /**
     * The column span is stored; nothing in this class reads it.
     */
    override fun setColumnSpan(columnSpan: Int?) {
        this.columnSpan = columnSpan
    }
}
