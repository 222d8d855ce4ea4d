// The IM SDK's trace kinds.
package com.sankuai.xm.base.trace;

public enum TraceType {
    normal
}
