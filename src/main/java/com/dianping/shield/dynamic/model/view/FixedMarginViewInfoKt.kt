/*
 * Computes the space left inside a margin-bearing view, counting a null margin or null side as
 * zero and clamping the result at zero.
 */
@file:JvmName("FixedMarginViewInfoKt")

package com.dianping.shield.dynamic.model.view

/**
 * 不会小于0
 */
fun FixedMarginViewInfo.getAvailableHeight(height: Int): Int {
    var verticalMargin = 0

    margin?.let {
        verticalMargin += (it.top ?: 0)
        verticalMargin += (it.bottom ?: 0)
    }
    // Example: height 100 with top 10 and bottom 20 gives 70, while margins summing past the
    // height give 0.
    val availableHeight = height - verticalMargin

    return if (availableHeight > 0) availableHeight else 0
}

fun FixedMarginViewInfo.getAvailableWidth(width: Int): Int {
    var horizontalMargin = 0

    margin?.let {
        horizontalMargin += (it.left ?: 0)
        horizontalMargin += (it.right ?: 0)
    }

    val availableWidth = width - horizontalMargin

    return if (availableWidth > 0) availableWidth else 0
}
