/*
 * Stores an event's identifiers and optional label and parameters behind getter and setter
 * functions. The class is open, but its functions are final, so subclasses can add members without
 * overriding these.
 */
package com.dianping.shield.dynamic.model.extra

import java.util.HashMap

open class MGEInfo {

    private var label: String? = null
    private var params: HashMap<String, Any>? = null
    /**
     * Unlike label and params, category and eventId are non-null; they start as empty strings and
     * their setters accept no null.
     */
    private var category: String = ""
    private var eventId: String = ""

    fun getEventId(): String {
        return eventId
    }

    fun getCategory(): String {
        return category
    }

    fun getLabel(): String? {
        return label
    }

    fun getParams(): HashMap<String, Any>? {
        return params
    }

    fun setEventId(value: String) {
        eventId = value
    }

    fun setCategory(value: String) {
        category = value
    }

    fun setLabel(value: String?) {
        label = value
    }

    fun setParams(value: HashMap<String, Any>?) {
        params = value
    }
}
