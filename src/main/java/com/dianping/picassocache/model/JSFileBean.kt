/*
 * Holds one cached JS file's name, time, content, hashcode and version data, plus preload and diva
 * bundle details. toDpObject writes the same keys that the DPObject constructor reads, so a bean
 * survives a round trip through DPObject. The overloaded constructors each set a longer prefix of
 * the fields and leave the rest at their declared defaults.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

class JSFileBean {
    var name: String? = null
    var time: Long = 0
    var content: String? = null
    var hashcode: String? = null
    var appVersion = 0
    /**
     * The empty-string defaults apply only to the positional constructors. The DPObject
     * constructor overwrites them with whatever getString returns.
     */
    var jsUpdateVersion: String? = ""
    var isPreLoadCache = false
    var divaBundleName: String? = ""
    var divaBundleVersion: String? = ""

    /**
     * The key names here must match those in toDpObject exactly. Renaming one on either side
     * breaks reading of previously saved data.
     */
    constructor(dpObject: DPObject) {
        name = dpObject.getString("name")
        time = dpObject.getLong("time")
        content = dpObject.getString("content")
        hashcode = dpObject.getString("hashcode")
        appVersion = dpObject.getInt("appVersion")
        jsUpdateVersion = dpObject.getString("jsUpdateVersion")
        isPreLoadCache = dpObject.getBoolean("isPreLoadCache")
        divaBundleName = dpObject.getString("divaBundleName")
        divaBundleVersion = dpObject.getString("divaBundleVersion")
    }

    fun toDpObject(): DPObject {
        return DPObject().edit()
            .putString("name", name)
            .putLong("time", time)
            .putString("hashcode", hashcode)
            .putString("content", content)
            .putInt("appVersion", appVersion)
            .putString("jsUpdateVersion", jsUpdateVersion)
            .putBoolean("isPreLoadCache", isPreLoadCache)
            .putString("divaBundleName", divaBundleName)
            .putString("divaBundleVersion", divaBundleVersion)
            .generate()
    }

    /**
     * This leaves jsUpdateVersion, divaBundleName and divaBundleVersion as empty strings and
     * isPreLoadCache false.
     */
    constructor(
        name: String,
        hashcode: String,
        time: Long,
        content: String?,
        appVersion: Int
    ) {
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
    }

    /**
     * This is the same as the five-argument form, but it also sets jsUpdateVersion. It still
     * leaves isPreLoadCache false and both diva fields empty.
     */
    constructor(
        name: String,
        hashcode: String,
        time: Long,
        content: String?,
        appVersion: Int,
        jsUpdateVersion: String?
    ) {
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
        this.jsUpdateVersion = jsUpdateVersion
    }

    /**
     * This adds isPreLoadCache. divaBundleName and divaBundleVersion stay as empty strings.
     */
    constructor(
        name: String,
        hashcode: String,
        time: Long,
        content: String?,
        appVersion: Int,
        jsUpdateVersion: String?,
        isPreLoadCache: Boolean
    ) {
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
        this.jsUpdateVersion = jsUpdateVersion
        this.isPreLoadCache = isPreLoadCache
    }

    /**
     * This is the only positional constructor that sets every field.
     */
    constructor(
        name: String,
        hashcode: String,
        time: Long,
        content: String?,
        appVersion: Int,
        jsUpdateVersion: String?,
        isPreLoadCache: Boolean,
        divaBundleName: String?,
        divaBundleVersion: String?
    ) {
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
        this.jsUpdateVersion = jsUpdateVersion
        this.isPreLoadCache = isPreLoadCache
        this.divaBundleName = divaBundleName
        this.divaBundleVersion = divaBundleVersion
    }
}
