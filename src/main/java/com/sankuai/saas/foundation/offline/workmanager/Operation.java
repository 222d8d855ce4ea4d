// The work engine's operation handle: observable state IN_PROGRESS, then SUCCESS or FAILURE.
package com.sankuai.saas.foundation.offline.workmanager;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

public interface Operation {

    /**
     * Shared instances: every success and every in-progress state is the same object. Each failure
     * gets its own FAILURE that carries its cause.
     */
    State.SUCCESS SUCCESS = new State.SUCCESS();

    State.IN_PROGRESS IN_PROGRESS = new State.IN_PROGRESS();

    @NonNull
    LiveData<State> getState();

    abstract class State {

        /**
         * The constructor is package-private, so only classes in this package, such as the three
         * nested states, can extend State.
         */
        State() {
        }

        public static final class SUCCESS extends State {
            @Override
            public String toString() {
                return "SUCCESS";
            }
        }

        public static final class IN_PROGRESS extends State {
            @Override
            public String toString() {
                return "IN_PROGRESS";
            }
        }

        public static final class FAILURE extends State {

            private final Throwable mThrowable;

            public FAILURE(@NonNull Throwable exception) {
                mThrowable = exception;
            }

            @NonNull
            public Throwable getThrowable() {
                return mThrowable;
            }

            @Override
            public String toString() {
                // The text includes the throwable's message, which prints as "null" when the
                // exception has no message.
                return "FAILURE (" + mThrowable.getMessage() + ")";
            }
        }
    }
}
