/*
 * Declares two nullable mutable properties, a tab title and an index path, for implementers to
 * hold.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.entity.IndexPath

interface TabViewInfoProps {
    var tabTitle: String?

    var indexPath: IndexPath?
}
