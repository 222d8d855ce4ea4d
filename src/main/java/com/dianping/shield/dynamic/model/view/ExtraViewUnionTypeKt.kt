/*
 * Unwraps either union case to a plain ExtraViewInfo, which works because ExtraReusableViewInfo
 * subclasses it; the when has no else branch, so adding a case stops compilation here.
 */
@file:JvmName("ExtraViewUnionTypeKt")

package com.dianping.shield.dynamic.model.view

fun ExtraViewUnionType.toExtraViewInfo(): com.dianping.shield.dynamic.model.view.ExtraViewInfo {
    return when (this) {
        is ExtraViewUnionType.ExtraViewInfo -> {
            this.value
        }
        is ExtraViewUnionType.ExtraReusableViewInfo -> {
            this.value
        }
    }
}
