/*
 * Intercepts hooked method calls for remote commands. isSupport records a trace hit unless bit 61
 * of the method value is set, then finds the command for the method number. It either reports a
 * method-start event and lets the call run, or returns true so that accessDispatch takes over.
 * accessDispatch re-invokes the hooked method by reflection and reports start and end data
 * asynchronously through Reporter. The two calls share per-thread state: the command and caller
 * info stored by isSupport are read by the accessDispatch that follows on the same thread, and a
 * per-thread flag makes the reflective re-entry run the original body.
 */
package com.meituan.android.common.holmes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.method.MethodEndArgs;
import com.meituan.android.common.holmes.commands.method.MethodStartArgs;
import com.meituan.android.common.holmes.trace.TraceDelegate;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.RobustArguments;
import com.meituan.robust.RobustExtension;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HolmesRobustExtension implements RobustExtension {

    /**
     * Per-thread toggle, false at start. Example: the first isSupport sees false, sets true and
     * returns true; the reflective call re-enters, sees true, sets false and returns false, so the
     * original body runs; dispatchAndReport's finally forces false again.
     */
    private static final ThreadLocal<Boolean> recursionGuard = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return defaultFlag();
        }

        protected Boolean defaultFlag() {
            return false;
        }
    };

    /**
     * Per thread, maps a key from buildCallKey to the caller class whose dispatch is in progress;
     * entries live only between the put and the finally in dispatchAndReport.
     */
    private static final ThreadLocal<Map<String, String>> activeCallers = new ThreadLocal<Map<String, String>>() {
        @Override
        protected Map<String, String> initialValue() {
            return newCallerMap();
        }

        protected Map<String, String> newCallerMap() {
            return new HashMap<>();
        }
    };

    /**
     * Hands caller info from shouldIntercept to dispatchAndReport on the same thread;
     * dispatchAndReport returns null if it was never set here.
     */
    private static final ThreadLocal<MethodCalls> currentCalls = new ThreadLocal<>();
    /**
     * Set before the ignore check, so an ignored command still replaces the previous one and the
     * following dispatchAndReport returns null.
     */
    private static final ThreadLocal<CommandManager.CommandInfo> currentCommand = new ThreadLocal<>();
    /**
     * When this bit of the method value is not set, the call is recorded in the trace.
     */
    private static final long TRACE_FLAG_MASK = 1L << 61;

    @Override
    public String describeSelfFunction() {
        return "com.meituan.android.common.holmes 动态日志";
    }

    @Override
    public Object accessDispatch(RobustArguments extension) {
        // Relies on the per-thread state left by the isSupport call that returned true.
        return extension != null ? dispatchAndReport(extension.current, extension.methodNumber, extension.methodValue, extension.paramsArray) : null;
    }

    @Override
    public boolean isSupport(RobustArguments extension) {
        return extension != null && shouldIntercept(extension.current, extension.methodNumber, extension.methodValue, extension.paramsArray);
    }

    @Override
    public void notifyListner(String string) {

    }

    /**
     * Returns true only for a result-needing command when the thread is not inside the reflective
     * re-entry; every other path returns false so the original method runs.
     */
    private static boolean shouldIntercept(@Nullable Object instance, String id, long trace, @Nullable Object[] args) {
        // Trace recording happens for every hooked call with bit 61 clear, before any command
        // check.
        if ((trace & TRACE_FLAG_MASK) == 0L) {
            TraceDelegate.getInstance().recordTrace(id);
        }

        if (!CommandManager.hasCommand(id)) {
            return false;
        }

        CommandManager.CommandInfo command = CommandManager.getCommandInfo(id);
        if (command == null) {
            return false;
        }
        currentCommand.set(command);

        if (command.isIgnored()) {
            return false;
        }

        convertByteArgsToBoolean(args);

        // Null means no PatchProxy.isSupport frame or no usable caller frame, so nothing is
        // reported.
        MethodCalls calls = captureCallerInfo();
        if (calls == null) {
            return false;
        }
        currentCalls.set(calls);

        MethodStartArgs methodStartArgs = new MethodStartArgs(instance, id, args, calls.className, calls.methodName, calls.callStack);

        // Only these commands are dispatched, because dispatchAndReport runs the method and hands
        // its result to handleMethodEnd.
        if (command.needsResult()) { // 递归调用
            String caller = calls.className;
            String callerKey = buildCallKey(instance, caller, id);
            String existCaller = activeCallers.get().get(callerKey);
            // An entry for this key from a different caller class means another dispatch is in
            // progress on this thread; this call gets a start report only and runs normally.
            if (existCaller != null && !existCaller.equals(caller)) {
                reportMethodStart(methodStartArgs, command);
                return false;
            }

            Boolean recursion = recursionGuard.get();
            recursionGuard.set(!recursion); // 设置递归调用
            return !recursion;
        }

        reportMethodStart(methodStartArgs, command);
        return false;
    }

    /**
     * Rewrites the array in place: each Byte becomes a Boolean, false only for zero, so 0 gives
     * false and 5 or -1 give true. A null array is left alone.
     */
    private static void convertByteArgsToBoolean(@Nullable Object[] args) {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object obj = args[i];
                if (obj instanceof Byte) {
                    args[i] = ((Byte) obj).byteValue() != 0;
                }
            }
        }
    }

    private static void reportMethodStart(@NonNull MethodStartArgs methodStartArgs, @NonNull CommandManager.CommandInfo command) {
        List<Data> dataList = CommandManager.handleMethodStart(methodStartArgs, command);
        Reporter.reportDataListAsync(dataList);
    }


    /**
     * Start data is built before the call and end data after it, and both go out in one
     * asynchronous report. In debug mode a throwing call propagates wrapped and nothing is
     * reported, but the finally still clears the caller entry and the guard.
     */
    private static Object dispatchAndReport(@Nullable Object instance,
                                      String id,
                                      long trace,
                                      @Nullable Object[] args) {
        CommandManager.CommandInfo command = currentCommand.get();
        if (command == null) {
            return null;
        }

        if (command.isIgnored()) {
            return null;
        }

        MethodCalls calls = currentCalls.get();
        if (calls == null) {
            return null;
        }

        String className = calls.className;
        String methodName = calls.methodName;

        convertByteArgsToBoolean(args);

        Object result = null;
        MethodStartArgs startArgs = new MethodStartArgs(instance, id, args, className, methodName, calls.callStack);
        String callerKey = buildCallKey(instance, className, id);
        // The returned list is appended to with addAll below.
        List<Data> dataList = CommandManager.handleMethodStart(startArgs, command);
        try {
            // Lets shouldIntercept recognise the reflective re-entry through this key.
            activeCallers.get().put(callerKey, className);
            Throwable throwable = null;

            try {
                // Uses the class and method names taken from the stack; the re-entered hook
                // reaches isSupport again, where the guard lets the original body run.
                result = invokeMethod(className, methodName, instance, args);
            } catch (Throwable t) {
                throwable = t;
                if (Holmes.isDebug()) {
                    throw new RuntimeException(t);
                } else {
                    // Outside debug mode the hooked caller receives null and the throwable still
                    // reaches handleMethodEnd.
                    result = null;
                }
            }

            MethodEndArgs endArgs = new MethodEndArgs(startArgs, result, throwable);
            dataList.addAll(CommandManager.handleMethodEnd(endArgs, command));
            Reporter.reportDataListAsync(dataList);
        } finally {
            activeCallers.get().remove(callerKey);
            // Reset unconditionally, so the next hooked call on this thread starts from false
            // whether or not the re-entry flipped it back.
            recursionGuard.set(false);
        }

        return result;
    }

    /**
     * Parameter types are the runtime classes of the arguments. A declared method with exactly
     * those parameter classes is preferred; otherwise one whose parameters accept the arguments.
     */
    private static Object invokeMethod(String className, String methodName, Object instance, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        // A null args array leaves params null, which getDeclaredMethod treats as no parameters
        // and findDeclaredMethod as arity zero.
        Class[] params = null;
        if (args != null) {
            params = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = args[i] != null ? args[i].getClass() : null;
            }
        }

        // Only methods declared in this exact class are searched, not inherited ones.
        Class<?> beanClass = Class.forName(className);
        Method method = findDeclaredMethod(beanClass, methodName, params);
        // Allows private methods; a null instance works only for static methods.
        method.setAccessible(true);
        return method.invoke(instance, args);
    }

    /**
     * Primitive parameters never match the exact lookup, because arguments arrive boxed (an int
     * parameter against Integer.class). The scan then takes the first same-named declared method
     * of equal arity whose parameters all accept their arguments. getDeclaredMethods has no fixed
     * order, so any of several compatible overloads may be chosen.
     */
    private static Method findDeclaredMethod(Class<?> beanClass, String methodName, Class[] params) throws NoSuchMethodException {
        try {
            return beanClass.getDeclaredMethod(methodName, params);
        } catch (NoSuchMethodException ignored) {
            // fall through to a compatible match
        }
        int count = params == null ? 0 : params.length;
        for (Method m : beanClass.getDeclaredMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(methodName) || types.length != count) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < count && match; i++) {
                match = acceptsArg(types[i], params[i]);
            }
            if (match) {
                return m;
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    /**
     * A null argument fits any reference type but no primitive. For a primitive, the boxed default
     * read from a one-element array gives its wrapper: int yields Integer.class. Only an exact
     * wrapper match counts, so an Integer does not fit a long parameter.
     */
    private static boolean acceptsArg(Class<?> type, Class<?> argClass) {
        if (argClass == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            return Array.get(Array.newInstance(type, 1), 0).getClass() == argClass;
        }
        return type.isAssignableFrom(argClass);
    }

    @NonNull
    private static String buildCallKey(@Nullable Object instance, @NonNull String className, @NonNull String methodNumber) {
        if (instance == null) {
            return className + "/" + methodNumber;
        }

        return instance.hashCode() + "/" + methodNumber;
    }

    /**
     * Every frame after the first PatchProxy.isSupport frame is kept. The first kept frame gives
     * the hooked method's class and name and is removed; the rest become the call stack. Later
     * isSupport frames stay in the stack because the flag is never cleared.
     */
    private static MethodCalls captureCallerInfo() {
        StackTraceElement[] eles = new Throwable().getStackTrace();
        List<StackTraceElement> callStack = new ArrayList<>();
        boolean meetHook = false;
        for (int i = 0; i < eles.length; i++) {
            StackTraceElement ele = eles[i];
            if (meetHook) {
                callStack.add(ele);
            } else {
                String methodName = ele.getMethodName();
                if (TextUtils.equals(ele.getClassName(), PatchProxy.class.getName())
                        && TextUtils.equals(methodName, "isSupport")) {
                    meetHook = true;
                }
            }
        }
        if (callStack.isEmpty()) {
            return null;
        }

        StackTraceElement caller = callStack.remove(0);
        String callerClass = caller.getClassName();
        String callerMethod = caller.getMethodName();
        if (TextUtils.isEmpty(callerClass) || TextUtils.isEmpty(callerMethod)) {
            return null;
        }
        return new MethodCalls(callerClass, callerMethod, callStack);
    }


    /**
     * Per-thread record of the hooked caller and the frames beyond it.
     */
    private static class MethodCalls {
        private String className;
        private String methodName;
        private List<StackTraceElement> callStack;

        MethodCalls(String className, String methodName, List<StackTraceElement> callStack) {
            this.className = className;
            this.methodName = methodName;
            this.callStack = callStack;
        }
    }


}
