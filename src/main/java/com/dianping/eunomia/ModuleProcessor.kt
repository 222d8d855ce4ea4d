/*
 * Turns a downloaded module configuration response into the data to store, either by accepting a
 * full response or by merging a patch into the cached one. processResponse is the entry point: it
 * checks the response, reads ModuleStore.cache for patches and calls mergeResponse, which overlays
 * the patch's configs and props on the cached ones by key. The returned ProcessResult pairs a
 * success flag with the response to keep, which is null when nothing should change or processing
 * failed.
 */
package com.dianping.eunomia

import android.text.TextUtils
import com.dianping.eunomia.model.models.ModuleConfig
import com.dianping.eunomia.model.models.ModuleConfigResponse
import com.dianping.eunomia.model.models.ModuleProp

object ModuleProcessor {

    /**
     * Needs a cached base whose configs and moduleProps are both non-empty, otherwise returns
     * null. The result always takes the delta's timeStamp and md5, and any exception thrown while
     * merging also yields null.
     */
    private fun mergeResponse(delta: ModuleConfigResponse, base: ModuleConfigResponse?): ModuleConfigResponse? {
        if (base == null) {
            ModuleMonitor.logError(ModuleProcessor::class.java, "merge:cache data null")
            return null
        }
        if (base.configs == null || base.configs.isEmpty() || base.moduleProps == null || base.moduleProps.isEmpty()) {
            ModuleMonitor.logError(ModuleProcessor::class.java, "merge:cache configs/moduleProps null")
            return null
        }
        val mc = ModuleConfigResponse()
        mc.timeStamp = delta.timeStamp
        mc.md5 = delta.md5
        try {
            // An empty delta list leaves the base list as it is; configs and props are merged
            // independently.
            if (delta.configs == null || delta.configs.isEmpty()) {
                mc.configs = base.configs
            } else {
                val list = arrayListOf<ModuleConfig>()
                val map = hashMapOf<String, ModuleConfig>()
                // A delta entry with an empty key is ignored, and for duplicate keys the last one
                // wins.
                for (config in delta.configs) {
                    if (config != null && !TextUtils.isEmpty(config.key)) {
                        map[config.key] = config
                    }
                }
                // delta entries replace base entries; a delta config without groups removes it
                for (config in base.configs) {
                    // Base order is kept, base entries with a null key are dropped, and each
                    // matched delta entry is removed from the map so only new keys remain for the
                    // append step.
                    if (config != null && config.key != null) {
                        if (map.containsKey(config.key)) {
                            val override_config = map.remove(config.key)
                            if (override_config != null && override_config.groups != null && override_config.groups.isNotEmpty()) {
                                list.add(override_config)
                            }
                        } else {
                            list.add(config)
                        }
                    }
                }
                // Keys only in the delta are appended after the base entries, in HashMap iteration
                // order.
                for (entry in map.entries) {
                    list.add(entry.value)
                }
                mc.configs = list.toArray(arrayOf(ModuleConfig()))
            }
            if (delta.moduleProps == null || delta.moduleProps.isEmpty()) {
                mc.moduleProps = base.moduleProps
            } else {
                val list = arrayListOf<ModuleProp>()
                val map = hashMapOf<String, ModuleProp>()
                // Example: base A(type 1), B(type 2) and delta B(type -1), C(type 0) merge to A,
                // C.
                for (prop in delta.moduleProps) {
                    if (prop != null && !TextUtils.isEmpty(prop.key)) {
                        map[prop.key] = prop
                    }
                }
                // delta entries replace base entries; a delta prop with a negative type removes it
                for (prop in base.moduleProps) {
                    if (prop != null && prop.key != null) {
                        if (map.containsKey(prop.key)) {
                            val override_prop = map.remove(prop.key)
                            if (override_prop != null && override_prop.type >= 0) {
                                list.add(override_prop)
                            }
                        } else {
                            list.add(prop)
                        }
                    }
                }
                // New props with a negative type are skipped here as well, so a delete for a key
                // unknown to the base adds nothing.
                for (entry in map.entries) {
                    if (entry.value.type >= 0) list.add(entry.value)
                }
                mc.moduleProps = list.toArray(arrayOf(ModuleProp()))
            }
        } catch (e: Exception) {
            ModuleMonitor.logError(ModuleProcessor::class.java, "merge:failed \nerror message:" + e.message)
            return null
        }

        return mc
    }

    /**
     * A null response, or a patch with no configs and no props, counts as success with nothing to
     * store.
     */
    fun processResponse(mcr: ModuleConfigResponse?): ProcessResult {
        if (mcr == null) {
            return ProcessResult(true, null)
        }
        if (mcr.patch) {
            if ((mcr.configs == null || mcr.configs.isEmpty()) && (mcr.moduleProps == null || mcr.moduleProps.isEmpty())) {
                return ProcessResult(true, null)
            }
            // A patch can only be applied to a cache that did not come from assets; otherwise it
            // fails without merging.
            val cacheBox: ModuleConfigCache? = ModuleStore.cache
            if (cacheBox == null || cacheBox.fromAsset) {
                ModuleMonitor.logError(ModuleProcessor::class.java, "process:patch is true, cache null / cache from asset")
                return ProcessResult(false, null)
            } else {
                val result: ModuleConfigResponse? = mergeResponse(mcr, cacheBox.data)
                // Success follows the merge result, so any merge failure is reported as false.
                return ProcessResult(result != null, result)
            }
        } else {
            // A full response must carry both configs and moduleProps to be accepted, and is then
            // returned unchanged.
            if (mcr.configs == null || mcr.configs.isEmpty() || mcr.moduleProps == null || mcr.moduleProps.isEmpty()) {
                ModuleMonitor.logError(ModuleProcessor::class.java, "process:patch is false, response configs/moduleProps null")
                return ProcessResult(false, null)
            } else {
                return ProcessResult(true, mcr)
            }
        }
    }
}
