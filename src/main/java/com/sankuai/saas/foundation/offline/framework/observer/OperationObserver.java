/*
 * Watches an Operation's state and turns the first SUCCESS or FAILURE into a single onSuccess or
 * onFailure call, then stops observing.
 */
package com.sankuai.saas.foundation.offline.framework.observer;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.sankuai.saas.foundation.offline.workmanager.Operation;

public abstract class OperationObserver implements Observer<Operation.State> {

    private final Operation operation;

    public OperationObserver(Operation operation) {
        this.operation = operation;
    }

    @Override
    public void onChanged(@Nullable Operation.State state) {
        // The observer detaches itself before calling back, so later emissions cannot fire a
        // second callback; other states, including null, are ignored.
        if (state instanceof Operation.State.FAILURE) {
            operation.getState().removeObserver(this);
            onFailure(((Operation.State.FAILURE) state).getThrowable());
        } else if (state instanceof Operation.State.SUCCESS) {
            operation.getState().removeObserver(this);
            onSuccess();
        }
    }

    public abstract void onFailure(Throwable throwable);

    public abstract void onSuccess();
}
