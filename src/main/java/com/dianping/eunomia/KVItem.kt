/*
 * Holds a module's name, optional url and numeric type.
 */
package com.dianping.eunomia

internal data class KVItem(var n: String, var url: String?, var type: Int)
