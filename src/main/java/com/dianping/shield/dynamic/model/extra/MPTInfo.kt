/*
 * Holds the category, cid and optional labs map that fillBundle writes into a Bundle.
 */
package com.dianping.shield.dynamic.model.extra

import java.util.HashMap

open class MPTInfo {
  var category:String = ""
  var cid:String = ""
  var labs: HashMap<String, Any>? = null
}
