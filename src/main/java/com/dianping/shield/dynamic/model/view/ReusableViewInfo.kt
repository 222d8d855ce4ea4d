/*
 * Open ViewInfo subclass that stores the reusable-cell fields; GridItemViewInfo and
 * HeaderFooterViewInfo build on it.
 */
package com.dianping.shield.dynamic.model.view

open class ReusableViewInfo: ViewInfo(), ReusableViewInfoProps {
    override var cellTag: String? = null
    override var rowIndex: Int? = null
    override var cellData: Any? = null
    override var cellType: String? = null
    override var cellIdentifier: String? = null
}
