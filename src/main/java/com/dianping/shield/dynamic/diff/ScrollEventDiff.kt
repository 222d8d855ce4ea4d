/*
 * Turns a ScrollEvent description into scroll listeners on a DynamicComponentScrollEventDelegate,
 * so that drag, momentum and content-offset events from a scrollable row are forwarded to the
 * host. createEventDispatcherProvider returns a configured delegate, while bindScrollEventDelegate
 * installs one directly on a BaseScrollableRowItem, and both use the same mapping. Each of the
 * five ids selects one callback: key2 for drag start, rowId for drag end, viewId for momentum
 * begin, sectionId for momentum end and cellId for content-offset changes. Every forwarded event
 * goes through chassisInterface and is dropped when that object is not an ICommonHost.
 */
package com.dianping.shield.dynamic.diff

import android.view.View
import com.dianping.shield.component.entity.ScrollEventBean
import com.dianping.shield.component.extensions.common.BaseScrollableRowItem
import com.dianping.shield.component.utils.ComponentScrollEventHelper
import com.dianping.shield.dynamic.items.rowitems.DynamicComponentScrollEventDelegate
import com.dianping.shield.dynamic.model.extra.ScrollEvent
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.ICommonHost

/**
 * 滚动事件监听的默认实现
 */
interface ScrollEventDiff {
    /**
     * Target of every dispatch; the listeners read it when an event fires, not when they are
     * installed.
     */
    val chassisInterface: DynamicChassisInterface

