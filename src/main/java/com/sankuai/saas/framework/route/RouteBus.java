package com.sankuai.saas.framework.route;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.condition.ConditionCenter;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.route.execute.ConditionExecutable;
import com.sankuai.saas.framework.route.execute.IExecutable;
import com.sankuai.saas.framework.route.execute.TargetExecutable;
import com.sankuai.saas.framework.route.fallback.RouteFallbackManager;
import com.sankuai.saas.framework.route.filter.RouteFilterManager;
import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.Ternary;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * The class used to do jump business, it is responsible to control the fundamental routing
 * <p>
 * the route would execute in topological ordering with chain of conditions, the order will
 * be computed by dependent attribute of {@link ConditionInfo}, which are found in the
 * {@link ConditionCenter}
 *
 */
public class RouteBus {

    /**
     * Represent the fallback has handled the message
     */
    private static final int CODE_SUCCESS = 1;

    /**
     * Represent the message has been dropped by the filters
     */
    private static final int CODE_FILTERED = 4;

    /**
     * Represent the message should go on to the next step
     */
    private static final int CODE_RUNNING = -1;

    /**
     * Represent no route matched the message
     */
    private static final int CODE_MISMATCH = 5;

    /**
     * hold the route center, which can find the {@link RouteInfo}
     * by {@link RouteMessage}
     */
    private final RouteCenter routeCenter = RouteCenter.getInstance();

    /**
     * hold the filter manager, which can filter message before find route
     */
    private final RouteFilterManager filterManager = RouteFilterManager.getInstance();

    /**
     * hold the condition center, which can find the {@link ConditionInfo}
     * by {@link ConditionInfo#uri}
     */
    private final ConditionCenter conditionCenter = ConditionCenter.getInstance();

    private RouteBus() {
        super();
    }

    /**
     * Only one instance of the class in the current process
     *
     * @return the only instance of the class
     */
    public static RouteBus getInstance() {
        return InnerHolder.instance;
    }

    // 第一步：检查message
    private static RouteMessage checkMessage(Context context, RouteMessage message) throws Exception {
        Preconditions.requireNonNullWithMessage(context, "the context used to route shouldn't be null");
        Preconditions.requireNonNullWithMessage(message, "the route message shouldn't be null");

        return message;
    }

    // 第二步：Filter
    private Ternary filterMessage(RouteMessage message) {
        RouteMessage filtered = filterManager.applyFilters(message);
        // The Ternary holds (message, route, code). A null from the filters gives CODE_FILTERED,
        // and the null message makes later steps pass the tuple through unchanged.
        return Ternary.of(filtered, null, filtered == null ? CODE_FILTERED : CODE_RUNNING);
    }

    // 第三步：寻找route
    private Ternary matchRoute(Ternary tuple) {
        Ternary result;
        // A filtered tuple goes on unchanged and keeps CODE_FILTERED.
        if (tuple.first != null) {
            RouteInfo route = routeCenter.findRoute((RouteMessage) tuple.first);
            result = Ternary.of((RouteMessage) tuple.first, route, route == null ? CODE_MISMATCH : CODE_RUNNING);
        } else {
            result = tuple;
        }

        return result;
    }

    // 第4步：执行
    private Observable dispatchRoute(Context context, Ternary tuple) {
        Observable observable;
        // Only a matched route runs the chain; no match runs the fallbacks; a filtered message
        // just emits its stored code.
        if ((int) tuple.third == CODE_RUNNING) {
            // The chain runs again on each subscription, and BUFFER holds any values it emits
            // before downstream asks for them.
            observable = Observable.create(emitter -> executeRoute(context, tuple, emitter), Emitter.BackpressureMode.BUFFER);
        } else if ((int) tuple.third == CODE_MISMATCH) {
            observable = Observable.fromCallable(() -> runFallback(context, tuple));
        } else {
            observable = Observable.fromCallable(() -> extractResult(tuple));
        }

        return observable;
    }

    private void executeRoute(Context context, Ternary tuple, Emitter emitter) {
        try {
            executeChain(context, (RouteInfo) tuple.second, (RouteMessage) tuple.first, emitter);
        } catch (Exception e) {
            // Errors while resolving or building the chain, such as an unregistered condition,
            // reach the subscriber through onError instead of escaping.
            emitter.onError(e);
        }
    }

