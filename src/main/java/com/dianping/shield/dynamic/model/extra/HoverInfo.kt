/*
 * Declares nullable mutable properties for hover and visibility state plus a ScrollEvent listener;
 * TabCellInfo backs each one with a null-initialized field.
 */
package com.dianping.shield.dynamic.model.extra

interface HoverInfo {
    var scrollable: Boolean?

    var hoverEnabled: Boolean?

    var scrollListener: ScrollEvent?

    var exposed: Boolean?

    var hoverHeight: Int?

    var autoOffset: Boolean?

    var visible: Boolean?

    var hoverText: String?

    var enabled: Boolean?

    var alpha: Float?

    var pinned: Boolean?

    var hoverWidth: Int?
}
