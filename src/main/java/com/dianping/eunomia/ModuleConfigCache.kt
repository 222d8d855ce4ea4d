/*
 * Pairs a module config response with a flag for asset origin.
 */
package com.dianping.eunomia

import com.dianping.eunomia.model.models.ModuleConfigResponse

internal data class ModuleConfigCache constructor(var fromAsset: Boolean, var data: ModuleConfigResponse)
