package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.extra.MGEInfo
import com.dianping.shield.dynamic.model.extra.MidasInfo
import org.json.JSONObject

class ViewInfo : BaseViewInfo,
    ExposeInfo {
    /**
     * Every field starts null and changes only through the overrides below, which store values as
     * given without copying. Field names do not match the properties they back, so go by the
     * accessors.
     */
    private var title: String? = null
    private var sourceType: Int? = null
    private var channel: String? = null
    private var mgeClickInfo: MGEInfo? = null
    private var mgeExposeInfo: MGEInfo? = null
    private var midasInfo: MidasInfo? = null
    private var selected: Boolean? = null
    private var subtitle: String? = null
    private var tag: String? = null
    private var moduleName: String? = null
    private var position: Int? = null
    private var data: String? = null
    private var extra: String? = null
    private var mgeTag: String? = null
    private var business: String? = null
    private var context: JSONObject? = null
    private var cellType: Int? = null
    private var params: Map<String, String>? = null

    override fun getData(): String? {
        return this.data
    }

    override fun setData(data: String?) {
        this.data = data
    }

    override fun getTitle(): String? {
        return this.title
    }

    override fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * Detail text is kept in the field named tag, while getTag reads mgeTag. Keep each getter and
     * setter pair on the same field.
     */
    override fun getDetailText(): String? {
        return this.tag
    }

    override fun setDetailText(detailText: String?) {
        this.tag = detailText
    }

    /**
     * Subtitle is kept in channel, and subtitle color in the field named subtitle.
     */
    override fun getSubtitle(): String? {
        return this.channel
    }

    override fun setSubtitle(subtitle: String?) {
        this.channel = subtitle
    }

    override fun getSubtitleColor(): String? {
        return this.subtitle
    }

    override fun setSubtitleColor(subtitleColor: String?) {
        this.subtitle = subtitleColor
    }

    override fun getChecked(): Boolean? {
        return this.selected
    }

    override fun setChecked(checked: Boolean?) {
        this.selected = checked
    }

    override fun getTag(): String? {
        return this.mgeTag
    }

    override fun setTag(tag: String?) {
        this.mgeTag = tag
    }

    override fun getDescription(): String? {
        return this.moduleName
    }

    override fun setDescription(description: String?) {
        this.moduleName = description
    }

    /**
     * Key is kept in extra, and description in moduleName.
     */
    override fun getKey(): String? {
        return this.extra
    }

    override fun setKey(key: String?) {
        this.extra = key
    }

    /**
     * Row span is kept in position.
     */
    override fun getRowSpan(): Int? {
        return this.position
    }

    override fun setRowSpan(rowSpan: Int?) {
        this.position = rowSpan
    }

    override fun getViewType(): Int? {
        return this.cellType
    }

    override fun setViewType(viewType: Int?) {
        this.cellType = viewType
    }

    /**
     * Link URL is kept in business.
     */
    override fun getLinkUrl(): String? {
        return this.business
    }

    override fun setLinkUrl(linkUrl: String?) {
        this.business = linkUrl
    }

    /**
     * Plain MGE info is the expose record; the click record is held separately in mgeClickInfo.
     */
    override fun getMgeInfo(): MGEInfo? {
        return this.mgeExposeInfo
    }

    override fun setMgeInfo(mgeInfo: MGEInfo?) {
        this.mgeExposeInfo = mgeInfo
    }

    override fun getClickMgeInfo(): MGEInfo? {
        return this.mgeClickInfo
    }

    override fun setClickMgeInfo(clickMgeInfo: MGEInfo?) {
        this.mgeClickInfo = clickMgeInfo
    }

    override fun getSourceType(): Int? {
        return this.sourceType
    }

    override fun setSourceType(sourceType: Int?) {
        this.sourceType = sourceType
    }

    override fun getMidasInfo(): MidasInfo? {
        return this.midasInfo
    }

    override fun setMidasInfo(midasInfo: MidasInfo?) {
        this.midasInfo = midasInfo
    }

    override fun getExtras(): Map<String, String>? {
        return this.params
    }

    /**
     * The map is kept by reference, so later changes made by the caller show through getExtras.
     */
    override fun setExtras(extras: Map<String, String>?) {
        this.params = extras
    }

    override fun getContext(): JSONObject? {
        return this.context
    }

    override fun setContext(context: JSONObject?) {
        this.context = context
    }
}
