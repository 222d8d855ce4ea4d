/*
 * Margin-bearing view holding two offsets plus popup title and content strings, each null until
 * assigned.
 */
package com.dianping.shield.dynamic.model.view

class PopViewInfo: FixedMarginViewInfo(), PopViewInfoProps {

    override var offsetX: Int? = null
    override var offsetY: Int? = null
    override var popupTitle: String? = null
    override var popupContent: String? = null
}
