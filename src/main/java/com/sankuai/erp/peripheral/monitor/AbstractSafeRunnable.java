/*
 * Runs the subclass's doRun and prints any Exception it throws, so a failing task ends without
 * passing the exception on.
 */
package com.sankuai.erp.peripheral.monitor;

abstract class AbstractSafeRunnable implements Runnable {

    @Override
    public void run() {
        try {
            doRun();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void doRun();
}
