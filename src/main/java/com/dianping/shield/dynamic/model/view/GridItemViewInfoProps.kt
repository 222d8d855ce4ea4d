/*
 * Adds grid placement to the reusable-cell contract.
 */
package com.dianping.shield.dynamic.model.view

interface GridItemViewInfoProps : ReusableViewInfoProps {
    var gridItemInfo: GridItemInfo?
}
