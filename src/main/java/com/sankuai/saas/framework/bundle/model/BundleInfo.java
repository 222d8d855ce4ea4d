package com.sankuai.saas.framework.bundle.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.regex.Pattern;

/**
 * Equality and hash use only the bundle name, so two bundles with the same name but different
 * versions or types count as the same entry in sets and as map keys.
 */
@Keep
public final class BundleInfo {

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj instanceof BundleInfo) {
            BundleInfo bundle = (BundleInfo) obj;
            return TextUtils.equals(this.name, bundle.name);
        } else {
            return false;
        }
    }

    /**
     * Starts at 1 and is the only field that can change after build.
     */
    private int state = 1;

    @NonNull private final String name;
    @NonNull private final String version;
    @NonNull private final String activatorClz;
    @Nullable private final String multiProcess;

    @Nullable private final JSONObject extra;
    private final int type;

    /**
     * Takes the builder values as they are; build() has already required name, version and
     * activator to be non-empty.
     */
    private BundleInfo(Builder builder) {
        this.name = builder.name;
        this.version = builder.version;
        this.activatorClz = builder.activatorClz;
        this.multiProcess = builder.multiProcess;
        this.extra = builder.extra;
        this.type = builder.type;
    }

    @NonNull
    public String getActivatorClz() {
        return activatorClz;
    }

    @Nullable
    public JSONObject getExtra() {
        return extra;
    }

    @Nullable
    public String getMultiProcess() {
        return multiProcess;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Set the state of bundle
     * @param state the state of bundle
     */
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static class Builder {
        /**
         * Two dot-separated groups of digits, such as "1.0" or "12.34".
         */
        private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+\\.\\d+");

        private String name;

        /**
         * Default used when setVersion is never called, so build() passes its version check
         * without it.
         */
        private String version = "1.0";
        private String activatorClz;
        @Nullable private String multiProcess;
        @Nullable private JSONObject extra;

        /**
         * The default 3 has both low bits set, which is the same value setType falls back to.
         */
        private int type = 3;

        /**
         * Build a instance of {@link BundleInfo}
         * <p>
         * the {@link BundleInfo#name},{@link BundleInfo#version},{@link BundleInfo#activatorClz} must
         * not empty
         * @return an instance of {@link BundleInfo}
         */
        public BundleInfo build() {
            Preconditions.requireNonEmptyWithMessage(name, "plz must set bundle name");
            Preconditions.requireNonEmptyWithMessage(version, "plz must set bundle version");
            Preconditions.requireNonEmptyWithMessage(activatorClz, "plz must set bundle activator clz path");

            return new BundleInfo(this);
        }

        /**
         * Set the bundle activator path, which should based on path and name of source code
         * @param activator the path of bundle activator
         * @return self Builder object
         */
        public Builder setActivatorClz(@NonNull String activator) {
            Preconditions.requireNonEmptyWithMessage(activator, "the bundle activator clz path must not be empty");
            this.activatorClz = activator;
            return this;
        }

        /**
         * Set the name of bundle
         * @param name the name of bundle
         * @return self Builder object
         */
        public Builder setName(@NonNull String name) {
            Preconditions.requireNonEmptyWithMessage(name, "the bundle name must not be empty");
            this.name = name;
            return this;
        }

        /**
         * Set the bundle type, only the lowest two bits of {@code type} are used
         * <p>
         * if none of them is set, an {@link IllegalStateException} is thrown in debug,
         * otherwise the type falls back to 3
         * @param type the bundle type to set
         * @return self Builder object
         */
        public Builder setType(int type) {
            // Keeps only the low two bits: 5 becomes 1, 6 becomes 2, and 4 becomes 0, which is
            // then rejected.
            int target = type & 3;

            if (target == 0) {
                if (BundleContext.isDebug()) {
                    throw new IllegalStateException("the bundle type must be BundleType.DEBUG(1) " +
                            "or BundleType.RELEASE(2)");
                }
                // Outside debug, a zero result quietly becomes 3, with both bits set.
                target = 3;
            }

            this.type = target;
            return this;
        }

        /**
         * Set the version of bundle, based on format {@code \d+\.\d+}
         * <p>
         * the {@code defaultVersion} will be used if {@code sourceVersion} is empty, and the
         * resulting version must meet the format {@link Builder#VERSION_PATTERN}
         *
         * @param sourceVersion the source version str
         * @param defaultVersion the default version for bundle, if {@code sourceVersion} is empty
         * @return self Builder object
         */
        public Builder setVersion(@Nullable String sourceVersion, @NonNull String defaultVersion) {
            // Both null and "" fall back to defaultVersion, and the fallback is checked against
            // the pattern too.
            if (TextUtils.isEmpty(sourceVersion)) {
                sourceVersion = defaultVersion;
            }

            this.version = sourceVersion;

            Preconditions.requireMatchWithMessage(VERSION_PATTERN, sourceVersion,
                    "plz input legal bundle version str");

            return this;
        }

        public Builder setExtra(@Nullable JSONObject extra) {
            this.extra = extra;
            return this;
        }

        public Builder setMultiProcess(@Nullable String masterProcess) {
            this.multiProcess = masterProcess;
            return this;
        }
    }
}
