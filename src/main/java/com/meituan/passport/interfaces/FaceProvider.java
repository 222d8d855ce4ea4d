/*
 * Face capability contract: initialize with a Context, then query availability.
 */
package com.meituan.passport.interfaces;

import android.content.Context;

public interface FaceProvider {
    void initialize(Context context);

    boolean isAvailable();
}
