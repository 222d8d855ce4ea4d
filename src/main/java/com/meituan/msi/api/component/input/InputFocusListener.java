package com.meituan.msi.api.component.input;

import android.view.View;

/**
 * Receives focus changes, with state being STATE_FOCUSED or STATE_BLURRED.
 */
public interface InputFocusListener {

    //获焦
    int STATE_FOCUSED = 1;
    //失焦
    int STATE_BLURRED = 2;

    /**
     * focus state update param
     *
     * @param state   focused state
     * @param focused focus result
     */
    void onFocusChange(int state, boolean focused, View view);
}
