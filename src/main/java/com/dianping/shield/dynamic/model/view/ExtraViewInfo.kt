/*
 * Adds the showExtra flag from its contract on top of FixedMarginViewInfo.
 */
package com.dianping.shield.dynamic.model.view

open class ExtraViewInfo: FixedMarginViewInfo(), ExtraViewInfoProps {

    override var showExtra: Boolean? = null

    /**
     * Declared only on this class, so code typed against ExtraViewInfoProps cannot reach it.
     */
    var extraEnabled: Boolean? = null
}
