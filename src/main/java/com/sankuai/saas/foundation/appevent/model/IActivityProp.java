/*
 * Lets an Activity supply its own id for ActivityModel and expose properties by key; both results
 * may be null.
 */
package com.sankuai.saas.foundation.appevent.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IActivityProp {
  @Nullable
  String activityId();

  @Nullable
  Object getProp(@NonNull String key);
}
