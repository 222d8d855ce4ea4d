/*
 * An immutable snapshot of one call, filled once by the constructor; only the target and the
 * arguments have getters.
 */
package com.meituan.android.common.holmes.commands.method;

import java.util.List;

/**
 * A patched method's call as it starts: its instance, id, arguments and caller.
 */
public class MethodStartArgs {

    private final Object target;
    private final String methodId;
    private final Object[] args;
    private final String className;
    private final String methodName;
    private final List<StackTraceElement> callStack;

    public MethodStartArgs(Object target, String methodId, Object[] args, String className, String methodName,
                           List<StackTraceElement> callStack) {
        this.target = target;
        this.methodId = methodId;
        this.args = args;
        this.className = className;
        this.methodName = methodName;
        this.callStack = callStack;
    }

    public Object getTarget() {
        return target;
    }

    /**
     * Hands out the array the constructor received, not a copy, so changes made through it show in
     * this object too.
     */
    public Object[] getArgs() {
        return args;
    }
}
