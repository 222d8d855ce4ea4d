package com.sankuai.saas.framework.condition;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.exception.LoopedConditionException;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The class used to manage the {@link ConditionInfo}
 * <p>
 * the class could manage conditions, these conditions register in.
 * Of course, the class could find condition by it's {@link ConditionInfo#uri}
 *
 */
public final class ConditionCenter {

    /**
     * lock for registered conditions
     */
    private final Lock lock = new ReentrantLock();

    /**
     * the registered conditions
     */
    private Map<String, ConditionInfo> conditions = new HashMap<>();

    /**
     * the constructor for the class
     */
    private ConditionCenter() { }

    /**
     * Only one instance of the class in the BundlePlatform.
     * @see com.sankuai.saas.framework.BundleContext
     * @return the only instance in the current State
     */
    public static ConditionCenter getInstance() {
        // The holder class is initialized on the first call, and the JVM makes that initialization
        // happen once even across threads.
        return InnerHolder.instance;
    }

    /**
     * Find the appointed condition by {@code Uri}, which registered previously
     * <p>
     *     There is nothing effort if condition isn't registered
     * @param uri the appointed {@code Uri} which would be found
     * @return target condition, or null if doesn't find it
     */
    @Nullable
    public ConditionInfo getCondition(@NonNull String uri) {
        // In debug an empty uri throws; otherwise the check below returns null for it.
        if (BundleContext.isDebug()) {
            Preconditions.requireNonEmptyWithMessage(uri, "plz input legal uri");
        }

        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        try {
            lock.lock();
            return conditions.get(uri);
        } finally {
            lock.unlock();
        }
    }

    /**
     * According to dependent conditions to compute the suitable order to execute them
     * <p>
     * this method might be use deep-first-search
     * @param conditions the uris of the conditions to resolve
     * @return the conditions in execution order, or an empty list if nothing is passed
     * @throws LoopedConditionException if there is looped dependent-conditions
     */
    @NonNull
    public List<ConditionInfo> resolveConditions(List<String> conditions)
            throws LoopedConditionException {
        // Null or empty input gives an immutable empty list.
        if (conditions == null || conditions.size() == 0) {
            return Collections.emptyList();
        }

        List<ConditionInfo> needed = new ArrayList<>();
        // Every requested uri must be registered, and an unknown one fails here before any
        // sorting. A uri repeated in the list is placed only once, because the sort skips
        // conditions it has already placed.
        for (String uri : conditions) {
            ConditionInfo condition = getCondition(uri);
            Preconditions.requireNonNullWithMessage(condition, "couldn't find necessary condition, plz register it, " +
                    "the uri is " + uri);
            needed.add(condition);
        }

        return ConditionUtils.sortByDependencies(needed);
    }

    /**
     * Method to register the conditions, which are appointed by other Bundles
     * @param conditions  registered objects
     */
    public void registerAll(List<ConditionInfo> conditions) {
        if (conditions == null || conditions.size() == 0) {
            return;
        }

        try {
            lock.lock();
            // A duplicate uri throws partway through the list, and conditions earlier in the same
            // list stay registered.
            for (ConditionInfo condition : conditions) {
                if (this.conditions.containsKey(condition.getUri())) {
                    throw new IllegalArgumentException("the condition has been registered, " +
                            "the condition uri = " + condition.getUri());
                } else {
                    this.conditions.put(condition.getUri(), condition);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Method to register the condition, which is appointed by module
     * @param condition registered objects
     */
    public void register(ConditionInfo condition) {
        // A single registration goes through the same duplicate check and lock.
        registerAll(Collections.singletonList(condition));
    }

    /**
     * Method to unregister the condition, which is appointed by module
     * @param condition remove objects
     * @return the unregister result, false occurs when the condition isn't registered
     */
    public boolean unregister(ConditionInfo condition) {
        if (condition == null) {
            return false;
        }

        try {
            lock.lock();
            boolean result;
            // Removal is by uri only, so any ConditionInfo with the same uri removes the stored
            // one.
            result = conditions.remove(condition.getUri()) != null;

            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Method to unregister the conditions, which is appointed by module
     * @param conditions removed objects
     */
    public void unregisterAll(List<ConditionInfo> conditions) {
        if (conditions == null || conditions.size() == 0) {
            return;
        }

        try {
            lock.lock();
            for (ConditionInfo condition : conditions) {
                // Uris that are not registered are ignored, and nothing reports them.
                this.conditions.remove(condition.getUri());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The class is responsible to hold only one instance of {@link ConditionCenter}.
     */
    private static class InnerHolder {
        private static final ConditionCenter instance = new ConditionCenter();
    }
}
