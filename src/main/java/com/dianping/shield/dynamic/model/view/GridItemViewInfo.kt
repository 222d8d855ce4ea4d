/*
 * Reusable cell view that also carries its grid placement as a nullable GridItemInfo.
 */
package com.dianping.shield.dynamic.model.view

class GridItemViewInfo : ReusableViewInfo(), GridItemViewInfoProps {
    override var gridItemInfo: GridItemInfo? = null
}
