package com.sankuai.saas.framework.condition;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Condition
 * <p>
 * condition is one of element in chain of {@link com.sankuai.saas.framework.route.RouteBus}'s routing,
 * the conditions are executed before the target of the route.
 * <p>
 * The conditions could be linked together by their dependencies.
 */
public final class ConditionInfo {

    /**
     * Identity is the uri alone; sync, target, method and dependencies are ignored. The center's
     * map and the sort's visited checks both rely on this.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ConditionInfo) {
            ConditionInfo info = (ConditionInfo) o;
            return TextUtils.equals(uri, info.uri);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        // Built on the first call and reused afterwards; every field it prints is final.
        if (TextUtils.isEmpty(cachedString)) {
            cachedString = "ConditionInfo[ uri = " + uri + ", sync = " + sync + ", targetClz = " +
                    targetClz + ", method = " + method + " ]";
        }

        return cachedString;
    }

    private final boolean sync;

    @NonNull private final String method;
    @NonNull private final String targetClz;
    @NonNull private final String uri;

    /**
     * the cache string of instance
     */
    private String cachedString;

    /**
     * it stores the children nodes(condition uri) of current condition in the condition chain
     */
    private final List<String> dependencies;

    private ConditionInfo(Builder builder) {
        this.sync = builder.sync;
        this.uri = builder.uri;
        this.targetClz = builder.targetClz;
        this.method = builder.method;
        // Copies the builder list, so later setDependencies calls on the builder do not change a
        // built condition.
        this.dependencies = new ArrayList<>(builder.dependencies);
    }

    @NonNull
    public List<String> getDependencies() {
        // Returns the internal list itself, so changes made to it change this condition's
        // dependencies.
        return dependencies;
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    @NonNull
    public String getTargetClz() {
        return targetClz;
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    public boolean isSync() {
        return sync;
    }

    public static class Builder {

        /**
         * False unless setSync is called.
         */
        private boolean sync;

        private String uri;
        private String targetClz;
        private String method;

        /**
         * This list is reused: setDependencies clears it rather than replacing it.
         */
        private final List<String> dependencies = new ArrayList<>();

        /**
         * Build a instance of {@link ConditionInfo}
         * <p>
         * the {@link ConditionInfo#uri}, {@link ConditionInfo#targetClz},
         * {@link ConditionInfo#method} must not be empty
         * @return a instance of {@link ConditionInfo}
         */
        public ConditionInfo build() {
            // The setters already reject empty values; these checks catch fields that were never
            // set.
            Preconditions.requireNonEmptyWithMessage(uri, "the uri of condition shouldn't be empty");
            Preconditions.requireNonEmptyWithMessage(targetClz, "the target class of condition shouldn't be empty");
            Preconditions.requireNonEmptyWithMessage(method, "the method name of condition shouldn't be empty");

            return new ConditionInfo(this);
        }

        /**
         * set dependent conditions of current one
         * <p>
         * the previous dependencies are cleared on each invocation
         * @param dependencies dependent conditions uri set
         * @return this
         */
        public Builder setDependencies(List<String> dependencies) {
            // Replaces rather than appends, so null or an empty list leaves the condition with no
            // dependencies.
            this.dependencies.clear();
            if (dependencies != null && dependencies.size() > 0) {
                this.dependencies.addAll(dependencies);
            }

            return this;
        }

        /**
         * Set the method names of target class that would be invoked
         * @param method the method name of {@link ConditionInfo#targetClz}
         * @return self Builder object
         */
        public Builder setMethod(@NonNull String method) {
            Preconditions.requireNonEmptyWithMessage(method, "the method name of condition shouldn't be empty");
            this.method = method;
            return this;
        }

        /**
         * Set the class path of target that would be invoked
         * @param targetClz class path of target
         * @return self Builder object
         */
        public Builder setTargetClz(@NonNull String targetClz) {
            Preconditions.requireNonEmptyWithMessage(targetClz, "the target class of condition shouldn't be empty");
            this.targetClz = targetClz;
            return this;
        }

        /**
         * Set the uri of condition used in chain
         * @param uri the uri of condition
         * @return self Builder object
         */
        public Builder setUri(@NonNull String uri) {
            Preconditions.requireNonEmptyWithMessage(uri, "the uri of condition shouldn't be empty");
            this.uri = uri;
            return this;
        }

        /**
         * The synchronous attribute of condition execution
         * @param sync whether the condition executes synchronously
         * @return self Builder object
         */
        public Builder setSync(boolean sync) {
            this.sync = sync;
            return this;
        }
    }
}
