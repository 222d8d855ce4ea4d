/*
 * Derives a rule's flags from a trace type. A normal type gets only the normal flag, and every
 * other type gets both flags.
 */
package com.sankuai.xm.monitor.trace.rule;

import com.sankuai.xm.base.trace.TraceType;

public class DefaultRule extends Rule {

    public DefaultRule(TraceType type) {
        if (type == TraceType.normal){
            flags = FLAG_NORMAL;
        } else {
            // Bitwise OR sets both bits, 0x02 | 0x01 = 0x03.
            flags = FLAG_DETAILED | FLAG_NORMAL;
        }
    }
}
