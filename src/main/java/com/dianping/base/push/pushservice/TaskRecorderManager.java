/*
 * Gives push code one static entry point for recording task progress: each method forwards its
 * task name, step name, message or Activity to the task recorder held by Push.pushEnvironment.
 * When no recorder is set, every call does nothing, so callers need not check for one. The string
 * constants name two tasks, service start and connection start, and the steps inside them. Most
 * steps come in start and finish pairs, covering service creation, start commands, connection,
 * registration, load balancing and login.
 */
package com.dianping.base.push.pushservice;

import android.app.Activity;

public class TaskRecorderManager {
    public static void startStep(final String stepName) {
        // The recorder is fetched again for the call rather than kept in a local, so both reads go
        // through the shared environment.
        if (Push.pushEnvironment.getTaskRecorder() != null) {
            Push.pushEnvironment.getTaskRecorder().startStep(stepName);
        }
    }

    /**
     * Adds a message to the named step on the current recorder, if one is set.
     */
    public static void recordStep(final String stepName, final String message) {
        if (Push.pushEnvironment.getTaskRecorder() != null) {
            Push.pushEnvironment.getTaskRecorder().recordStep(stepName, message);
        }
    }

    public static void finishStep(final String stepName) {
        if (Push.pushEnvironment.getTaskRecorder() != null) {
            Push.pushEnvironment.getTaskRecorder().finishStep(stepName);
        }
    }

    public static void startTask(final String taskName) {
        if (Push.pushEnvironment.getTaskRecorder() != null) {
            Push.pushEnvironment.getTaskRecorder().startTask(taskName);
        }
    }

    /**
     * Passes Activity lifecycle events through unchanged; the recorder decides what to do with
     * them.
     */
    public static void activityCreated(Activity activity) {
        if (Push.pushEnvironment.getTaskRecorder() != null) {
            Push.pushEnvironment.getTaskRecorder().activityCreated(activity);
        }
    }

    public static void activityResumed(Activity activity) {
        if (Push.pushEnvironment.getTaskRecorder() != null) {
            Push.pushEnvironment.getTaskRecorder().activityResumed(activity);
        }
    }

    /**
     * Task names passed to startTask; the step names below are passed to startStep, recordStep and
     * finishStep.
     */
    public static final String TASK_START_SERVICE_COMPLETELY = "task_start_service_completely";
    public static final String TASK_START_CONNECTION_COMPLETELY = "task_start_connection_completely";

    public static final String STEP_SERVICE_ON_CREATE = "step_service_on_create";
    public static final String STEP_SERVICE_ON_CREATE_FINISH = "step_service_on_create_finish";

    public static final String STEP_SERVICE_ON_START_COMMAND = "step_service_on_start_command";
    public static final String STEP_SERVICE_ON_START_COMMAND_FINISH = "step_service_on_start_command_finish";

    public static final String STEP_CONNECTION_START = "step_connection_start";

    public static final String STEP_CONNECTION_FINISH = "step_connection_finish";

    public static final String STEP_REGISTER_START = "step_register_start";

    public static final String STEP_REGISTER_FINISH = "step_register_finish";

    public static final String STEP_LOAD_BALANCE_START = "step_load_balance_start";

    public static final String STEP_LOAD_BALANCE_FINISH = "step_load_balance_finish";

    public static final String STEP_LOGIN_START = "step_login_start";

    public static final String STEP_LOGIN_FINISH = "step_login_finish";

}
