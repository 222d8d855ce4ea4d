/*
 * Describes one route: how to match an incoming URI, either as a literal string or as a regular
 * expression, and which target class it leads to, plus a method when the target type needs one.
 * Instances come only from Builder. Builder.build checks the combination of match type and target
 * type, then the private constructor copies the fields. Equality and hash code use only uriMatch,
 * so two routes with the same match string count as the same entry in hash-based collections even
 * if their targets differ. compareTo puts literal routes before regex routes, and higher priority
 * first within the same kind.
 */
package com.sankuai.saas.framework.route.model;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 *     路由元数据。保存路由的配置信息，以及路由所指向的目标，如果目标为Action，则有对应的执行方法
 * </p>
 */
public final class RouteInfo implements Comparable<RouteInfo> {
    /**
     * A value of 1 compiles a Pattern from the builder's pattern, and 2 uses the literal uriMatch;
     * build rejects any other value.
     */
    private final int matchType;
    /**
     * A value of 2 requires a target method, and 1 clears it; build rejects any other value.
     */
    private final int targetType;
    @NonNull
    private final String uriMatch;
    /**
     * plainUri is null for regex routes, and pattern is null for literal routes.
     */
    private final String plainUri;
    private final Pattern pattern;
    @NonNull
    private final String targetClz;
    private final String targetMethod;
    private final List<String> conditions;
    /**
     * Filled on the first toString call and reused after that.
     */
    private String cachedString;
    private final int priority;

    @Override
    public int compareTo(@NonNull RouteInfo o) {
        // Within the same kind, this = 2 and o = 7 gives 5, so the priority-7 route sorts first.
        // Across kinds this never returns 0, because the two valid kinds always differ.
        if (this.matchType == o.matchType) {
            return o.priority - priority;
        }
        // 正则路由优先级最低，排在队尾进行筛选
        return this.matchType == 1 ? 1 : -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof RouteInfo) {
            RouteInfo target = (RouteInfo) obj;
            // Only the match string is compared, which matches hashCode; target class, method and
            // priority are ignored.
            return TextUtils.equals(uriMatch, target.uriMatch);
        }
        return false;
    }

    @Override
    public String toString() {
        // The value is built once, because after the first call the cached string is never empty.
        if (TextUtils.isEmpty(cachedString)) {
            StringBuilder builder = new StringBuilder();
            cachedString = builder.append("RouteInfo[ uriMatch = ").append(uriMatch)
                    .append(", matchType = ").append(matchType)
                    .append(", targetType = ").append(targetType)
                    .append(", priority = ").append(priority)
                    .append(", targetClz = ").append(targetClz)
                    .append(", method = ").append(targetMethod)
                    .append(" ]").toString();
        }
        return cachedString;
    }


    private RouteInfo(Builder builder) {
        this.matchType = builder.matchType;
        this.targetType = builder.targetType;
        // For regex routes, uriMatch holds the pattern source, so equals, hashCode and toString
        // still have a non-null key. An invalid regex makes Pattern.compile throw, so build fails.
        if (matchType == 1) {
            this.pattern = Pattern.compile(builder.pattern);
            this.plainUri = null;
            this.uriMatch = builder.pattern;
        } else {
            this.pattern = null;
            this.plainUri = builder.uriMatch;
            this.uriMatch = builder.uriMatch;
        }
        this.targetClz = builder.targetClz;
        this.targetMethod = builder.targetMethod;
        // The builder's list is copied, so calling setConditions on the builder again after build
        // does not change this route.
        this.conditions = new ArrayList<>(builder.conditions);
        this.priority = builder.priority;
    }

    @NonNull
    public List<String> getConditions() {
        return conditions;
    }

    public int getMatchType() {
        return matchType;
    }

    public String getTargetMethod() {
        return targetMethod;
    }

    @IntRange(from = 0, to = 10)
    public int getPriority() {
        return priority;
    }

    @NonNull
    public String getTargetClz() {
        return targetClz;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getPlainUri() {
        return plainUri;
    }

    @Override
    public int hashCode() {
        return this.uriMatch.hashCode();
    }

    @NonNull
    public String getUriMatch() {
        return uriMatch;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public static class Builder {

        /**
         * 路由匹配类型
         */
        private int matchType;

        /**
         * 路由目标类型
         */
        private int targetType;
        /**
         * 意图Uri匹配
         */
        private String uriMatch;
        /**
         * 正则匹配表达式
         */
        private String pattern;

        /**
         * 路由目标类
         */
        private String targetClz;
        /**
         * 执行方法
         */
        private String targetMethod;

        /**
         * 路由自定义条件检测
         */
        private final List<String> conditions = new ArrayList<>();

        /**
         * 路由优先级
         */
        private int priority = 0;

        public RouteInfo build() {
            // The match type is checked first. Only the field that this type uses must be
            // non-empty; the other field may be left unset.
            if (matchType == 1) {
                Preconditions.requireNonEmptyWithMessage(pattern, "路由匹配正则表达式不得为空");
            } else if (matchType == 2) {
                Preconditions.requireNonEmptyWithMessage(uriMatch, "路由匹配Uri不得为空");
            } else {
                throw new IllegalArgumentException("plz set legal matchType!, current matchType is " + matchType);
            }
            // Every route needs a target class, whatever its target type.
            Preconditions.requireNonEmptyWithMessage(targetClz, "plz set target clz, whatever router or action");
            if (targetType == 2) {
                Preconditions.requireNonEmptyWithMessage(targetMethod, "plz set action method");
            } else if (targetType == 1) {
                // A method set on the builder is discarded for type-1 targets, so getTargetMethod
                // returns null for them.
                targetMethod = null;
            } else {
                throw new IllegalArgumentException("plz set legal route target type");
            }
            return new RouteInfo(this);
        }


        public Builder setConditions(List<String> conditions) {
            this.conditions.clear();
            // A null or empty argument leaves the conditions cleared.
            if (conditions != null && conditions.size() > 0) {
                this.conditions.addAll(conditions);
            }
            return this;
        }

        public Builder setPriority(@IntRange(from = 0L, to = 10L) int priority) {
            // Values outside 0..10 are rejected before they are stored; the default is 0.
            Preconditions.checkInRangeWithMessage(priority, 0, 10, "the route priority must be greater than 0 and less than 10");
            this.priority = priority;
            return this;
        }

        public Builder setMatchType(int matchType) {
            this.matchType = matchType;
            return this;
        }

        public Builder setTargetMethod(@NonNull String targetMethod) {
            this.targetMethod = targetMethod;
            return this;
        }

        public Builder setTargetClz(@NonNull String targetClz) {
            this.targetClz = targetClz;
            return this;
        }

        public Builder setTargetType(int targetType) {
            this.targetType = targetType;
            return this;
        }

        public Builder setUriMatch(@NonNull String uriMatch) {
            this.uriMatch = uriMatch;
            return this;
        }

        public Builder setPattern(@NonNull String pattern) {
            this.pattern = pattern;
            return this;
        }
    }
}
