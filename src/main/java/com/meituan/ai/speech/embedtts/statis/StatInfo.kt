/*
 * Holds shared, mutable statistics identifiers in one process-wide singleton.
 */
package com.meituan.ai.speech.embedtts.statis

object StatInfo {
    var traceId: String = ""

    var appKey: String = ""

    var speaker: String = ""

    var sdkVersion: String = ""

    var engineVersion: String = ""
}
