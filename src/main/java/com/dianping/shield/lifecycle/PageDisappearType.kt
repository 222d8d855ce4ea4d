/*
 * Ways a page can disappear, each carrying a fixed numeric id.
 */
package com.dianping.shield.lifecycle

enum class PageDisappearType(val id:Int) {
    GO_AHEAD(1),
    GO_BACK(2),
    RESIGN_ACTIVE(7)
}
