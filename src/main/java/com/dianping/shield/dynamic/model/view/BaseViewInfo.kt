/*
 * Declares the nullable, mostly mutable properties that a view description exposes on top of
 * DiffableInfo. Only viewType is read-only, and column span can be set only through a method, with
 * no getter.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.model.extra.MGEInfo
import com.dianping.shield.dynamic.model.extra.MidasInfo
import org.json.JSONObject

interface BaseViewInfo : DiffableInfo {

    /**
     * Kept as a parsed JSON object, unlike data, which is a plain string.
     */
    var context : JSONObject?

    var linkUrl: String?

    val viewType: Int?

    var data: String?

    var extras: Map<String, String>?

    var tag: String?

    var mgeInfo: MGEInfo?

    var clickMgeInfo: MGEInfo?

    var midasInfo: MidasInfo?

    var title: String?
    var subtitle: String?

    var rowSpan: Int?

    /**
     * 该section的占列数
     */
    fun setColumnSpan(columnSpan: Int?)
}
