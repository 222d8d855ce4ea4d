/*
 * Base for models that publish results on the shared bus. emit and postAsync both end in dispatch
 * with the sticky flag set, where a static interceptor shared by all models may veto the event.
 * postAsync always defers to the main thread, even when called on it.
 */
package com.meituan.banma.base.common.model;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.ThreadManager;
import com.meituan.banma.base.common.bus.BusProvider;
import com.meituan.banma.base.common.log.LogUtils;

public abstract class BaseModel {

    private static final String                TAG         = "BaseModel";
    private static IBaseModelInterceptor       interceptor;

    protected void dispatch(Object event, boolean isSticky) {
        boolean shouldIntercept = false;
        if (isSticky && interceptor != null) {
            shouldIntercept = interceptor.shouldIntercept(event);
        }
        // In debug mode subscriber exceptions reach the caller; otherwise they are passed to the
        // interceptor, if any, and logged.
        if (!shouldIntercept) {
            if (CommonAgent.isDebugMode()) {
                BusProvider.getBus().post(event);
            } else {
                try {
                    BusProvider.getBus().post(event);
                } catch (Exception e) {
                    if (interceptor != null) {
                        interceptor.onError(e);
                    }
                    LogUtils.logThrowable(TAG, e);
                }
            }
        }
    }

    public static void setInterceptor(IBaseModelInterceptor interceptor) {
        BaseModel.interceptor = interceptor;
    }

    protected void postAsync(final Object event) {
        ThreadManager.postToMain(new Runnable() {

            @Override
            public void run() {
                emit(event);
            }
        });
    }

    protected void emit(Object event) {
        dispatch(event, true);
    }
}
