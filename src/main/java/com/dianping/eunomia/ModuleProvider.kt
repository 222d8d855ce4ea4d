/*
 * Reads the current ModuleStore.response and turns it into page templates and a frame value for a
 * page key. A template is a list of groups, each a list of ModuleConfigItem built from a config's
 * modules combined with the props keyed by module key; props can drop a module or redirect it to
 * another. Synchronous and asynchronous lookups try keys in order, return the first non-empty
 * template and report a hit or miss with elapsed milliseconds to ModuleMonitor. Asynchronous calls
 * work on the io scheduler and deliver results on the Android main thread.
 */
package com.dianping.eunomia

import android.text.TextUtils
import com.dianping.eunomia.handler.ModuleConfigCallback
import com.dianping.eunomia.handler.ModuleShopViewHandler
import com.dianping.eunomia.model.models.ExtraProp
import com.dianping.eunomia.model.models.ModuleConfig
import com.dianping.eunomia.model.models.ModuleConfigResponse
import com.dianping.eunomia.model.models.ModuleItem
import com.dianping.eunomia.model.models.ModuleProp
import com.dianping.model.ModulesExtra
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object ModuleProvider {

    /**
     * Missing or non-positive priorities become Int.MAX_VALUE; positive values pass through
     * unchanged.
     */
    private fun priorityOf(originPri: Int?): Int {
        if (originPri == null || originPri <= 0) {
            return Integer.MAX_VALUE
        }
        return originPri
    }

    /**
     * Returns null for a module with an empty key or one whose prop has operation 2. A module
     * without a prop gets an empty url, type 0 and no data.
     */
    private fun createConfigItem(module: ModuleItem, propsMap: Map<String, ModuleProp>): ModuleConfigItem? {
        if (TextUtils.isEmpty(module.key)) {
            return null
        }
        return if (propsMap.containsKey(module.key)) {
            val prop = propsMap[module.key]
            // operation 2 drops the module, operation 1 redirects it to targetModule
            if (prop?.operation == 2) {
                null
            } else if (prop?.operation == 1) {
                // Example: module "a" with pri 3 and prop operation 1 targeting "b", where prop
                // "b" has url "u" and type 2, gives key "b", pri 3, url "u", type 2. The priority
                // always comes from the source module.
                val target_key = prop.targetModule
                ModuleConfigItem().apply {
                    if (!TextUtils.isEmpty(target_key) && propsMap.containsKey(target_key)) {
                        val target_prop = propsMap[target_key]
                        key = target_key
                        pri = priorityOf(module.pri)
                        url = target_prop?.url
                        type = target_prop?.type ?: 0
                        data = target_prop?.data ?: emptyArray<ExtraProp>()
                    } else {
                        // When the target has no prop of its own, the key still becomes
                        // targetModule and the data comes from the redirecting prop.
                        key = prop.targetModule
                        pri = priorityOf(module.pri)
                        url = ""
                        type = 0
                        data = prop.data ?: emptyArray<ExtraProp>()
                    }
                }
            } else {
                ModuleConfigItem().apply {
                    key = module.key
                    pri = priorityOf(module.pri)
                    url = prop?.url
                    type = prop?.type ?: 0
                    data = prop?.data ?: emptyArray<ExtraProp>()
                }
            }
        } else {
            ModuleConfigItem().apply {
                key = module.key
                pri = priorityOf(module.pri)
                url = ""
                type = 0
                data = emptyArray<ExtraProp>()
            }
        }
    }

    /**
     * Uses the first config whose key equals key. The result is empty when there is no response,
     * no match or no groups, and groups that end up with no items are left out.
     */
    private fun buildTemplate(key: String?, mc: ModuleConfigResponse?): ArrayList<java.util.ArrayList<ModuleConfigItem>> {
        val template = arrayListOf<ArrayList<ModuleConfigItem>>()
        if (mc == null || mc.configs == null || mc.configs.isEmpty()) {
            return template
        }
        var config: ModuleConfig? = null
        for (c in mc.configs) {
            if (c != null && !TextUtils.isEmpty(c.key) && c.key == key) {
                config = c
                break
            }
        }
        if (config?.groups != null) {
            // Later props with the same key replace earlier ones in this map.
            val map = hashMapOf<String, ModuleProp>()
            mc.moduleProps?.forEach {
                if (it != null && !TextUtils.isEmpty(it.key)) {
                    map.put(it.key, it)
                }
            }
            config.groups.forEach {
                if (it?.modules != null) {
                    val list = arrayListOf<ModuleConfigItem>()
                    it.modules.forEach {
                        if (it != null) {
                            val m = createConfigItem(it, map)
                            if (m != null) {
                                list.add(m)
                            }
                        }
                    }
                    if (list.isNotEmpty()) {
                        template.add(list)
                    }
                }
            }
        }
        return template
    }

    /**
     * Returns the frame of the first config matching key, which is 1 when that config has no extra
     * or no frame; returns null for a null key or no match.
     */
    fun findFrame(arr: Array<ModuleConfig?>, key: String?): Int? {
        if (key == null) {
            return null
        }
        for (config in arr) {
            if (config != null && !TextUtils.isEmpty(config.key) && config.key == key) {
                return frameOf(config.extra)
            }
        }
        return null
    }

    fun getFrame(shopView: String?, shopViewWithBiz: String?, callback: ModuleShopViewHandler?) {
        // The business-specific key is tried before the plain shop view key.
        Observable.create<Int> {
            var frame: Int? = null
            val mc = ModuleStore.response
            if (mc != null && mc.configs != null) {
                frame = findFrame(mc.configs, shopViewWithBiz)
                if (frame == null) {
                    frame = findFrame(mc.configs, shopView)
                }
            }
            if (frame != null) {
                it.onNext(frame)
                it.onCompleted()
            } else {
                it.onError(Exception())
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            callback?.handleFrame(it)
        }, {
            // Any failure, including no matching config, reports frame 0, unlike the 1 used for a
            // matched config without a frame.
            callback?.handleFrame(0)
        })
    }

    /**
     * Runs on the calling thread; an empty template is recorded as a miss and returned as is.
     */
    fun getTemplateByKey(key: String?): List<java.util.ArrayList<ModuleConfigItem>> {
        val timeStart = System.currentTimeMillis()
        var template = arrayListOf<java.util.ArrayList<ModuleConfigItem>>()
        val mc = ModuleStore.response
        if (mc != null) {
            template = buildTemplate(key, mc)
        }
        if (template.isEmpty()) {
            ModuleMonitor.recordMiss(key, System.currentTimeMillis() - timeStart)
        } else {
            ModuleMonitor.recordHit(key, System.currentTimeMillis() - timeStart)
        }
        return template
    }

    fun getTemplatesByKeys(keys: Array<String?>?): List<java.util.ArrayList<ModuleConfigItem>> {
        val timeStart = System.currentTimeMillis()
        if (keys == null || keys.isEmpty()) {
            ModuleMonitor.recordMiss("", System.currentTimeMillis() - timeStart)
            return arrayListOf<java.util.ArrayList<ModuleConfigItem>>()
        }
        val mc = ModuleStore.response
        if (mc != null) {
            for (key in keys) {
                val template = buildTemplate(key, mc)
                if (!template.isEmpty()) {
                    ModuleMonitor.recordHit(key, System.currentTimeMillis() - timeStart)
                    return template
                }
            }
        }
        // Misses are recorded under the first key, even when several keys were tried.
        ModuleMonitor.recordMiss(keys[0], System.currentTimeMillis() - timeStart)
        return arrayListOf<java.util.ArrayList<ModuleConfigItem>>()
    }

    fun getTemplateAsync(keys: Array<String?>?, callback: ModuleConfigCallback?) {
        // The start time is taken before scheduling, so recorded times include the wait for the io
        // thread.
        val timeStart = System.currentTimeMillis()
        if (keys == null || keys.isEmpty()) {
            ModuleMonitor.recordMiss("", System.currentTimeMillis() - timeStart)
            // With no keys the callback is invoked at once on the calling thread rather than on
            // the main thread.
            callback?.onTemplate(arrayListOf<java.util.ArrayList<ModuleConfigItem>>())
            return
        }
        Observable.create<List<java.util.ArrayList<ModuleConfigItem>>> {
            val mc = ModuleStore.response
            if (mc != null) {
                for (key in keys) {
                    val template = buildTemplate(key, mc)
                    if (!template.isEmpty()) {
                        ModuleMonitor.recordHit(key, System.currentTimeMillis() - timeStart)
                        it.onNext(template)
                        it.onCompleted()
                        return@create
                    }
                }
            }
            ModuleMonitor.recordMiss(keys[0], System.currentTimeMillis() - timeStart)
            // The error path makes the subscriber hand the callback an empty list, so callers
            // receive onTemplate on both hit and miss.
            it.onError(Exception())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            callback?.onTemplate(it)
        }, {
            callback?.onTemplate(arrayListOf<java.util.ArrayList<ModuleConfigItem>>())
        })
    }

    private fun frameOf(extra: ModulesExtra?): Int {
        return extra?.frame ?: 1
    }
}
