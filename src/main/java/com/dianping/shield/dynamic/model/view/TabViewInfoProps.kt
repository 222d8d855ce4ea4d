package com.dianping.shield.dynamic.model.view

import com.dianping.shield.entity.IndexPath

/**
 * Both the tab title and the index path may be null.
 */
interface TabViewInfoProps {
    fun getTabTitle(): String?
    fun setTabTitle(tabTitle: String?)

    fun getIndexPath(): IndexPath?
    fun setIndexPath(indexPath: IndexPath?)
}
