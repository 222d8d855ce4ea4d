// The work engine's operation: a LiveData state that starts IN_PROGRESS.
package com.sankuai.saas.foundation.offline.workmanager.impl;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sankuai.saas.foundation.offline.workmanager.Operation;

public class OperationImpl implements Operation {

    private final MutableLiveData<State> mOperationState = new MutableLiveData<>();

    public OperationImpl() {
        setState(IN_PROGRESS);
    }

    @NonNull
    @Override
    public LiveData<State> getState() {
        return mOperationState;
    }

    /**
     * Safe from any thread; observers see the state on the main thread.
     */
    public void setState(@NonNull State state) {
        mOperationState.postValue(state);
    }
}
