package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.MGEInfo
import com.dianping.shield.dynamic.model.extra.MidasInfo
import org.json.JSONObject

open class ViewInfo : BaseViewInfo,
    ExposeInfo {
    /**
     * Every value starts null and changes only through its setter, which stores it as given
     * without copying.
     */
    override var data: String? = null

    override var title: String? = null

    override var subtitle: String? = null

    override var tag: String? = null

    /**
     * Computed diffs are found again by this key.
     */
    override var key: String? = null

    override var rowSpan: Int? = null

    override var viewType: Int? = null

    override var linkUrl: String? = null

    /**
     * Plain MGE info is the expose record; the click record is held separately in clickMgeInfo.
     */
    override var mgeInfo: MGEInfo? = null

    override var clickMgeInfo: MGEInfo? = null

    override var midasInfo: MidasInfo? = null

    /**
     * The map is kept by reference, so later changes made by the caller show through extras.
     */
    override var extras: Map<String, String>? = null

    override var context: JSONObject? = null

    override var detailText: String? = null

    override var subtitleColor: String? = null

    override var checked: Boolean? = null

    override var description: String? = null

    override var exposePosition: Int? = null

    private var sourceType: Int? = null
    private var columnSpan: Int? = null

    /**
     * The column span is stored; nothing in this class reads it.
     */
    override fun setColumnSpan(columnSpan: Int?) {
        this.columnSpan = columnSpan
    }

    fun getSourceType(): Int? {
        return this.sourceType
    }

    fun setSourceType(sourceType: Int?) {
        this.sourceType = sourceType
    }
}
