/*
 * Contract for a view description that carries one optional margin.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MarginInfo

interface FixedMarginViewInfoProps {
    var margin: MarginInfo?
}
