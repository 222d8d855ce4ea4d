/*
 * Contract for cell reuse data; cellData is typed Any?, so readers must cast it.
 */
package com.dianping.shield.dynamic.model.view

interface ReusableViewInfoProps {
    var cellType: String?
    var cellData: Any?
    var cellTag : String?
    var rowIndex: Int?
    var cellIdentifier: String?
}
