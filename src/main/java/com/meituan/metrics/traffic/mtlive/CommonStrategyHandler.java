/*
 * Base of a chain of traffic strategies. handle runs the subclass's checkStrategy and reports the
 * request through ReportUtil when it passes. Otherwise it hands the request to the handler set
 * with setNextHandler. A passing handler stops the chain, so the order the handlers are linked in
 * sets which strategy wins.
 */
package com.meituan.metrics.traffic.mtlive;

import androidx.annotation.NonNull;

public abstract class CommonStrategyHandler implements IStrategyHandler {
    public static final String TAG = "CommonStrategyHandler";
    private IStrategyHandler nextHandler;

    @Override
    public boolean handle(@NonNull LiveStrategyRequest request) {
        // Reporting happens only after a passing check, because checkStrategy is what fills
        // outPutRequest with the reason and totals.
        if (checkStrategy(request)) {
            report(request);
            return true;
        } else {
            if (nextHandler != null) {
                nextHandler.handle(request);
            }
            return false;
        }
    }

    /**
     * 策略的检查方法
     *
     * @param request LiveStrategyRequest
     * @return boolean
     */
    protected abstract boolean checkStrategy(@NonNull LiveStrategyRequest request);

    @Override
    public void report(@NonNull LiveStrategyRequest request) {
        ReportUtil.reportTrace(request);
        ReportUtil.reportData(request);
    }

    @Override
    public void setNextHandler(@NonNull IStrategyHandler next) {
        nextHandler = next;
    }
}
