/*
 * Declares lifecycle callbacks matching an Android activity's events, plus hooks for activity
 * results, back presses and permission results, so one object can receive them all. onBackPressed
 * returns a boolean, unlike the others.
 */
package com.meituan.android.yoda.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

public interface IActivityLifecycleCallback {
    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityDestroyed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onBackPressed();

    /**
     * Both arrays are annotated non-null, so implementations need not null-check them.
     */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
