/*
 * Converts a React Native array of anchor entries into AnchorInfo objects, copying each entry's
 * moduleKey and the section and row in its anchorIndexPath map; a null array, or one whose
 * converted form isn't an ArrayList, yields null.
 */
package com.dianping.gcmrnmodule.managers

import com.dianping.gcmrnmodule.wrapperviews.base.toSerializableList
import com.facebook.react.bridge.ReadableArray
import java.io.Serializable

fun parseAnchorInfos(array: ReadableArray?): ArrayList<MRNModuleAnchorManager.AnchorInfo>? {
    return buildAnchorInfoList(array)
}

private fun buildAnchorInfoList(array: ReadableArray?): ArrayList<MRNModuleAnchorManager.AnchorInfo>? {
    return (array?.toSerializableList() as? ArrayList<Serializable>)
        ?.map { anyMap ->
            val map = anyMap as HashMap<*, *>
            val indexPathMap = map["anchorIndexPath"] as? HashMap<*, *>
            val section = indexPathMap?.get("section")
            val row = indexPathMap?.get("row")

            MRNModuleAnchorManager.AnchorInfo().apply {
                // A missing moduleKey becomes the string "null", since toString is called on a
                // nullable value.
                moduleKey = map["moduleKey"].toString()
                // Section and row are set only when they are Int; otherwise the index path is left
                // untouched.
                if (section is Int) {
                    this.indexPath().section = section
                }
                if (row is Int) {
                    this.indexPath().row = row
                }

            }
        }?.toCollection(ArrayList())

}
