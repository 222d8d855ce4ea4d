/*
 * Factory contract that turns a non-null Activity and LocationLoaderConfig into a non-null
 * IMsiLocationLoader, as the annotations require.
 */
package com.meituan.msi.api.location;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.meituan.msi.location.IMsiLocationLoader;
import com.meituan.msi.provider.LocationLoaderConfig;

public interface MsiLocationLoaderCreator {
    @NonNull
    IMsiLocationLoader create(@NonNull Activity activity, @NonNull LocationLoaderConfig loaderConfig);
}
