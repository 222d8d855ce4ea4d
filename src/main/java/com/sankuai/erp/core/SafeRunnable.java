/*
 * Base for pool tasks whose run() calls the subclass's doRun() and logs any Throwable from it, so
 * a failing task does not propagate to its worker thread.
 */
package com.sankuai.erp.core;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 类描述: SafeRunnable
 * 执行时捕获并记录所有异常
 *
 **/
public abstract class SafeRunnable implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger("SafeRunnable");

    @Override
    public void run() {
        try {
            doRun();
        } catch (Throwable e) {
            logger.error("run()", e);
        }
    }

    /**
     * 执行
     */
    protected abstract void doRun();
}
