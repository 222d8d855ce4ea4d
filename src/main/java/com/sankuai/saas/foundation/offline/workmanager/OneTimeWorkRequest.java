// The work engine's one-shot request and its builder.
package com.sankuai.saas.foundation.offline.workmanager;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest extends WorkRequest {

    /**
     * The request keeps the builder's own spec and tag set, not copies, so builder calls made
     * after build() still change the built request.
     */
    OneTimeWorkRequest(Builder builder) {
        super(builder.mWorkSpec, builder.mTags);
    }

    public static final class Builder {

        final WorkSpec mWorkSpec;
        final Set<String> mTags = new HashSet<>();

        public Builder(@NonNull Class<? extends Worker> workerClass) {
            // Every builder starts with a fresh random UUID as the work id, which setWorkId can
            // replace, and records the worker by its class name.
            mWorkSpec = new WorkSpec(UUID.randomUUID().toString(), workerClass.getName());
            // The worker class name is always among the tags. Because the tags are a set, a
            // duplicate addTag has no effect.
            mTags.add(workerClass.getName());
        }

        @NonNull
        public Builder setConstraints(@NonNull Constraints constraints) {
            // Replaces the spec's constraints with the given object itself, without copying it.
            mWorkSpec.constraints = constraints;
            return this;
        }

        /**
         * @param retryCount the most retries the worker is allowed; it reads this as its back-off retry count
         */
        @NonNull
        public Builder setBackoffCriteria(@NonNull BackoffPolicy backoffPolicy, long backoffDelay, int retryCount,
                                          @NonNull TimeUnit timeUnit) {
            mWorkSpec.backoffPolicy = backoffPolicy;
            // The delay is stored in milliseconds: 30 with TimeUnit.SECONDS becomes 30000.
            mWorkSpec.backoffDelayDuration = timeUnit.toMillis(backoffDelay);
            mWorkSpec.backoffRetryCount = retryCount;
            return this;
        }

        @NonNull
        public Builder setExtra(String extra) {
            mWorkSpec.extra = extra;
            return this;
        }

        @NonNull
        public Builder addTag(@NonNull String tag) {
            mTags.add(tag);
            return this;
        }

        @NonNull
        public Builder setInputData(@NonNull Data inputData) {
            mWorkSpec.input = inputData;
            return this;
        }

        @NonNull
        public Builder setWorkId(@NonNull String id) {
            mWorkSpec.id = id;
            return this;
        }

        @NonNull
        public Builder setEnqueuedAt(long enqueuedAt, @NonNull TimeUnit timeUnit) {
            // Stored in milliseconds, converted the same way as the back-off delay.
            mWorkSpec.enqueuedAt = timeUnit.toMillis(enqueuedAt);
            return this;
        }

        @NonNull
        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
