/*
 * Checks one routing condition and decides whether the chain goes on. It resolves the condition's
 * class and method through the shared ExecutableManager, invokes the method reflectively with the
 * route message, and maps the outcome: true continues to the next node, false emits
 * CONDITION_REFUSED, and a lookup, invocation or return-type problem emits
 * CONDITION_INVOKE_FAILED. Sync conditions return a Boolean directly; async ones receive a Subject
 * and report through it.
 */
package com.sankuai.saas.framework.route.execute;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.route.enumeration.RouteResult;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import rx.Emitter;
import rx.Subscriber;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * 条件执行节点类
 */
public final class ConditionExecutable extends AbsExecutable {
    private static final String TAG = "CondExe";
    private final ExecutableManager manager = ExecutableManager.getInstance();
    private final ConditionInfo info;
    @NonNull
    private RouteMessage message;

    public ConditionExecutable(@NonNull ConditionInfo info, @NonNull RouteMessage message) {
        Preconditions.requireNonNullWithMessage(info, "the condition obj shouldn't be empty");
        Preconditions.requireNonNullWithMessage(message, "the route message shouldn't be null");
        this.info = info;
        this.message = message;
    }

    @Override
    public void execute(@NonNull final Emitter<Integer> emitter) {
        loadAndInvoke(this.info, emitter);
    }

    /**
     * Async path: the condition receives a Subject and signals later. The subscriber's done flag
     * lets only the first signal count, so onNext(true) followed by onCompleted runs executeNext
     * once and ignores the completion. Completing without any value counts as an invocation
     * failure.
     */
    private void invokeWithCallback(@NonNull Class clz, @NonNull Method method, @NonNull final ConditionInfo info, @NonNull final Emitter<Integer> emitter) {
        Object result = null;
        Subject<Boolean, Boolean> subject = PublishSubject.create();
        subject.subscribe(new Subscriber<Boolean>() {
            boolean done = false;

            @Override
            public void onCompleted() {
                if (!done) {
                    emitResult(emitter, RouteResult.CONDITION_INVOKE_FAILED);
                }
                done = true;
            }

            @Override
            public void onError(Throwable e) {
                if (!done) {
                    emitter.onError(e);
                }
                done = true;
            }

            @Override
            public void onNext(Boolean allow) {
                if (!done) {
                    if (allow) {
                        executeNext(emitter);
                    } else {
                        emitResult(emitter, RouteResult.CONDITION_REFUSED);
                    }
                }
                done = true;
            }
        });

        try {
            // The Class object is passed as receiver, which Method.invoke ignores only for static
            // methods, so the condition method must be static; any exception here completes the
            // subject with no value, which the subscriber turns into CONDITION_INVOKE_FAILED.
            result = method.invoke(clz, this.message, subject);
        } catch (IllegalAccessException e) {
            BundleLog.logConditionException(TAG, info, message, "plz check condition's method signature permission, the uri is " + info.getUri(), e);
            subject.onCompleted();
        } catch (InvocationTargetException e) {
            BundleLog.logConditionException(TAG, info, message, "invoke condition fail, the uri is " + info.getUri(), e);
            subject.onCompleted();
        } catch (Exception e) {
            BundleLog.logConditionException(TAG, info, message, "there happens unknown exception when invoke condition method, the uri is " + info.getUri(), e);
            subject.onCompleted();
        }

        // an async condition method is expected to return nothing
        if (result != null && !(result instanceof Void)) {
            emitResult(emitter, RouteResult.CONDITION_INVOKE_FAILED);
        }
    }

    /**
     * Sync path: the method takes only the route message, and its return value decides the result.
     * Exceptions are logged and leave result null.
     */
    private void invokeSync(@NonNull Class clz, @NonNull Method method, @NonNull ConditionInfo info, @NonNull Emitter<Integer> emitter) {
        Object result = null;
        try {
            result = method.invoke(clz, this.message);
        } catch (IllegalAccessException e) {
            BundleLog.logConditionException(TAG, info, message, "plz check condition's method signature permission, the uri is " + info.getUri(), e);
        } catch (InvocationTargetException e) {
            BundleLog.logConditionException(TAG, info, message, "invoke condition fail, the uri is " + info.getUri(), e);
        } catch (Exception e) {
            BundleLog.logConditionException(TAG, info, message, "there happens unknown exception when invoke condition method, the uri is " + info.getUri(), e);
        }

        // The condition holds in release builds whatever the result; in other builds it requires
        // the call to have produced a value.
        Preconditions.checkStateWithMessage(result != null || BundleContext.isRelease(), "there happens a exception when invoke condition method, plz check");

        // Mapping example: Boolean.TRUE runs the next node, Boolean.FALSE emits CONDITION_REFUSED,
        // and null or a non-Boolean such as a String emits CONDITION_INVOKE_FAILED.
        if (result == null) {
            emitResult(emitter, RouteResult.CONDITION_INVOKE_FAILED);
        } else if (result instanceof Boolean) {
            boolean allowNext = Boolean.class.cast(result);
            if (allowNext) {
                executeNext(emitter);
            } else {
                emitResult(emitter, RouteResult.CONDITION_REFUSED);
            }
        } else {
            emitResult(emitter, RouteResult.CONDITION_INVOKE_FAILED);
        }
    }

    /**
     * Both lookups go through the manager's uri-keyed caches. A missing class or method emits
     * CONDITION_INVOKE_FAILED, then logs, and returns before any invocation is attempted.
     */
    private void loadAndInvoke(@NonNull ConditionInfo info, @NonNull final Emitter<Integer> emitter) {
        Class clz = manager.findConditionClass(info);
        Method method = manager.findConditionMethod(info);
        Preconditions.checkState((clz != null && method != null) || BundleContext.isRelease());

        if (clz == null || method == null) {
            emitResult(emitter, RouteResult.CONDITION_INVOKE_FAILED);
            BundleLog.logConditionException(TAG, info, message, "load condition fail, the uri is " + info.getUri(), null);
            return;
        }

        if (info.isSync()) {
            invokeSync(clz, method, info, emitter);
        } else {
            // asyn
            invokeWithCallback(clz, method, info, emitter);
        }
    }
}
