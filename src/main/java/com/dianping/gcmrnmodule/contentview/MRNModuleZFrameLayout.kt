/*
 * A frame layout that records the measure specs of each onMeasure so remeasure can measure again
 * with the same constraints. When the switch read at attach is on, remeasure instead forces an
 * exact height taken from the parent. Child z-index lookups are answered from the drawing order.
 */
package com.dianping.gcmrnmodule.contentview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dianping.shield.config.HornFallbackSwitch
import com.dianping.shield.layoutcontrol.ZFrameLayout
import com.facebook.react.uimanager.ReactZIndexedViewGroup
import kotlin.jvm.JvmOverloads

/**
 * 用于MRN的ModuleComponent里，支持设置zIndex
 */
class MRNModuleZFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ZFrameLayout(context, attrs, defStyleAttr), ReactZIndexedViewGroup {
    /**
     * Both specs stay Int.MIN_VALUE until the first onMeasure, and remeasure passes them on unchanged if
     * it runs before then.
     */
    private var lastWidthMeasureSpec: Int = Int.MIN_VALUE
    private var lastHeightMeasureSpec: Int = Int.MIN_VALUE
    /**
     * Stays false until the first attach and is re-read on every attach.
     */
    private var useParentHeightToMeasure: Boolean = false

    /**
     * 开关打开且父view高度与自身高度不同时，使用父view的高度来measure自己，否则沿用上次的measureSpec
     */
    override fun remeasure() {
        val parent = parent as? View
        val parentMeasureHeight = parent?.height ?: 0
        // Example: parent 300, own 250 gives EXACTLY 300, while parent 250 reuses the last spec. A
        // parent that is not a View gives 0, so any nonzero height is then measured at exactly 0.
        val heightMeasureSpec = if (useParentHeightToMeasure && parentMeasureHeight != height) {
            MeasureSpec.makeMeasureSpec(parentMeasureHeight, MeasureSpec.EXACTLY)
        } else {
            lastHeightMeasureSpec
        }
        measure(lastWidthMeasureSpec, heightMeasureSpec)
    }


    override fun onAttachedToWindow() {
        useParentHeightToMeasure = HornFallbackSwitch.getInstance().isSwitchOn("useParentHeightToMeasureSwitch")
        super.onAttachedToWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Saved after super, so these are the specs of the pass just finished.
        lastWidthMeasureSpec = widthMeasureSpec
        lastHeightMeasureSpec = heightMeasureSpec
    }

    override fun getZIndexMappedChildIndex(index: Int): Int {
        // Maps a z-index position to a child index using the drawing order over all children.
        return getChildDrawingOrder(childCount, index)
    }

    override fun updateDrawingOrder() {
        // No-op.
    }
}
