package com.dianping.shield.dynamic.model.extra

/**
 * Accessors for exposure data. Every value is nullable, and null means unset.
 */
interface ExposeInfo {
    fun setDescription(value: String?)

    fun getDescription(): String?

    fun setSubtitleColor(value: String?)

    fun getExposePosition(): Int?

    fun getDetailText(): String?

    fun setChecked(value: Boolean?)

    fun getChecked(): Boolean?

    fun setDetailText(detailText: String?)

    fun getSubtitleColor(): String?

    fun setExposePosition(value: Int?)
}
