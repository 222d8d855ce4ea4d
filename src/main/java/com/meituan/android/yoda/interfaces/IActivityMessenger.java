/*
 * Lets a component drive its activity: finish it, request permissions, set orientation and title,
 * pass back JSON, and set a page state.
 */
package com.meituan.android.yoda.interfaces;

import androidx.annotation.IntRange;

import org.json.JSONObject;

public interface IActivityMessenger {
    void finishActivity();
    void requestPermissions(String[] permissions);
    /**
     * The annotation limits orientation values to 0 through 2.
     */
    void setRequestedOrientation(@IntRange(from=0L, to=2L) int newOrientation);
    void setTitle(String title);
    void handleJsonResult(JSONObject jsonWrapper);
    /**
     * STATE_NONE, STATE_FIRST and STATE_SECOND are 0, 1 and 2.
     */
    void setPageState(int state);
    int STATE_NONE = 0x00000000;
    int STATE_FIRST = 0x00000001;
    int STATE_SECOND = 0x00000002;
}
