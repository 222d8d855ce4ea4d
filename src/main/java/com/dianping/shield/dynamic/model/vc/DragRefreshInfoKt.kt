/*
 * Copies the set fields of DragRefreshInfo into a Bundle; JvmName fixes the name of the Java
 * facade class.
 */
@file:JvmName("DragRefreshInfoKt")

package com.dianping.shield.dynamic.model.vc

import android.os.Bundle

fun DragRefreshInfo.writeToBundle(bundle: Bundle) {
    // Each null field is skipped. For hasDragRefresh = true and offset = null, only
    // "hasDragRefresh" is written, and any earlier "offset" entry is left in place.
    hasDragRefresh?.let { bundle.putBoolean("hasDragRefresh", it) }
    offset?.let { bundle.putInt("offset", it) }
}
