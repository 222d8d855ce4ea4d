/*
 * Tracks whether the app is in the foreground and when it came forward by counting started minus
 * stopped activities in lifecycle callbacks that init registers on the Application. One lazily
 * created instance holds the counter, page status and timestamps, so its getters only reflect real
 * state after init has run. Launch and preload times use the SDK init timestamp until the app has
 * once gone fully to the background; after that they use the latest return to the foreground.
 */
package com.dianping.picasso;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class PicassoStatusHelper {

	/**
	 * Volatile so the double-checked locking in instance() never hands out a partly built object.
	 */
	private static volatile PicassoStatusHelper instance;

	private Context context = null;

	/**
	 * Defaults to when the instance is created; setPicassoSDKInitTimestamp can replace it.
	 */
	private long picassoSDKInitTimestamp = System.currentTimeMillis();

	private long appResumeTimestamp = System.currentTimeMillis();

	private long appStopTimestamp = System.currentTimeMillis();

	private boolean isStoppedOnce = false;

	private boolean isWarmLaunch = false;

	public long getAppLaunchTime() {
		if (isWarmLaunch) {
			return appResumeTimestamp;
		} else {
			return this.picassoSDKInitTimestamp;
		}
	}

	public long getPreloadStartTime(boolean isWarm) {
		if (isWarm) {
			return this.appResumeTimestamp;
		} else {
			return this.picassoSDKInitTimestamp;
		}

	}

	private PicassoStatusHelper() {

	}

	public static PicassoStatusHelper instance() {
		if (instance == null) {
			synchronized (PicassoStatusHelper.class) {
				if (instance == null) {
					instance = new PicassoStatusHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * The context must lead to an Application through getApplicationContext, or the cast in
	 * registerLifecycle fails.
	 */
	public void init(Context context) {
		this.context = context;
		registerLifecycle();

	}

	private void registerLifecycle() {
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				globalPageStatus = "onCreate";
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// A counter of zero or below restarts at 1. With A started (1), B started (2) and
				// A stopped (1), the resume time is not reset.
				if (switchCount < 1) {
					switchCount = 1;
				} else {
					switchCount++;
				}
				if (switchCount == 1) {
					appResumeTimestamp = System.currentTimeMillis();
					// isStoppedOnce is set only when the counter reaches zero, so the first start
					// counts as a cold launch.
					if (isStoppedOnce) { //Only Warm launch.
						isWarmLaunch = true;
					}
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				topActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				// True when the last event before this stop was an activity being created, meaning
				// a new page opened over this one.
				isForward = TextUtils.equals("onCreate", globalPageStatus);
				globalPageStatus = "onStop";
				if (switchCount < 1) {
					switchCount = 0;
				} else {
					switchCount--;
				}
				if (switchCount == 0) {
					appStopTimestamp = System.currentTimeMillis();
					isStoppedOnce = true;
				}

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Only the tracked activity clears the field, so destroying another activity keeps
				// the current top.
				if (null != topActivity && topActivity.equals(activity)) {
					topActivity = null;
				}
			}
		});
	}

	@Nullable
	private static Activity topActivity;
	private String globalPageStatus;

	private int switchCount;

	public final Activity getTopActivity() {
		return topActivity;
	}

	private boolean isForward;
	public final boolean isBackGround() {
		return (switchCount <= 0);
	}

	public final boolean isForeground() {
		return (switchCount >= 1);
	}

	public final boolean isForward() {
		return isForward;
	}

	public boolean isWarmLaunch() {
		return isWarmLaunch;
	}

	public void setPicassoSDKInitTimestamp(long picassoSDKInitTimestamp) {
		this.picassoSDKInitTimestamp = picassoSDKInitTimestamp;
	}
}
