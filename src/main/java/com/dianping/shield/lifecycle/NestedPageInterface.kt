/*
 * Lets a nested page report scrollability and receive scroll directions.
 */
package com.dianping.shield.lifecycle

import com.dianping.shield.entity.ScrollDirection

interface NestedPageInterface {

    fun isNestedScrollable() : Boolean

    fun onNestedScroll(direction: ScrollDirection)
}
