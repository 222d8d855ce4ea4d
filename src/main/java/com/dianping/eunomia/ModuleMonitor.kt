package com.dianping.eunomia

import android.util.Log

/**
 * The module configs' log: errors, and template hits and misses with their lookup time.
 */
object ModuleMonitor {

    private const val TAG = "eunomia"

    fun logError(clazz: Class<*>, message: String) {
        Log.e(TAG, clazz.simpleName + ": " + message)
    }

    fun recordHit(key: String?, cost: Long) {
        Log.d(TAG, "hit " + key + " in " + cost + "ms")
    }

    fun recordMiss(key: String?, cost: Long) {
        Log.d(TAG, "miss " + key + " in " + cost + "ms")
    }
}
