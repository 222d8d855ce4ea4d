/*
 * Ways a page can appear, each carrying a fixed numeric id.
 */
package com.dianping.shield.lifecycle

enum class PageAppearType(val id:Int) {
    APPEAR(0),
    PAGE_BACK(1),
    BECOME_ACTIVE(6)
}
