/*
 * A named group of JSFileBean entries that converts to and from a DPObject under the keys "name"
 * and "jsFiles". Each file is converted by JSFileBean.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

class JSFileGroup {
    var name: String? = null
    var jsFiles: ArrayList<JSFileBean>

    /**
     * The list is stored by reference, so later changes such as replaceJsFile also change the
     * caller's list.
     */
    constructor(name: String, jsFiles: ArrayList<JSFileBean>) {
        this.name = name
        this.jsFiles = jsFiles
    }

    constructor(n: String) {
        this.name = n
        jsFiles = arrayListOf()
    }

    /**
     * A missing or empty "jsFiles" array gives an empty list.
     */
    constructor(dpObject: DPObject) {
        name = dpObject.getString("name")
        jsFiles = arrayListOf()
        val dpArray = dpObject.getArray("jsFiles")
        if (dpArray != null) {
            if (dpArray.isEmpty()) {
                return
            }
            for (dpItem in dpArray) {
                jsFiles.add(JSFileBean(dpItem))
            }
        }
    }

    /**
     * After this call the group holds exactly one file, whatever it held before.
     */
    fun replaceJsFile(jsFileBean: JSFileBean) {
        jsFiles.clear()
        jsFiles.add(jsFileBean)
    }

    fun toDpObject(): DPObject {
        val list = mutableListOf<DPObject?>()
        for (jsFileBean in jsFiles) {
            list.add(jsFileBean.toDpObject())
        }
        return DPObject().edit()
            .putString("name", name)
            .putArray("jsFiles", list.toTypedArray())
            .generate()
    }
}
