package com.dianping.shield.dynamic.model.extra

/**
 * Accessors for hover and scroll state. Every value is nullable, so callers must choose their own
 * default when a getter returns null.
 */
interface HoverInfo {
    fun getScrollable(): Boolean?

    fun getHoverEnabled(): Boolean?

    fun setScrollable(scrollable: Boolean?)

    fun setVisible(value: Boolean?)

    fun getScrollListener(): ScrollEvent?

    fun setHoverEnabled(value: Boolean?)

    fun setHoverText(value: String?)

    fun getExposed(): Boolean?

    fun setExposed(value: Boolean?)

    fun setAlpha(value: Float?)

    fun getHoverHeight(): Int?

    fun setAutoOffset(value: Boolean?)

    fun getAutoOffset(): Boolean?

    fun setHoverWidth(value: Int?)

    fun setPinned(value: Boolean?)

    fun getVisible(): Boolean?

    fun getHoverText(): String?

    fun setHoverHeight(value: Int?)

    fun getEnabled(): Boolean?

    fun setScrollListener(value: ScrollEvent?)

    fun getAlpha(): Float?

    fun setEnabled(value: Boolean?)

    fun getPinned(): Boolean?

    fun getHoverWidth(): Int?
}
