package com.dianping.gcmrnmodule.wrapperviews.base

import com.facebook.react.bridge.ReadableArray

/**
 * A JS array as plain values: numbers, strings, booleans, and maps and arrays as HashMap and
 * ArrayList.
 */
fun ReadableArray.toSerializableList(): ArrayList<Any?> = ArrayList(toArrayList())
