/*
 * Wraps work so that any Throwable thrown by a subclass's execute() is caught in run(). It is then
 * reported to the MsiContext, when one is present, with code 9987 and logged, instead of reaching
 * the running thread.
 */
package com.meituan.msi.saferun;

import android.text.TextUtils;

import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;

public abstract class SafeRunnable implements Runnable {
    MsiContext context;

    public SafeRunnable(MsiContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable exception) {
            // A null or empty exception message is replaced by a fixed text.
            String message = !TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() :
                    "exception occur in execute run method";
            if (context != null) {
                context.onError(message, MsiCommonErrorCode.fromCode(9987));
            }
            ApiLog.logError(message);
        }
    }

    public abstract void execute();
}
