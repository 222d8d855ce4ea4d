/*
 * Holds one scroll tab's settings: index, title, nested lists of module names and configs, and
 * optional extras, tag and arguments.
 */
package com.dianping.shield.components.scrolltab.model

import android.os.Bundle
import com.dianping.eunomia.ModuleConfigItem
import com.dianping.shield.framework.ShieldConfigInfo
import java.io.Serializable

class ScrollTabConfigModel(var index: String, var title: String) {
    var itemNames: ArrayList<ArrayList<String>> = ArrayList()
    var moduleItems: ArrayList<ArrayList<ModuleConfigItem>> = ArrayList()
    var shieldConfigs: ArrayList<ArrayList<ShieldConfigInfo>> = ArrayList()
    /**
     * Null until set, unlike the list fields, which start as empty lists.
     */
    var extras:HashMap<String,Serializable>? = null
    var selected:Boolean = false
    var tag:String? = null
    var arguments:Bundle? = null
}
