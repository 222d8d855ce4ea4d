package com.dianping.eunomia

import com.dianping.eunomia.model.models.ModuleConfigResponse

/**
 * The module configs in use: the cached response and whether it came from the app's assets.
 */
object ModuleStore {

    @Volatile
    internal var cache: ModuleConfigCache? = null

    val response: ModuleConfigResponse?
        get() = cache?.data

    /**
     * Runs a response through ModuleProcessor and keeps the result; false when it was refused.
     */
    fun update(mcr: ModuleConfigResponse?, fromAsset: Boolean): Boolean {
        val result = ModuleProcessor.processResponse(mcr)
        val data = result.response
        if (result.success && data != null) {
            cache = ModuleConfigCache(fromAsset, data)
        }
        return result.success
    }
}
