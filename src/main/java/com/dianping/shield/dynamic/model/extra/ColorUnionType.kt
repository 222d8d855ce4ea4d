/*
 * Sealed color union: one color string, or a gradient with optional orientation.
 */
package com.dianping.shield.dynamic.model.extra

sealed class ColorUnionType {
    data class StringColor(val color: String) : ColorUnionType()
    data class GradientColorInfo(val startColor: String, val endColor: String, val orientation: Int?) : ColorUnionType()
}
