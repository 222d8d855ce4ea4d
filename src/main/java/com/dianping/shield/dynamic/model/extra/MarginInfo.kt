/*
 * Holds four optional edge margins, each null until it is set.
 */
package com.dianping.shield.dynamic.model.extra

open class MarginInfo {
  var left: Int? = null
  var top: Int? = null
  var right: Int? = null
  var bottom: Int? = null
}
