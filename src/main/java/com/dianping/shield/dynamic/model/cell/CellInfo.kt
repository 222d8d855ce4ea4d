/*
 * Defines the sealed root of cell models and an abstract base holding the layout, style, tracking
 * and key fields shared by concrete cells. Every field starts at null except spanCount, so an
 * unset value stays distinct from false or zero.
 */
package com.dianping.shield.dynamic.model.cell

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.extra.MGEInfo
import com.dianping.shield.dynamic.model.extra.MarginInfo
import com.dianping.shield.dynamic.model.extra.MidasInfo
import com.dianping.shield.dynamic.model.vc.CardStyle
import com.dianping.shield.dynamic.model.vc.SeparatorLineInfo
import com.dianping.shield.dynamic.model.view.HoverViewInfo

sealed class CellInfo : DiffableInfo {

    /**
     * Abstract rather than sealed, so concrete cells such as GridCellInfo can extend it from other
     * files.
     */
    abstract class BaseCellInfo : CellInfo() {

        var title2: String? = null

        var gradientColor: ColorUnionType.GradientColorInfo? = null

        var cellHeight: Int? = null

        var margin: MarginInfo? = null

        var headerHeight: Int? = null

        var separatorLine: SeparatorLineInfo? = null

        var enabled2: Boolean? = null

        /**
         * This key is what computeDiff looks up; a null key means a new diff is created every
         * time.
         */
        override var key: String? = null

        var midasInfo: MidasInfo? = null

        var clickMgeInfo: MGEInfo? = null

        var hoverView: HoverViewInfo? = null

        var cardStyle: CardStyle? = null

        var mgeInfo: MGEInfo? = null

        var highlighted: Boolean? = null

        /**
         * Unlike the other fields this one cannot be null and starts at 0.
         */
        var spanCount: Int = 0
    }
}
