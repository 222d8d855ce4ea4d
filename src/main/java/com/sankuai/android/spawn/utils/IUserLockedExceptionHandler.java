/*
 * Callback that receives a Context together with the Exception to handle.
 */
package com.sankuai.android.spawn.utils;

import android.content.Context;

public interface IUserLockedExceptionHandler {
  void handleUserLocked(Context context, Exception e);
}
