/*
 * Extends the margin contract with a hover switch and two integer offsets.
 */
package com.dianping.shield.dynamic.model.view

interface HoverViewInfoProps: FixedMarginViewInfoProps {

    /**
     * 是否支持悬浮
     */
    var hoverEnabled: Boolean?

    var offsetX: Int?

    var offsetY: Int?
}
