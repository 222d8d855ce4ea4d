/*
 * Queues permission requests for a single activity and runs them one at a time. enqueue adds a
 * request to a FIFO list. tryStartNext starts the head only while the guard reports this activity
 * as the top one and no request is in flight. startRequest on the handler launches it, and
 * onResult passes the outcome to notifyCallback, clears the in-flight slot and moves on to the
 * next request.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.meituan.android.privacy.interfaces.PermissionGuard;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ActivityScopeRequests {
    /**
     * Requests waiting to run, in the order they were enqueued.
     */
    @GuardedBy("this")
    private final LinkedList<RequestPermissionInfo> pendingRequests = new LinkedList<>();

    /**
     * The request now shown to the user; at most one exists at a time, and null means none is in
     * flight.
     */
    @GuardedBy("this")
    private RequestPermissionInfo currentRequest = null;

    private final IPermissionRequest requestHandler;
    /**
     * Held weakly so a queue that outlives its activity does not keep the activity in memory.
     */
    private final WeakReference<Activity> activityRef;

    public ActivityScopeRequests(@NonNull IPermissionRequest requestHandler, @NonNull Activity activity) {
        this.requestHandler = requestHandler;
        this.activityRef = new WeakReference<>(activity);
    }

    @UiThread
    public void onResult(int requestCode, int resultCode) {
        RequestPermissionInfo request = currentRequest;
        if (request != null) {
            requestHandler.notifyCallback(request.permissionName, request.sysPermission, request.callback, requestCode, resultCode);
            currentRequest = null;
        }
        tryStartNext();
    }

    @UiThread
    public synchronized void enqueue(@NonNull RequestPermissionInfo requestPermissionInfo) {
        Activity activity = activityRef.get();
        // Once the activity has been collected, new requests are dropped without being queued.
        if (activity == null) {
            return;
        }
        this.pendingRequests.add(requestPermissionInfo);
        tryStartNext();
    }

    @UiThread
    public synchronized void startNext() {
        // Another request is still waiting for its result, so this one stays queued.
        if (currentRequest != null) {
            return;
        }
        // The head is polled before the activity is checked, so when the activity is gone the
        // polled request is discarded rather than started.
        RequestPermissionInfo next = pendingRequests.poll();
        Activity activity = activityRef.get();
        if (next != null && activity != null) {
            currentRequest = next;
            requestHandler.startRequest(this, activity, currentRequest);
        }
    }

    public synchronized void tryStartNext() {
        Activity activity = activityRef.get();
        // Requests start only while this activity is the one the guard holds as top; otherwise
        // they wait until a later call finds it on top.
        if (PermissionGuard.Instance.INSTANCE.topActivityIsCurrent(activity)) {
            startNext();
        }
    }

    @UiThread
    public void release() {
    }
}
