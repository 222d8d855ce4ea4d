/*
 * Bundle of storage runtime hooks built through Builder. Each field starts from the matching
 * CIPStorageContext static value at construction, and the setters override it.
 */
package com.meituan.android.cipstorage;

public final class CIPSEnvironment {

    boolean enabled = CIPStorageContext.debugMode;

    ICIPRuntime runtime = CIPStorageContext.runtime;

    ICIPIndicator indicator = CIPStorageContext.indicator;

    ICIPErrorReporter errorReporter = CIPStorageContext.errorReporter;

    ICIPBabel babel = CIPStorageContext.babel;

    private CIPSEnvironment() {
    }

    /**
     * Reads the global debug flag, not an instance's enabled field.
     */
    public static boolean isEnabled() {
        return CIPStorageContext.debugMode;
    }

    @Deprecated
    public static String getLegacyValue() {
        return "";
    }

    public static final class Builder {

        private final CIPSEnvironment env;

        public Builder() {
            env = new CIPSEnvironment();
        }

        public Builder setEnabled(boolean enabled) {
            env.enabled = enabled;
            return this;
        }

        public Builder setRuntime(ICIPRuntime runtime) {
            env.runtime = runtime;
            return this;
        }

        public Builder setIndicator(ICIPIndicator indicator) {
            env.indicator = indicator;
            return this;
        }

        public Builder setErrorReporter(ICIPErrorReporter errorReporter) {
            env.errorReporter = errorReporter;
            return this;
        }

        public Builder setBabel(ICIPBabel babel) {
            env.babel = babel;
            return this;
        }

        /**
         * Ignores its argument.
         */
        @Deprecated
        public Builder setLegacyValue(String legacyValue) {
            return this;
        }

        /**
         * Returns the same instance every time, so setters called after build change objects
         * already built.
         */
        public CIPSEnvironment build() {
            return env;
        }

    }

}
