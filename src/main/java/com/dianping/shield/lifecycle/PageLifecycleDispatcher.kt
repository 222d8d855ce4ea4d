/*
 * Sends page appear and disappear events and exposes an observer for activity-style lifecycle
 * steps.
 */
package com.dianping.shield.lifecycle

//用来勾连生命周期事件，如果需要
interface PageLifecycleDispatcher {
    fun dispatchPageAppear(appearType: PageAppearType)
    fun dispatchPageDisappear(disappearType: PageDisappearType)
    val lifecycleObserver: PageLifecycleObserver
}
