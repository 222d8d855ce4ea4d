/*
 * Joins the extra-view chain, including its inherited margin, with the reusable-cell fields, all
 * nullable and null by default.
 */
package com.dianping.shield.dynamic.model.view

class ExtraReusableViewInfo: ExtraViewInfo(), ReusableViewInfoProps {
    override var cellType: String? = null
    override var cellIdentifier: String? = null
    override var cellTag: String? = null
    override var rowIndex: Int? = null
    override var cellData: Any? = null
}
