/*
 * Holds an event name, optional key and value string arrays, and a string extras map.
 */
package com.dianping.shield.dynamic.model.extra

open class MidasInfo {
  var eventName:String = ""
  var keys: Array<String>? = null
  var values: Array<String>? = null
  var extras: HashMap<String, String>? = null
}
