// The work engine's configuration: logger, host delegate and the executor workers run on.
package com.sankuai.saas.foundation.offline.workmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Configuration {

    private final Logger mLogger;
    private final IWorkManagerDelegate mDelegate;
    private final Executor mExecutor;
    private final int mMaxSchedulerLimit;

    /**
     * Fills the gaps the Builder left. With no logger set, it takes whatever Logger.get() returns
     * at this moment, so a later Logger.setLogger does not reach this configuration. The delegate
     * may stay null.
     */
    Configuration(Builder builder) {
        mLogger = builder.mLogger != null ? builder.mLogger : Logger.get();
        mDelegate = builder.mDelegate;
        // With no executor set, it makes a fixed pool of two to four threads: processors minus
        // one, capped at 4 and raised to at least 2. So 8 cores give min(7, 4) = 4 threads, and 2
        // cores give max(2, 1) = 2.
        mExecutor = builder.mExecutor != null ? builder.mExecutor
                : Executors.newFixedThreadPool(Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)));
        mMaxSchedulerLimit = builder.mMaxSchedulerLimit;
    }

    @NonNull
    public Logger getLogger() {
        return mLogger;
    }

    @Nullable
    public IWorkManagerDelegate getWorkManagerDelegate() {
        return mDelegate;
    }

    @NonNull
    public Executor getExecutor() {
        return mExecutor;
    }

    public int getMaxSchedulerLimit() {
        return mMaxSchedulerLimit;
    }

    /**
     * Each setter stores its argument as given and returns the builder for chaining. build() can
     * be called without calling any of them.
     */
    public static final class Builder {

        Logger mLogger;
        IWorkManagerDelegate mDelegate;
        Executor mExecutor;
        /**
         * Starts at 20, and the Builder has no setter that changes it.
         */
        int mMaxSchedulerLimit = 20;

        @NonNull
        public Builder setLogger(@NonNull Logger logger) {
            mLogger = logger;
            return this;
        }

        @NonNull
        public Builder setWorkManagerDelegate(@NonNull IWorkManagerDelegate delegate) {
            mDelegate = delegate;
            return this;
        }

        @NonNull
        public Builder setExecutor(@NonNull Executor executor) {
            mExecutor = executor;
            return this;
        }

        @NonNull
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
