/*
 * Builds a text dump of an exception: its toString line, then one newline-terminated line per
 * stack-trace element, callable on any object.
 */
package com.meituan.ai.speech.embedtts.utils

import androidx.annotation.Keep

/**
 * Tool function.
 */
@Keep
fun Any.getExceptionMessage(e: Exception): String {
    val sb = StringBuilder()
    sb.append(e.toString() + "\n")
    val stackTraceElements = e.stackTrace
    val stackTraceElementsLength = stackTraceElements.size
    for (i in 0 until stackTraceElementsLength) {
        sb.append(stackTraceElements[i].toString() + "\n")
    }
    return sb.toString()
}
