/*
 * Loads two stored files through FileUtils at most once per process and keeps the results in
 * companion fields: a saved time value and a map from each picassoId to its md5 and diva bundle
 * name and version. The map is built by parsing the stored text as one JSON object whose keys are
 * picassoIds and whose values hold those fields. Later calls return the cached value instead of
 * reading again.
 */
package com.dianping.picassocache.model

import android.content.Context
import android.text.TextUtils
import com.dianping.picassocache.utils.FileUtils
import org.json.JSONObject

/**
 * The constructor is private, so only loadJsInfoMap creates instances. A null json leaves every
 * field, including picassoId, as the empty string.
 */
class InternalJSInfo private constructor(picassoId: String, json: JSONObject?) {
    var picassoId: String = ""
    var md5: String = ""
    var divaBundleName: String = ""
    var divaBundleVersion: String = ""

    init {
        // 没有对应的JSON时所有字段保持为空串
        if (json != null) {
            this.picassoId = picassoId
            this.md5 = json.optString("md5", "")
            this.divaBundleName = json.optString("divaBundleName", "")
            this.divaBundleVersion = json.optString("divaBundleVersion", "")
        }
    }

    companion object {
        private const val TIME_RECORD_FILE_NAME = "time_record.txt"
        private const val HASH_TO_JS_FILE_NAME = "hashtojs.txt"

        /**
         * -1 means not loaded yet. After the first call it is 0 or more, so a missing or
         * non-numeric file is never read again: content "abc" throws NumberFormatException, the
         * value stays 0, and every later call returns 0.
         */
        private var lastTimeRecord = -1L
        private var jsInfoMap = mutableMapOf<String, InternalJSInfo>()

        fun loadLastTimeRecord(context: Context): Long {
            if (lastTimeRecord < 0) {
                val content = FileUtils.readFile(context, TIME_RECORD_FILE_NAME)
                lastTimeRecord = 0L
                if (!TextUtils.isEmpty(content)) {
                    try {
                        lastTimeRecord = content!!.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
            return lastTimeRecord
        }

        fun loadJsInfoMap(context: Context): MutableMap<String, InternalJSInfo> {
            // The reload is gated only on emptiness, so a missing file or one with no keys is read
            // again on every call. Malformed JSON makes JSONObject throw. The same mutable map is
            // returned each time, so changes made by callers persist.
            if (jsInfoMap.isEmpty()) {
                val content = FileUtils.readFile(context, HASH_TO_JS_FILE_NAME)
                if (content != null) {
                    val jsonObject = JSONObject(content)
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val name = keys.next()
                        // optJSONObject gives null when the value is not an object, which stores
                        // an entry with all fields empty under that key.
                        val dIJSInfo = InternalJSInfo(name, jsonObject.optJSONObject(name))
                        jsInfoMap[name] = dIJSInfo
                    }
                }
            }
            return jsInfoMap
        }
    }
}
