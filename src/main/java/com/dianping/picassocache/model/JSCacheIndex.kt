/*
 * Wraps a list of PicassoJsModel and converts it to and from a DPObject, storing the list under
 * "cacheIndexArray". Each element is converted by PicassoJsModel itself.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject
import com.dianping.picassocache.PicassoJsModel

class JSCacheIndex {
    var picassoJsModels: ArrayList<PicassoJsModel>

    constructor(picassoJsModels: ArrayList<PicassoJsModel>) {
        this.picassoJsModels = picassoJsModels
    }

    constructor(dpObject: DPObject) {
        // A missing or empty array yields an empty list, so an index read back is never null.
        picassoJsModels = arrayListOf()
        val dpArray = dpObject.getArray("cacheIndexArray")
        if (dpArray != null) {
            if (dpArray.isEmpty()) {
                return
            }
            for (dpItem in dpArray) {
                picassoJsModels.add(PicassoJsModel(dpItem))
            }
        }
    }

    fun toDpObject(): DPObject {
        val list = mutableListOf<DPObject?>()
        for (model in picassoJsModels) {
            list.add(model.toDpObject())
        }
        // Element order is kept, so a round trip returns the models in the same sequence.
        return DPObject().edit().putArray("cacheIndexArray", list.toTypedArray()).generate()
    }
}
