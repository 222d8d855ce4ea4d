@file:JvmName("ColorUnionTypeKt")

package com.dianping.shield.dynamic.model.extra

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

// Marks a color string that is empty or cannot be parsed.
const val INVALID_COLOR = Int.MAX_VALUE

/**
 * Because the class is sealed, this when covers every subtype and needs no else branch.
 */
fun ColorUnionType.toDrawable(): Drawable? {
    return when (this) {
        is ColorUnionType.StringColor -> this.toDrawable()
        is ColorUnionType.GradientColorInfo -> this.toGradientDrawable()
    }
}

// Falls back to a transparent drawable when either end color is invalid.
fun ColorUnionType.GradientColorInfo.toGradientDrawable(): GradientDrawable? {
    val startIntColor = parseColor(this.startColor)
    val endIntColor = parseColor(this.endColor)
    // Orientation is an index into GradientDrawable.Orientation.values(), so it must be 0 to 7.
    // Null becomes 6, which is LEFT_RIGHT. Any other value throws when indexed.
    val orientationValue = this.orientation ?: GradientDrawable.Orientation.LEFT_RIGHT.ordinal
    // If either end fails to parse, both colors are dropped, even if the other one was valid.
    if (startIntColor == INVALID_COLOR || endIntColor == INVALID_COLOR) {
        return GradientDrawable().apply {
            this.setColor(Color.TRANSPARENT)
        }
    }
    return GradientDrawable(GradientDrawable.Orientation.values()[orientationValue], intArrayOf(startIntColor, endIntColor))
}

// Adds a leading "#" when missing; returns INVALID_COLOR for empty or unparsable input.
fun parseColor(colorStr: String): Int {
    var color = INVALID_COLOR
    var colorStr2 = colorStr.trim()
    if (colorStr2.isEmpty()) return INVALID_COLOR
    // Because a "#" is always added, names such as "red" become "#red" and fail to parse. Only hex
    // forms work; for example, "ff0000" becomes 0xFFFF0000.
    if (!colorStr2.startsWith("#")) {
        colorStr2 = "#$colorStr2"
    }
    // Color.parseColor throws on unknown input. The exception is swallowed, so color keeps
    // INVALID_COLOR.
    try {
        color = Color.parseColor(colorStr2)
    } catch (e: Exception) {
    }
    return color
}

fun ColorUnionType.StringColor.toDrawable(): ColorDrawable? {
    return ColorDrawable(parseColor(this.color).let { if (it == INVALID_COLOR) Color.TRANSPARENT else it })
}
