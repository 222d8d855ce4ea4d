/*
 * Holds the display data for one action, each entry in an ActionsConfigurationInfo list, through
 * explicit getter and setter pairs over private fields.
 */
package com.dianping.shield.dynamic.model.extra

class ContextualAction {

    private var order: Int? = null
    private var title: String? = null
    private var subtitle: String? = null
    private var iconUrl: String? = null
    private var width: Int? = null
    /**
     * This is the only non-null field: it starts as an empty string and cannot be set to null,
     * while the other fields start as null.
     */
    private var name: String = ""

    fun getTitle(): String? {
        return title
    }

    fun getWidth(): Int? {
        return width
    }

    fun getSubtitle(): String? {
        return subtitle
    }

    fun getIconUrl(): String? {
        return iconUrl
    }

    fun getOrder(): Int? {
        return order
    }

    fun getName(): String {
        return name
    }

    fun setTitle(value: String?) {
        title = value
    }

    fun setWidth(value: Int?) {
        width = value
    }

    fun setSubtitle(value: String?) {
        subtitle = value
    }

    fun setIconUrl(value: String?) {
        iconUrl = value
    }

    fun setOrder(value: Int?) {
        order = value
    }

    fun setName(value: String) {
        name = value
    }
}
