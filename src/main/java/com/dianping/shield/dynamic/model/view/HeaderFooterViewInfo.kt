/*
 * Reusable cell view that adds its own marginInfo and autoMargin flag; it does not inherit
 * FixedMarginViewInfo's margin.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MarginInfo

class HeaderFooterViewInfo: ReusableViewInfo(), HeaderFooterViewInfoProps {

    override var marginInfo: MarginInfo? = null
    override var autoMargin: Boolean? = null
}
