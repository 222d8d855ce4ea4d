// The IM SDK's trace context carried across threads.
package com.sankuai.xm.base.trace;

public class TraceInfo {
}
