/*
 * Runs the matched target of a route and, only after that succeeds, lets any following node run. A
 * ROUTER target is launched as an Activity whose extras carry the message params plus a random
 * operation id; the node keeps its emitter and registers itself with ActivityLifecycle under that
 * id, and the chain continues only when onResult is later called with 1. An ACTION target is a
 * static method invoked with the message and a Subject through which it reports its outcome.
 */
package com.sankuai.saas.framework.route.execute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.route.enumeration.RouteResult;
import com.sankuai.saas.framework.route.enumeration.RouteTarget;
import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.ActivityLifecycle;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Emitter;
import rx.Subscriber;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * 目标执行节点类
 *
 */
public final class TargetExecutable extends AbsExecutable {
    private static final String TAG = "TargetExe";
    private final ExecutableManager manager = ExecutableManager.getInstance();
    /**
     * Set only after an Activity launch succeeds and read by onResult; it stays null for actions
     * and for failed launches.
     */
    @Nullable
    private Emitter<Integer> emitter;
    @NonNull
    private final RouteInfo routeInfo;
    @NonNull
    private final Context context;
    @NonNull
    private final RouteMessage routeMessage;

    /**
     * Only routeInfo and routeMessage are checked; context is used as given.
     */
    public TargetExecutable(@NonNull Context context, @NonNull RouteInfo routeInfo, @NonNull RouteMessage routeMessage) {
        Preconditions.requireNonNullWithMessage(routeInfo, "the condition uri shouldn't be empty");
        Preconditions.requireNonNullWithMessage(routeMessage, "the route message shouldn't be null");

        this.context = context;
        this.routeInfo = routeInfo;
        this.routeMessage = routeMessage;
    }

    @Override
    public void execute(@NonNull Emitter<Integer> emitter) {
        int targetType = this.routeInfo.getTargetType();
        // Any target type other than ROUTER takes the action branch below.
        Preconditions.checkStateWithMessage(targetType == RouteTarget.ROUTER || targetType == RouteTarget.ACTION, "only support router and action in route");
        if (targetType == RouteTarget.ROUTER) {
            executeRouter(emitter);
        } else {
            // action
            executeAction(emitter);
        }
    }

    /**
     * A missing class or method logs and emits ACTION_INVOKE_FAILED without invoking anything.
     */
    private void executeAction(@NonNull final Emitter<Integer> emitter) {
        Class clz = manager.findActionClass(routeInfo);
        Method method = manager.findActionMethod(routeInfo);
        Preconditions.checkState((clz != null && method != null) || BundleContext.isRelease());

        if (clz == null || method == null) {
            BundleLog.logRouteException(TAG, routeInfo, routeMessage, "load action fail, the action is " + this.routeInfo, null);
            emitResult(emitter, RouteResult.ACTION_INVOKE_FAILED);
            return;
        }

        invokeAction(clz, emitter, method);
    }

    private void executeRouter(@NonNull Emitter<Integer> emitter) {
        final Class clz = manager.findRouterClass(routeInfo);
        Preconditions.checkStateWithMessage(clz != null || BundleContext.isRelease(), "couldn't load router, the uri is " + this.routeInfo.getPlainUri());
        if (clz == null) {
            BundleLog.logRouteException(TAG, routeInfo, this.routeMessage, "load router activity fail, the router is " + this.routeInfo, null);
            emitResult(emitter, RouteResult.ROUTER_INVOKE_FAILED);
        } else {

            Intent intent = new Intent(this.context, clz);
            if (!Activity.class.isInstance(this.context)) {
                // 给非 activity 的 intent 添加 flag, 不然启动 activity 会异常
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Bundle bundle = new Bundle();
            // Each param is copied as a String extra; the operation id is put afterwards, so a
            // param named __routerOpeId is overwritten.
            Set<Map.Entry<String, String>> params = this.routeMessage.getParams().entrySet();
            for (Map.Entry<String, String> param : params) {
                bundle.putString(param.getKey(), param.getValue());
            }
            // A fresh UUID per launch is the key that links the launched Activity back to this
            // node through ActivityLifecycle.
            String opeId = UUID.randomUUID().toString();
            bundle.putString("__routerOpeId", opeId);
            intent.putExtras(bundle);
            try {
                // A requestCode above -1 (e.g. 0) launches for result, which casts context to
                // Activity; a non-Activity context throws ClassCastException, caught below as
                // ROUTER_INVOKE_FAILED.
                if (this.routeMessage.getRequestCode() > -1) {
                    ((Activity) this.context).startActivityForResult(intent, this.routeMessage.getRequestCode());
                } else {
                    this.context.startActivity(intent);
                }
                // The emitter is stored and the node registered only after the start call returns,
                // so a failed launch leaves nothing waiting on onResult.
                this.emitter = emitter;
                ActivityLifecycle.getInstance().registerExecutable(opeId, this);
            } catch (Exception e) {
                BundleLog.logRouteException(TAG, routeInfo, this.routeMessage, "launch activity(" + this.routeInfo.getTargetClz() + ") fail", null);
                emitResult(emitter, RouteResult.ROUTER_INVOKE_FAILED);
            }
        }
    }

    /**
     * Unlike the condition path, completing without a value counts as success and runs the next
     * node. onNext(SUCCESS) does the same, and any other code, e.g. CONDITION_REFUSED (7), is
     * emitted as the final result; the done flag lets only the first signal count.
     */
    private void invokeAction(@NonNull Class clz, @NonNull final Emitter<Integer> emitter, @NonNull Method method) {
        Object result = null;
        Subject<Integer, Integer> subject = PublishSubject.create();
        subject.subscribe(new Subscriber<Integer>() {
            boolean done = false;

            @Override
            public void onCompleted() {
                if (!done) {
                    executeNext(emitter);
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
            public void onNext(Integer routeResult) {
                if (!done) {
                    if (routeResult.intValue() == RouteResult.SUCCESS) {
                        executeNext(emitter);
                    } else {
                        emitResult(emitter, routeResult);
                    }
                }
                done = true;
            }
        });
        try {
            // Passing the Class as receiver means the action method must be static; a thrown
            // exception is reported through the subject as ACTION_INVOKE_FAILED, so it reaches the
            // emitter through the subscriber above.
            result = method.invoke(clz, this.routeMessage, subject);
        } catch (IllegalAccessException e) {
            BundleLog.logRouteException(TAG, routeInfo, this.routeMessage, "plz check condition's method signature permission, the uri is " + this.routeInfo.getPlainUri(), e);
            subject.onNext(RouteResult.ACTION_INVOKE_FAILED);
        } catch (InvocationTargetException e) {
            BundleLog.logRouteException(TAG, routeInfo, this.routeMessage, "invoke condition fail, the uri is " + this.routeInfo.getPlainUri(), e);
            subject.onNext(RouteResult.ACTION_INVOKE_FAILED);
        } catch (Exception e) {
            BundleLog.logRouteException(TAG, routeInfo, this.routeMessage, "there happens unknown exception when invoke condition method, the uri is " + this.routeInfo.getPlainUri(), e);
            subject.onNext(RouteResult.ACTION_INVOKE_FAILED);
        }
        // an action method is expected to return nothing
        if (result != null && !(result instanceof Void)) {
            emitResult(emitter, RouteResult.ACTION_INVOKE_FAILED);
        }
    }

    /**
     * Continues the chain only when the result code is 1 and an emitter was stored; any other
     * code, or a call with no stored emitter, does nothing, leaving the stream open.
     */
    public void onResult(int resultCode) {
        if (this.emitter != null && resultCode == 1) {
            executeNext(emitter);
        }
    }
}
