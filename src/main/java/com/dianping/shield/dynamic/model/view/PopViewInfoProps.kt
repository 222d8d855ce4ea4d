/*
 * Extends the margin contract with two offsets and popup title and content strings.
 */
package com.dianping.shield.dynamic.model.view

interface PopViewInfoProps: FixedMarginViewInfoProps {

    var offsetX: Int?

    var offsetY: Int?

    var popupTitle: String?

    var popupContent: String?

}
