/*
 * Holds a grid cell's position, spans, identifier and margin, all nullable and starting at null.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MarginInfo

class GridItemInfo {
    /**
     * These explicit accessors only read and write the backing field, so they behave like default
     * properties.
     */
    var columnIndex: Int? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }
    var rowIndex: Int? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }
    var columnSpan: Int? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }
    var rowSpan: Int? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    var identifier: String? = null
    var margin: MarginInfo? = null
}
