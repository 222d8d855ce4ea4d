// The IM SDK's trace report levels.
package com.sankuai.xm.base.trace;

public enum ReportStrategy {
    NORMAL
}
