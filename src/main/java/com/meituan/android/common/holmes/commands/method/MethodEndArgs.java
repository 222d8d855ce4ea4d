package com.meituan.android.common.holmes.commands.method;

/**
 * A patched method's call as it ends: its start, and the result or what it threw.
 */
public class MethodEndArgs {

    private final MethodStartArgs startArgs;
    private final Object result;
    private final Throwable throwable;

    public MethodEndArgs(MethodStartArgs startArgs, Object result, Throwable throwable) {
        this.startArgs = startArgs;
        this.result = result;
        this.throwable = throwable;
    }

    public Object getResult() {
        return result;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
