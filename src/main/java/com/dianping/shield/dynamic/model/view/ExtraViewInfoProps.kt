/*
 * Extends FixedMarginViewInfoProps, so implementers must also supply a nullable margin.
 */
package com.dianping.shield.dynamic.model.view

interface ExtraViewInfoProps: FixedMarginViewInfoProps {

    /**
     * 是否显示extra区域
     */
    var showExtra: Boolean?
}
