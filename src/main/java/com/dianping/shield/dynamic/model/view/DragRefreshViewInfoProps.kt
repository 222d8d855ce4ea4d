/*
 * Contract for a nullable refresh switch, an integer offset and two display texts.
 */
package com.dianping.shield.dynamic.model.view

interface DragRefreshViewInfoProps {

    var refreshEnabled: Boolean?

    var refreshOffset: Int?

    var refreshText: String?

    var loadingText: String?
}
