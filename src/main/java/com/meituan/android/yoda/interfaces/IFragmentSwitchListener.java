/*
 * A deprecated YodaResponseListener extension notified when a switch starts and ends.
 */
package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.YodaResponseListener;

@Deprecated
public interface IFragmentSwitchListener extends YodaResponseListener {
    /**
     * Each notification carries a request code, an int state and a Bundle that may be null.
     */
    void onSwitchStart(String requestCode, int state, @Nullable  Bundle bundle);
    void onSwitchEnd(String requestCode, int state, @Nullable Bundle bundle);
}
