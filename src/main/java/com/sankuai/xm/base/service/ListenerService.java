// The IM SDK's listener-service contract: listeners registered and notified by event name (the implementation is the project's ListenerServiceImpl).
package com.sankuai.xm.base.service;

import android.content.Context;

import com.sankuai.xm.base.util.CollectionUtils;

/**
 * Hands out, for a listener type or an event name, a side to register listeners on and a side to
 * notify them through.
 */
public interface ListenerService {

    <T> ConditionNotifiable<T> getNotifiable(Class<T> signature);

    <T> ConditionListenable<T> getListenable(Class<T> signature);

    <T> ConditionListenable<T> get(String event);

    <T> ConditionNotifiable<T> getNotifiableByName(String event);

    /**
     * Every setter returns the listenable, so conditions such as type, context, stickiness and
     * priority chain before register.
     */
    interface ConditionListenable<T> {
        void register(T listener);

        void remove(T listener);

        ConditionListenable<T> addType(short type);

        ConditionListenable<T> bindContext(Context context);

        ConditionListenable<T> setSticky();

        ConditionListenable<T> setPriority(int priority);

        boolean hasListeners();

        ConditionListenable<T> addAnyType();

        void clear();
    }

    /**
     * The setters return the notifiable, so conditions chain before dispatch hands the listeners
     * to the callback.
     */
    interface ConditionNotifiable<T> {
        ConditionNotifiable<T> setStickyNotify();

        ConditionNotifiable<T> addTypes(short... subTypes);

        void dispatch(CollectionUtils.EachCallback<T> callback);

        ConditionNotifiable<T> setExclusive();
    }
}
