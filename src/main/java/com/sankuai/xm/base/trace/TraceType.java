// The IM SDK's trace kinds.
package com.sankuai.xm.base.trace;

public enum TraceType {
    normal,
    /** The end of a traced flow (say, the UI updated). */
    end
}
