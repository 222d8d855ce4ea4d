/*
 * Immutable message for one Activity lifecycle event: the state code, the Activity itself and an
 * optional Bundle. @Keep stops code shrinking from stripping or renaming it and its fields.
 */
package com.sankuai.saas.foundation.appevent.message;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 这里的消息参数务必进行keep
 */
@Keep
public final class ActivityLifeMsg {
  /**
   * {@link ActivityLifeState}
   */
  public final int activityState;
  @NonNull public final Activity activity;
  @Nullable public final Bundle bundleState;

  public ActivityLifeMsg(int activityState, @NonNull Activity activity, @Nullable Bundle bundle) {
    this.activityState = activityState;
    this.activity = activity;
    this.bundleState = bundle;
  }
}
