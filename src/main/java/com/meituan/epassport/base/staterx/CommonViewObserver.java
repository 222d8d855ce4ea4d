/*
 * Enables the wrapped view when the state is ENABLED and disables it otherwise, treating onNext
 * and onStateChanged alike.
 */
package com.meituan.epassport.base.staterx;

import android.view.View;

import androidx.annotation.NonNull;

public class CommonViewObserver implements IStateObserver {
    private final View view;

    public CommonViewObserver(@NonNull View view) {
        this.view = view;
    }

    @Override
    public void onNext(State state) {
        view.setEnabled(state == State.ENABLED);
    }

    @Override
    public void onStateChanged(State state) {
        view.setEnabled(state == State.ENABLED);
    }
}
