/*
 * Turns a module config response from ModuleDebugger into a ModulesConfig of key/value pairs. Each
 * public getter passes the response to buildKVArray, which makes one KV per config. Each KV's
 * value is the JSON from buildTemplateJson, which runs each group's modules through toKVItem
 * against a key-to-prop map. A module's prop can rename it, drop it, or attach a url and type. A
 * module with no prop keeps its key, with a null url and type 0.
 */
package com.dianping.eunomia

import android.content.Context
import android.text.TextUtils

import com.dianping.eunomia.debug.ModuleDebugger
import com.dianping.eunomia.model.models.Group
import com.dianping.eunomia.model.models.ModuleConfigResponse
import com.dianping.eunomia.model.models.ModuleItem
import com.dianping.eunomia.model.models.ModuleProp
import com.dianping.model.KV
import com.google.gson.Gson

import kotlin.jvm.JvmStatic

object ModuleHelper {


    /**
     * 将 ModuleItem 转成 KVItem
     * 转换不成功时返回 null
     *
     */
    private fun toKVItem(module: ModuleItem, propsMap: Map<String, ModuleProp>): KVItem? {
        // Worked example: with props a (operation 2), b (operation 1, target c) and c (url u, type
        // 3), modules a, b and d give nothing for a, then (c, u, 3) and (d, null, 0).
        var kvItem: KVItem? = null
        // Modules without a key are dropped, just as deleted ones are.
        if (TextUtils.isEmpty(module.key)) {
            return null
        }
        if (propsMap.containsKey(module.key)) {
            val moduleProp = propsMap[module.key]
            val operation = moduleProp?.operation
            if (moduleProp != null && operation != null) {
                when (operation) {
                    1 -> {
                        //修改操作
                        if (!TextUtils.isEmpty((moduleProp.targetModule)) && propsMap.containsKey(moduleProp.targetModule)) {
                            val targetProp = propsMap[moduleProp.targetModule]
                            kvItem = KVItem(moduleProp.targetModule
                                    , targetProp?.url
                                    , targetProp?.type
                                    ?: 0)
                        } else {
                            // When the target has no prop entry, the renamed module gets a null
                            // url and type 0.
                            kvItem = KVItem(moduleProp.targetModule ?: module.key, null, 0)
                        }
                    }
                    2 -> {
                        //删除操作
                        kvItem = null
                    }
                    else -> {
                        //保持原样
                        kvItem = KVItem(
                                module.key
                                , moduleProp.url
                                , moduleProp.type
                        )
                    }
                }
            } else {
                // A prop with no operation keeps the module and copies the prop's url and type,
                // with type defaulting to 0.
                kvItem = KVItem(module.key
                        , moduleProp?.url
                        , moduleProp?.type ?: 0)
            }
        } else {
            kvItem = KVItem(module.key, null, 0)
        }
        return kvItem
    }


    /**
     * 从group中抽取生成layout 的json
     */
    private fun buildTemplateJson(groups: Array<Group>?, props: Array<ModuleProp>): String {

        // With no groups, the config's value is an empty string rather than a JSON list.
        if (groups == null || groups.isEmpty()) {
            return ""
        }
        val fullModulesList = ArrayList<List<KVItem>>()
        val moduleMap = HashMap<String, ModuleProp>()
        props.forEach {
            if (it != null && !TextUtils.isEmpty(it.key)) {
                // On a duplicate key, the later prop replaces the earlier one.
                moduleMap[it.key] = it
            }
        }
        groups.forEach {
            if (it != null && it.modules != null) {
                val curList = ArrayList<KVItem>()
                it.modules.forEach {
                    if (it != null) {
                        val kvItem = toKVItem(it, moduleMap)
                        if (kvItem != null) {
                            curList.add(kvItem)
                        }
                    }
                }
                // A group whose modules were all dropped leaves no inner list, so the list
                // positions need not match the group indices.
                if (!curList.isEmpty()) {
                    fullModulesList.add(curList)
                }
            }
        }
        // The result is a JSON array of arrays of objects with the fields n, url and type; Gson's
        // defaults leave out null urls.
        return Gson().toJson(fullModulesList)
    }

    private fun buildKVArray(res: ModuleConfigResponse?): Array<KV>? {
        // A null return makes isPresent false in both getters, while configs with no entries still
        // count as present.
        if (res == null || res.configs == null || res.moduleProps == null) {
            return null
        }
        val kvList = ArrayList<KV>()
        res.configs.forEach {
            if (it != null) {
                val kv = KV().apply {
                    key = it.key
                    value = buildTemplateJson(it.groups, res.moduleProps)
                }
                kvList.add(kv)
            }
        }
        // With an empty list this returns an empty array.
        return kvList.toTypedArray()
    }

    fun getDebugModulesConfig(): ModulesConfig {
        val res = ModuleDebugger.getDebugConfigResponse()
        return ModulesConfig().apply {
            configs = buildKVArray(res)
            isPresent = configs != null
        }
    }

    fun getModulesConfig(context: Context): ModulesConfig {
        val res = ModuleDebugger.getConfigResponse()
        return ModulesConfig().apply {
            configs = buildKVArray(res)
            isPresent = configs != null
        }
    }

    @JvmStatic
    fun getInstance(): ModuleHelper {
        return this
    }
}