    /**
     * 处理 scrollEvent 内容
     */
    fun createEventDispatcherProvider(scrollEvent: ScrollEvent, lastUseScrollEventDispatcherProvider: ComponentScrollEventHelper.IEventDispatcherProvider?): ComponentScrollEventHelper.IEventDispatcherProvider? {
        // A provider is built only when at least one of the five ids is non-empty; otherwise the
        // method returns null and the caller has no dispatcher.
        if (!scrollEvent.cellId.isNullOrEmpty() || !scrollEvent.viewId.isNullOrEmpty() || !scrollEvent.sectionId.isNullOrEmpty()
                || !scrollEvent.rowId.isNullOrEmpty() || !scrollEvent.key2.isNullOrEmpty()) {
            // The previous provider is reused when present, so repeated calls keep one delegate
            // and overwrite its listeners. If the previous provider is some other type, the cast
            // yields null and null is returned.
            val delegate = ((lastUseScrollEventDispatcherProvider
                    ?: DynamicComponentScrollEventDelegate()) as? DynamicComponentScrollEventDelegate)
            delegate?.let {
                // A missing scrollType falls back to 0.
                it.scrollDispatchHelper.setScrollType(scrollEvent.scrollType ?: 0)
                // 拖拽事件透传
                if (!scrollEvent.rowId.isNullOrEmpty() || !scrollEvent.key2.isNullOrEmpty()) {
                    // Installed when either drag id is set, but each callback checks only its own
                    // id. For example, with only rowId set, a drag start dispatches nothing and a
                    // drag end dispatches under rowId.
                    it.setOnDragStateChangeListener(object : ComponentScrollEventHelper.OnDragStateChangeListener {
                        override fun onStartDrag(view: View?, bean: ScrollEventBean) {
                            scrollEvent.key2?.let {
                                (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                            }
                        }

                        override fun onEndDrag(view: View?, bean: ScrollEventBean) {
                            scrollEvent.rowId?.let {
                                (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                            }
                        }
                    })
                } else {
                    // Clearing matters on a reused delegate, because listeners from an earlier
                    // ScrollEvent would otherwise keep firing.
                    it.setOnDragStateChangeListener(null)
                }
                // 惯性滚动事件透传
                if (!scrollEvent.viewId.isNullOrEmpty() || !scrollEvent.sectionId.isNullOrEmpty()) {
                    // Same pattern as drag: begin is reported under viewId and end under
                    // sectionId, each only when that id is non-null.
                    it.setOnMomentumScrollListener(object : ComponentScrollEventHelper.OnMomentumScrollListener {
                        override fun onMomentumScrollBegin(view: View?, bean: ScrollEventBean) {
                            scrollEvent.viewId?.let {
                                (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                            }
                        }

                        override fun onMomentumScrollEnd(view: View?, bean: ScrollEventBean) {
                            scrollEvent.sectionId?.let {
                                (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                            }
                        }
                    })
                } else {
                    it.setOnMomentumScrollListener(null)
                }
                // The offset listener is set whenever any id is present, even when cellId is null,
                // in which case it forwards nothing; shouldDispatchDirectly is not consulted.
                it.setOnContentOffsetChangeListener(object : ComponentScrollEventHelper.OnContentOffsetChangeListener {
                    override fun onContentOffsetChanged(view: View?, bean: ScrollEventBean, shouldDispatchDirectly: Boolean) {
                        scrollEvent.cellId?.let {
                            (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                        }
                    }
                })
            }
            return delegate

        }
        return null
    }

    /**
     * 将 scrollEvent 事件 bind 到特定的 baseScrollableRowItem
     */
    fun bindScrollEventDelegate(scrollEvent: ScrollEvent, baseScrollableRowItem: BaseScrollableRowItem) {
        // Uses the same id check as createEventDispatcherProvider, but the result is written onto
        // the row item rather than returned.
        if (!scrollEvent.cellId.isNullOrEmpty() || !scrollEvent.viewId.isNullOrEmpty() || !scrollEvent.sectionId.isNullOrEmpty()
                || !scrollEvent.rowId.isNullOrEmpty() || !scrollEvent.key2.isNullOrEmpty()) {

            // An existing provider is kept and only a missing one gets a fresh delegate, so a
            // provider of another type stays attached and receives no configuration from this
            // call.
            if (baseScrollableRowItem.scrollEventDispatcherProvider == null) {
                baseScrollableRowItem.scrollEventDispatcherProvider = DynamicComponentScrollEventDelegate()
            }
            (baseScrollableRowItem.scrollEventDispatcherProvider as? DynamicComponentScrollEventDelegate)?.also {
                it.scrollDispatchHelper.setScrollType(scrollEvent.scrollType ?: 0)
                // 拖拽事件透传
                if (!scrollEvent.rowId.isNullOrEmpty() || !scrollEvent.key2.isNullOrEmpty()) {
                    it.setOnDragStateChangeListener(object : ComponentScrollEventHelper.OnDragStateChangeListener {
                        override fun onStartDrag(view: View?, bean: ScrollEventBean) {
                            scrollEvent.key2?.let {
                                (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                            }
                        }

                        override fun onEndDrag(view: View?, bean: ScrollEventBean) {
                            scrollEvent.rowId?.let {
                                (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                            }
                        }
                    })
                } else {
                    // Removes drag forwarding left by an earlier binding of this row item.
                    it.setOnDragStateChangeListener(null)
                }
                // 惯性滚动事件透传
                if (!scrollEvent.viewId.isNullOrEmpty() || !scrollEvent.sectionId.isNullOrEmpty()) {
                    it.setOnMomentumScrollListener(object : ComponentScrollEventHelper.OnMomentumScrollListener {
                        override fun onMomentumScrollBegin(view: View?, bean: ScrollEventBean) {
                            scrollEvent.viewId?.let {
                                (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                            }
                        }

                        override fun onMomentumScrollEnd(view: View?, bean: ScrollEventBean) {
                            scrollEvent.sectionId?.let {
                                (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                            }
                        }
                    })
                } else {
                    it.setOnMomentumScrollListener(null)
                }
                it.setOnContentOffsetChangeListener(object : ComponentScrollEventHelper.OnContentOffsetChangeListener {
                    override fun onContentOffsetChanged(view: View?, bean: ScrollEventBean, shouldDispatchDirectly: Boolean) {
                        scrollEvent.cellId?.let {
                            (chassisInterface as? ICommonHost)?.dispatchScrollEvent(it, bean)
                        }
                    }
                })
            }
        } else {
            // With no ids at all, the row item loses any provider, which stops all forwarding for
            // it.
            baseScrollableRowItem.scrollEventDispatcherProvider = null
        }
    }
}
