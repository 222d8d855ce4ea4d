// The work engine's synchronous worker: doWork() runs on a background thread and returns a Result.
package com.sankuai.saas.foundation.offline.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.List;

public abstract class Worker {

    private final Context mAppContext;
    private final WorkerParameters mWorkerParams;

    public Worker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        // Keeps the application context when the given context supplies one, and falls back to the
        // given context when that returns null.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWorkerParams = workerParams;
    }

    @NonNull
    public final Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * The id, input, tags and both counters are read from the parameters the worker was created
     * with; the worker stores none of them itself.
     */
    @NonNull
    public final String getId() {
        return mWorkerParams.getId();
    }

    @NonNull
    public final Data getInputData() {
        return mWorkerParams.getInputData();
    }

    @NonNull
    public final List<String> getTags() {
        return mWorkerParams.getTags();
    }

    /**
     * 0 on the first run, then one more after each retry.
     */
    public final int getRunAttemptCount() {
        return mWorkerParams.getRunAttemptCount();
    }

    public final int getBackOffRetryCount() {
        return mWorkerParams.getBackOffRetryCount();
    }

    /**
     * Runs synchronously and reports its outcome only through the returned Result. Success and
     * Failure can carry output data; Retry carries none.
     */
    @WorkerThread
    @NonNull
    public abstract Result doWork();

    public abstract static class Result {

        private final Data mOutputData;

        /**
         * The constructor is package-private, so Success, Failure and Retry are the only kinds of
         * result a worker can return.
         */
        Result(Data outputData) {
            mOutputData = outputData;
        }

        @NonNull
        public Data getOutputData() {
            return mOutputData;
        }

        @NonNull
        public static Result success() {
            // The no-argument success() and failure() both use the shared Data.EMPTY as their
            // output.
            return new Success(Data.EMPTY);
        }

        @NonNull
        public static Result success(@NonNull Data outputData) {
            return new Success(outputData);
        }

        @NonNull
        public static Result retry() {
            return new Retry();
        }

        @NonNull
        public static Result failure() {
            return new Failure(Data.EMPTY);
        }

        @NonNull
        public static Result failure(@NonNull Data outputData) {
            return new Failure(outputData);
        }

        public static final class Success extends Result {
            Success(Data outputData) {
                super(outputData);
            }
        }

        public static final class Failure extends Result {
            Failure(Data outputData) {
                super(outputData);
            }
        }

        public static final class Retry extends Result {
            Retry() {
                // A retry never carries output; its data is always Data.EMPTY.
                super(Data.EMPTY);
            }
        }
    }
}
