/*
 * Hooks a cell manager feature receives when the adapter is notified with cell groups and when a
 * cell attaches.
 */
package com.dianping.shield.manager.feature

import com.dianping.shield.node.cellnode.ShieldCellGroup
import com.dianping.shield.node.cellnode.ShieldViewCell

interface CellManagerFeatureInterface {

    fun onAdapterNotify(cellGroups: ArrayList<ShieldCellGroup>)
    fun onCellAttached(shieldViewCell: ShieldViewCell)

}
