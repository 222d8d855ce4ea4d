/*
 * Offers a static lookup that scans a SparseArray's values, not its keys, for one equal to a given
 * value.
 */
package com.dianping.shield.utils

import android.util.SparseArray

class CollectionUtils {

    //自定义的contains方法
    companion object {
        @JvmStatic
        fun contains(value: Any?, elementList: SparseArray<*>): Boolean {
            for (i in 0 until elementList.size()) {
                // Kotlin == calls equals(), and a null value matches a null slot; an empty array
                // returns false.
                if (elementList.valueAt(i) == value) {
                    return true
                }
            }
            return false
        }
    }
}
