/*
 * Concrete ViewInfo subclass that stores the drag-refresh properties, each null until assigned.
 */
package com.dianping.shield.dynamic.model.view

class DragRefreshViewInfo : ViewInfo(), DragRefreshViewInfoProps {
    override var refreshEnabled: Boolean? = null
    override var refreshOffset: Int? = null
    override var refreshText: String? = null
    override var loadingText: String? = null
}
