package com.meituan.passport.plugins;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.uuid.GetUUID;

import rx.Observable;

/**
 * Gives the device id that sign-in requests carry; a host may hand in its own.
 */
public class ObservableHook {

    public Observable<String> observe() {
        return Observable.fromCallable(() -> {
            String uuid = GetUUID.getInstance().getSyncUUID(ContextSingleton.getContext(), null);
            return uuid == null ? "" : uuid;
        });
    }
}