    /**
     * Method to perform the routing from current context to found target of {@code uri}
     *
     * @param context the appointed context used to route
     * @param message the message used to do routing
     * @return the observable that emits the result code of the routing
     * @see RouteMessage
     */
    @NonNull
    public Observable<Integer> routeMessage(@NonNull Context context, @NonNull RouteMessage message) {
        // Nothing runs until subscription; a null context or message then reaches the subscriber
        // through onError rather than throwing here.
        return Observable.fromCallable(() -> checkMessage(context, message))
                .map(this::filterMessage)
                .map(this::matchRoute)
                .flatMap(ternary -> RouteBus.this.dispatchRoute(context, ternary));
    }

    /**
     * Method to perform the routing from current context to found target of {@code uri}
     *
     * @param context the appointed context used to route
     * @param uri     the appointed {@code Uri} for routing
     * @return the observable that emits the result code of the routing
     */
    @NonNull
    public Observable<Integer> routeUri(@NonNull Context context, @NonNull String uri) {
        // The uri is validated lazily, so an empty uri also arrives as onError.
        return Observable.fromCallable(() -> createMessage(context, uri))
                .flatMap(message -> RouteBus.this.routeResolved(context, message));
    }

    private static RouteMessage createMessage(Context context, String uri) throws Exception {
        Preconditions.requireNonNullWithMessage(context, "the context used to route shouldn't be null");
        Preconditions.requireNonEmptyWithMessage(uri, "the route uri shouldn't be empty");

        return new RouteMessage(context, uri);
    }

    /**
     * Resolve the conditions of the message and the route into their execution order,
     * chain them in front of the target and execute the chain
     *
     * @param context  the appointed context as a param of {@link RouteBus#routeMessage(Context, RouteMessage)}
     * @param info     the {@code routeInfo} to get the appointed conditions
     * @param message  the message to route
     * @param emitter  the emitter to accept the response
     */
    private void executeChain(@NonNull Context context, @NonNull RouteInfo info,
                              @NonNull RouteMessage message, @NonNull Emitter<Integer> emitter) {
        // Message conditions come before route conditions, and this order sets the order of
        // conditions that do not depend on each other.
        List<String> uris = new ArrayList<>(message.getConditions());
        uris.addAll(info.getConditions());
        List<ConditionInfo> conditions = conditionCenter.resolveConditions(uris);

        IExecutable previous = new TargetExecutable(context, info, message);
        // Built from back to front, so the first sorted condition runs first and the target runs
        // last. For example, sorted [B, A] gives B, then A, then the target.
        for (int index = conditions.size() - 1; index >= 0; --index) {
            ConditionInfo temp = conditions.get(index);
            IExecutable current = new ConditionExecutable(temp, message);
            current.setNext(previous);
            previous = current;
        }

        previous.execute(emitter);
    }

    /**
     * Get the result code stored in the tuple
     *
     * @param tuple the tuple that contains the result code
     * @return the response of routing
     * @throws Exception the exception that might be thrown
     */
    private static Integer extractResult(Ternary tuple) throws Exception {
        return (Integer) tuple.third;
    }

    /**
     * Run the fallbacks for the message which matched no route
     *
     * @param tuple the tuple that contains the message
     * @return the response of routing
     * @throws Exception the exception that might be thrown
     */
    private static Integer runFallback(Context context, Ternary tuple) throws Exception {
        // True from the fallbacks becomes CODE_SUCCESS; false keeps CODE_MISMATCH.
        return RouteFallbackManager.getInstance().processFallbacks(context, (RouteMessage) tuple.first) ?
                CODE_SUCCESS : CODE_MISMATCH;
    }

    /**
     * Sends uri routing through the same filter, match and dispatch steps as routeMessage.
     */
    private Observable routeResolved(Context context, RouteMessage message) {
        return routeMessage(context, message);
    }

    /**
     * The class is responsible to hold only one instance of {@link RouteBus}.
     */
    private static class InnerHolder {
        private static final RouteBus instance = new RouteBus();
    }
}
