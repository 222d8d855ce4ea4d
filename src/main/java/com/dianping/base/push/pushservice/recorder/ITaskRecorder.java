/*
 * Contract for recording named tasks and steps with per-name events and messages, plus hooks for
 * activity create, start, resume and stop, which implementations supply.
 */
package com.dianping.base.push.pushservice.recorder;

import android.app.Activity;

public interface ITaskRecorder {
    boolean isTaskRecorded(String taskName);

    void startTask(String taskName);

    void recordTaskEvent(String taskName, String event);

    void endTask(String taskName);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);

    void startStep(String stepName);

    void recordStep(String stepName, String message);

    void finishStep(String stepName);

    void activityCreated(Activity activity);

    void activityResumed(Activity activity);

}
