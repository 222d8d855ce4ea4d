package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MarginInfo

/**
 * Margin settings of a section's header or footer view.
 */
interface HeaderFooterViewInfoProps {

    var marginInfo: MarginInfo?

    /**
     * Whether the margin is worked out from the list instead of marginInfo.
     */
    var autoMargin: Boolean?
}
