// The IM SDK's runnable that carries no trace context to the thread it runs on.
package com.sankuai.xm.base.trace;

public abstract class NoTraceRunnable implements Runnable {
}
