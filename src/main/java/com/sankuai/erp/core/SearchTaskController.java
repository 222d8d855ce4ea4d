/*
 * Counts probe tasks handed to a thread pool and the results they report, and turns those counts
 * into callbacks. A state of searching, idle or finished, plus the state before it, decides
 * whether a report is counted, forwarded to onPrinterFound, closes the search with onFinish, or is
 * answered with onNoTasks. startSearch must run before submit so the callback is set.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.SearchPrintTO;

import java.util.concurrent.ThreadPoolExecutor;

class SearchTaskController {

    private static final int STATE_SEARCHING = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_FINISHED = 2;
    private int taskCount = 0;
    private int finishedCount = 0;
    private TaskCallBack callback;
    private ThreadPoolExecutor executor;
    private int state;
    private int previousState;

    SearchTaskController(ThreadPoolExecutor pool) {
        this.executor = pool;
        reset();
    }

    private void reset() {
        taskCount = 0;
        finishedCount = 0;
    }

    private synchronized void setState(int state) {
        this.previousState = this.state;
        this.state = state;
    }

    protected void submit(SafeRunnable runnable) {
        if(!isExecutorAlive(executor)){
            return;
        }
        synchronized (this) {
            taskCount++;
            setState(STATE_SEARCHING);
        }
        executor.execute(runnable);
    }

    protected int getPoolSize(){
        int count = 0;
        if(isExecutorAlive(executor)){
            count = executor.getCorePoolSize();
        }
        return count;
    }

    protected void shutdown() {
        if(isExecutorAlive(executor)){
            executor.shutdown();
        }
    }

    /**
     * Reports count only while searching. With no tasks, or just after cancel moved searching to
     * idle, it calls onNoTasks and sets previousState to idle, so later late reports do nothing.
     * The report that brings finishedCount up to taskCount calls onFinish.
     */
    protected synchronized void reportResult(SearchPrintTO printer) {
        if (state == STATE_SEARCHING) {
            finishedCount++;
        }
        if (taskCount == 0 || (state == STATE_IDLE && previousState == STATE_SEARCHING)) {
            setState(STATE_IDLE);
            callback.onNoTasks();
            return;
        }
        if (state == STATE_SEARCHING) {
            setState(STATE_SEARCHING);
            callback.onPrinterFound(printer);
            if (finishedCount == taskCount) {
                setState(STATE_FINISHED);
                callback.onFinish();
            }
        }

    }

    /**
     * The callback is set before cancel because cancel reports null at once, and with counts just
     * zeroed that reaches this callback's onNoTasks.
     */
    protected void startSearch(TaskCallBack callback) {
        this.callback = callback;
        reset();
        cancel();
    }

    /**
     * Does nothing once the executor is dead; otherwise queued probes are dropped while running
     * ones finish.
     */
    protected void cancel() {
        if(isExecutorAlive(executor)) {
            setState(STATE_IDLE);
            reportResult(null);
            executor.getQueue().clear();
        }
    }

    private boolean isExecutorAlive(ThreadPoolExecutor executor){
        return executor != null
                && !executor.isShutdown()
                && !executor.isTerminated()
                && !executor.isTerminating();
    }

    public void setExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    interface TaskCallBack {

        void onPrinterFound(SearchPrintTO printer);

        void onNoTasks();

        void onFinish();

    }
}
