/*
 * Runs a subclass's execute() so that any Throwable it throws is reported through CrashReporter
 * with code 1 and tag "safeRun" rather than escaping the running thread.
 */
package com.meituan.crashreporter.thread;

import com.meituan.crashreporter.CrashReporter;

public abstract class Task implements Runnable {

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable e) {
            CrashReporter.reportThrowableWithCode(e, 1, "safeRun", false);
        }
    }

    public abstract void execute();
}
