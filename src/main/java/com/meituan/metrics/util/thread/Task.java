/*
 * Wraps doRun so that any Throwable it throws is reported to the crash reporter instead of
 * escaping run.
 */
package com.meituan.metrics.util.thread;

import com.meituan.crashreporter.CrashReporter;

public abstract class Task implements Runnable {
  @Override
  public final void run() {
    try {
      doRun();
    } catch (Throwable e) {
      CrashReporter.reportThrowableWithCode(e, 1, "safeRun", false);
    }
  }
  
  public abstract void doRun();
}
