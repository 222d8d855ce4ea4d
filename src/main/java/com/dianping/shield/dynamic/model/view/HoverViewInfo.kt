/*
 * Margin-bearing view that also stores a hover switch and x and y offsets, each null until set.
 */
package com.dianping.shield.dynamic.model.view

class HoverViewInfo: FixedMarginViewInfo(), HoverViewInfoProps {
    override var hoverEnabled: Boolean? = null
    override var offsetX: Int? = null
    override var offsetY: Int? = null
}
