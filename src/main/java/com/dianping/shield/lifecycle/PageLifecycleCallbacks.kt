/*
 * Listener receiving page appear and disappear notifications with their type.
 */
package com.dianping.shield.lifecycle

interface PageLifecycleCallbacks {
    fun onPageAppear(appearType: PageAppearType)
    fun onPageDisappear(disappearType: PageDisappearType)
}
