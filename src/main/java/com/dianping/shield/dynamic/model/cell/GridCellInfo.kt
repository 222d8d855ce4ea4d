/*
 * Models a grid cell on top of the base cell fields. It adds section and span counts, image size,
 * text, label and tag lists, nested item infos, two extra view types, a selected index and
 * optional height bounds. It implements ExposeInfo through the overridden description, position,
 * checked, subtitle colour and detail text.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.extra.ExposeInfo
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.GridItemViewInfo
import java.util.ArrayList

class GridCellInfo : CellInfo.BaseCellInfo(), ExposeInfo {
    var sectionCount: Int? = null

    var rowSpan: Int? = null

    var imageWidth: Int? = null

    var imageHeight: Int? = null

    var titleText: String? = null

    var labels: ArrayList<String>? = null

    var tags: ArrayList<String>? = null

    var tagGroups: ArrayList<ArrayList<String>>? = null

    var footerText: String? = null

    override var description: String? = null

    override var exposePosition: Int? = null

    override var checked: Boolean? = null

    override var subtitleColor: String? = null

    /**
     * The in-projection lets GridItemViewInfo values be added, but elements read back are typed
     * Any?.
     */
    var sectionItems: ArrayList<in GridItemViewInfo>? = null

    override var detailText: String? = null

    var extraViewType: ExtraViewUnionType? = null

    var secondaryExtraViewType: ExtraViewUnionType? = null

    /**
     * Not nullable, so an unset selection reads as index 0.
     */
    var selectedIndex: Int = 0

    var minHeight: Int? = null

    var maxHeight: Int? = null
}
