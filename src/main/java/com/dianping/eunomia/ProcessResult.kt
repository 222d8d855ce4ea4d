package com.dianping.eunomia

import com.dianping.eunomia.model.models.ModuleConfigResponse

/**
 * A processed response: whether it was accepted, and the response to store (null when nothing changes).
 */
data class ProcessResult(val success: Boolean, val response: ModuleConfigResponse?)
