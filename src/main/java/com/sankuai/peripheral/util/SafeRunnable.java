/*
 * Runnable base whose run calls doWork and routes its failures. An InterruptedException ends the
 * run, with the interrupt flag set again or left clear depending on restoreInterrupt. Other
 * throwables go to handleError, which prints the stack trace unless overridden.
 */
package com.sankuai.peripheral.util;

/**
 * Description :
 * restoreInterrupt—为true时屏蔽打断，不恢复线程的打断标记
 * rethrowErrors—为true时屏蔽错误，Error也交给handleError处理
 */
public abstract class SafeRunnable implements Runnable {
    private final boolean restoreInterrupt;
    private final boolean rethrowErrors;


    public SafeRunnable(boolean restoreInterrupt, boolean rethrowErrors) {
        this.restoreInterrupt = restoreInterrupt;
        this.rethrowErrors = rethrowErrors;
    }

    public SafeRunnable() {
        // The defaults set the interrupt flag again and send every Error to handleError.
        this(false, true);
    }

    @Override
    public final void run() {
        try {
            doWork();
        } catch (InterruptedException e) {
            // 恢复线程的打断标记
            if (!restoreInterrupt) {
                // With restoreInterrupt false the flag is set again, so code further up the thread
                // still sees the interrupt; true leaves it cleared.
                Thread.currentThread().interrupt();
            }
        } catch (Throwable e) {
            // An Error is rethrown only when rethrowErrors is false; when it is true, Errors reach
            // handleError like Exceptions.
            if (!rethrowErrors && (e instanceof Error)) {
                // Error直接抛出，不交给handleError
                throw e;
            }
            handleError(e);
        }
    }

    protected void handleError(Throwable e) {
        e.printStackTrace();
    }

    protected abstract void doWork() throws InterruptedException;
}
