/*
 * ViewInfo with one nullable margin, used as the base of the extra, hover and pop views.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MarginInfo

open class FixedMarginViewInfo: ViewInfo(), FixedMarginViewInfoProps {
    override var margin: MarginInfo? = null
}
