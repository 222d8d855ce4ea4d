/*
 * Routes to targets by tag, either with a state and Bundle or by tag alone.
 */
package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface IYodaVerifyRouter {
    void navigate(String tag, int state, Bundle bundle);
    /**
     * Only this method marks its Bundle nullable.
     */
    void switchFragment(String tag, int state, @Nullable Bundle bundle);
    void navigateToTag(String tag);
}
