/*
 * Passes a call on to the per-node hook only when it gets exactly one ShieldDisplayNode argument.
 */
package com.dianping.shield.node.processor.impl.divider

import com.dianping.shield.node.cellnode.ShieldDisplayNode
import com.dianping.shield.node.processor.Processor

abstract class DividerInfoProcessor : Processor() {
    override fun process(vararg obj: Any): Boolean {
        if (obj.size == 1 && obj[0] is ShieldDisplayNode) {
            return processNode(obj[0] as ShieldDisplayNode)
        }

        // Any other argument count or type is ignored.
        return false
    }

    abstract fun processNode(data: ShieldDisplayNode): Boolean
}
