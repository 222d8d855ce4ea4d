/*
 * Nullable style settings for a separator line, unset by default.
 */
package com.dianping.shield.dynamic.model.vc

open class SeparatorLineInfo {
    var color: String? = null
    var style: String? = null
    var width: String? = null
    var height: Int? = null
    var margin: Int? = null
}
