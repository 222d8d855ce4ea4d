/*
 * Tracks one Activity under an int id and holds it only through a WeakReference, so the model does
 * not keep it alive. equals and hashCode use only the id. A model therefore keeps its place in
 * sets and maps when updateActivity swaps in a new Activity instance, while activityId stays fixed
 * from construction. clearActivity sets the recycled flag and updateActivity clears it.
 * shouldFinish can only be set and is never reset.
 */
package com.sankuai.saas.foundation.appevent.model;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ActivityModel {

  private final int id;
  @Nullable private final String activityId;
  private boolean recycled = false;
  private boolean shouldFinish = false;
  @NonNull private WeakReference<Activity> activityRef;

  public ActivityModel(int id, @NonNull Activity activity) {
    this.id = id;
    activityId = generateActivityId(activity);
    activityRef = new WeakReference<>(activity);
  }

  @Nullable
  private static String generateActivityId(Activity activity) {
    // An Activity that implements IActivityProp supplies its own id, which may be null; any other
    // Activity is identified by its class name.
    if (activity instanceof IActivityProp){
      return ((IActivityProp)activity).activityId();
    }
    try {
      return activity.getClass().getName();
    } catch (Exception e) {
      Log.w("ActivityModel", "generateActivityId exception", e);
    }

    // Reached only if getName threw.
    return null;
  }

  public void clearActivity() {
    this.activityRef.clear();
    this.recycled = true;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;

    if (obj instanceof ActivityModel) {
      // Compares ids only, so two models that wrap different Activities but share an id are equal.
      return ActivityModel.class.cast(obj).id == this.id;
    }

    return false;
  }

  @Override
  public String toString() {
    Activity activity = activityRef.get();
    String activityClz = activity == null ? "null": activity.getClass().getName();
    return "ActivityModel[ id = " + this.id + ", activityId = " + this.activityId +", activity clz ="+ activityClz+" ]";
  }

  public void updateActivity(@NonNull Activity activity) {
    this.activityRef = new WeakReference<>(activity);
    // activityId is not recomputed from the new Activity.
    this.recycled = false;
  }

  @Nullable
  public Activity getActivity() {
      return activityRef.get();
  }

  @Nullable
  public String getActivityId() {
    return activityId;
  }

  public int getId() {
    return id;
  }

  @Override
  public int hashCode() {
    return this.id;
  }

  public boolean isRecycled() {
    return recycled;
  }

  public boolean isShouldFinish() {
    return shouldFinish;
  }

  public void setShouldFinish() {
    this.shouldFinish = true;
  }
}
