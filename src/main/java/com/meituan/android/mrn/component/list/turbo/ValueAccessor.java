/*
 * Maps a nullable value of type T to a nullable result.
 */
package com.meituan.android.mrn.component.list.turbo;

import androidx.annotation.Nullable;

interface ValueAccessor<T> {
  @Nullable T apply(@Nullable T obj);
}
