/*
 * A view holder wrapping a CommonBgMaskFrameLayout that also keeps an optional background
 * container, the container's holder, and two item slots with matching holders.
 */
package com.dianping.shield.component.extensions.common

import android.view.ViewGroup
import com.dianping.shield.node.adapter.ShieldViewHolder
import com.dianping.shield.node.useritem.ViewItem

class ViewHolderWithBgMaskView(@JvmField val bgContainer: ViewGroup?, @JvmField val containerViewHolder: ShieldViewHolder, @JvmField val wrapView: CommonBgMaskFrameLayout) : ViewHolderWithItemsData(wrapView) {
    /**
     * Each item slot pairs with the holder field of the same ordinal, and all four start null.
     */
    var firstItem: ViewItem? = null
    var secondItem: ViewItem? = null

    var firstViewHolder: ShieldViewHolder? = null
    var secondViewHolder: ShieldViewHolder? = null

}
