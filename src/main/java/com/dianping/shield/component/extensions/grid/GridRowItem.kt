/*
 * Holds one grid row's layout settings: margins, paddings, column and row placement, separation
 * line style and color, track sizes, cell texts and draw info. reset calls the parent's reset and
 * then sets every field back to its declared default, so a reused item keeps no earlier values.
 * When the class is initialized, the companion object registers a GridRowExtension for it.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.picassomodule.widget.cssgrid.GridDrawInfo
import com.dianping.picassomodule.widget.cssgrid.GridSeperationLineDescription
import com.dianping.shield.component.extensions.common.CommonContainerRowItem
import com.dianping.shield.extensions.ExtensionsRegistry
import kotlin.jvm.JvmField

open class GridRowItem : CommonContainerRowItem() {

    @JvmField
    var marginLeft = 0f

    @JvmField
    var marginTop = 0f

    /**
     * Defaults to -1, as rowStart does, and reset writes the same value back.
     */
    @JvmField
    var columnStart: Int = -1

    /**
     * Defaults to 2, and reset must keep this value in step with the initializer.
     */
    @JvmField
    var columnSpan: Int = 2

    @JvmField
    var rowStart: Int = -1


    @JvmField
    var paddingLeft = 0f
    @JvmField
    var paddingTop = 0f
    @JvmField
    var paddingRight = 0f
    @JvmField
    var paddingBottom = 0f


    @JvmField
    var marginRight = 0f
    @JvmField
    var marginBottom = 0f

    @JvmField
    var separationLineStyle: GridSeperationLineDescription.GridSeperationLineStyle = GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE

    /**
     * The default color string is repeated in reset, so change both together.
     */
    @JvmField
    var separationLineColor: String = "#FFD7D7D7"


    /**
     * Track sizes are kept as strings, and this field and rowHeights are null until set and are
     * cleared by reset.
     */
    @JvmField
    var columnWidths: ArrayList<String>? = null

    @JvmField
    var rowHeights: ArrayList<String>? = null

    @JvmField
    var cellTexts: Array<Array<String>>? = null

    @JvmField
    var drawInfo: GridDrawInfo? = null

    /**
     * Runs the parent reset first, then sets each field declared here to its initializer value,
     * with nullable fields set to null.
     */
    override fun reset() {
        super.reset()
        marginLeft = 0f
        marginTop = 0f

        columnStart = -1
        columnSpan = 2
        rowStart = -1


        paddingLeft = 0f
        paddingTop = 0f
        paddingRight = 0f
        paddingBottom = 0f

        marginRight = 0f
        marginBottom = 0f

        separationLineStyle = GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE
        separationLineColor = "#FFD7D7D7"

        columnWidths = null
        rowHeights = null
        cellTexts = null
        drawInfo = null
        return

    }




    companion object {
        // Registers the grid row extension for this item type when the class is loaded
        init {
            ExtensionsRegistry.registerRowExtension(GridRowItem::class.java, GridRowExtension())
        }
    }
}
