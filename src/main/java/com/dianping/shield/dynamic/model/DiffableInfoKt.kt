/*
 * Adds computeDiff to any DiffableInfo. It reuses the DynamicDiff that mappingFunc returns for the
 * receiver's key; if the key is null or nothing is mapped, it builds a new one with createFunc.
 * The chosen diff then computes against the receiver and is returned.
 */
@file:JvmName("DiffableInfoKt")

package com.dianping.shield.dynamic.model

import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import java.util.ArrayList

@Suppress("UNCHECKED_CAST")
fun <T : DiffableInfo> DiffableInfo.computeDiff(diffResult: ArrayList<ComputeUnit>, mappingFunc: (String) -> DynamicDiff<T>?, createFunc: (T) -> DynamicDiff<T>, suggestWidth: Int? = null, suggestHeight: Int? = null): DynamicDiff<T> {
    val diff: DynamicDiff<T> = this.key?.let { key ->
        var diff = mappingFunc(key)
        if (diff == null) {
            // The receiver is cast to T without a check, so it must really be an instance of T.
            diff = createFunc(this as T)
        }
        if (diff == null) {
            diff = createFunc(this as T)
        }
        diff
    } ?: kotlin.run {
        createFunc(this as T)
    }
    // Results are appended to the caller's diffResult list, and the optional size hints are passed
    // through unchanged.
    diff.compute(this, diffResult, suggestWidth, suggestHeight)
    return diff
}
