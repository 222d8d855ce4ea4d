/*
 * Keeps a registry of named events, each backed by one ListenerContainer, and hands out the same
 * event object as both the listening side and the notifying side. Lookups read the concurrent map
 * without a lock and fall back to a synchronized create, so threads racing on a new name end up
 * sharing one event. Every builder call on an event creates a fresh ConditionListenableImpl or
 * ConditionNotifiableImpl over the shared container. Options such as types, priority or sticky
 * therefore last only for the chain started by that call, and register, remove or dispatch must be
 * called on the object that chain returns.
 */
package com.sankuai.xm.base.service.impl;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.sankuai.xm.base.lifecycle.LifecycleListener;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.service.AbstractService;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.ListenerContainer;
import com.sankuai.xm.monitor.statistics.ExceptionStatisticsContext;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerServiceImpl extends AbstractService implements ListenerService {
    /**
     * Subtype value that addAnyType puts into the subtype set, where it is passed to the container
     * like any ordinary type.
     */
    private static final short ANY_TYPE = -1;

    /**
     * One event per name. This class only adds entries and never removes them.
     */
    private final Map<String, ListenableEvent> events = new ConcurrentHashMap<String, ListenableEvent>();

    // Unsynchronized lookup first; creation goes through the synchronized path.
    private <T> ListenableEvent<T> getEvent(String eventName) {
        ListenableEvent<T> event = events.get(eventName);
        if (event == null) {
            event = obtainEvent(eventName);
        }

        return event;
    }

    /**
     * Re-checks under the instance lock, so a second thread that also missed in getEvent gets the
     * instance the first thread stored instead of replacing it. Replacing it would drop every
     * listener already registered on the first container.
     */
    private synchronized <T> ListenableEvent<T> obtainEvent(String eventName) {
        ListenableEvent<T> event = events.get(eventName);
        if (event == null) {
            event = new ListenableEvent<T>();
            events.put(eventName, event);
        }

        return event;
    }

    @Override
    @NonNull
    public <T> ConditionNotifiable<T> getNotifiable(@NonNull Class<T> signature) {
        // Keys by the fully qualified class name, so for a class Foo in package a.b this reaches
        // the same event as getNotifiableByName("a.b.Foo").
        return getNotifiableByName(signature.getName());
    }

    @Override
    @NonNull
    public <T> ConditionListenable<T> getListenable(@NonNull Class<T> signature) {
        return get(signature.getName());
    }

    @Override
    @NonNull
    public <T> ConditionListenable<T> get(@NonNull String event) {
        return getEvent(event);
    }

    @Override
    @NonNull
    public <T> ConditionNotifiable<T> getNotifiableByName(String event) {
        return getEvent(event);
    }

    /**
     * Collects subtypes, priority, sticky and an optional Context until register or remove applies
     * them to the shared container.
     */
    private static final class ConditionListenableImpl<T> implements ConditionListenable<T> {
        private final ListenerContainer<T> container;
        private final HashSet<Short> subTypes = new HashSet<Short>();
        private boolean sticky = false;
        private int priority = 0;

        private Context context;

        ConditionListenableImpl(@NonNull ListenerContainer<T> container) {
            this.container = container;
        }

        /**
         * Does nothing unless bindContext was called on this chain. On destroy, the listener is
         * removed from every type in the container, not only the types it was registered under.
         */
        private void bindLifecycle(T listener) {
            if (listener == null || context == null) {
                return;
            }

            LifecycleService.registerListener(context, new LifecycleListener<T>(listener) {
                @Override
                public void onDestroy(Context context) {
                    container.removeFromAllTypes(getListener());
                    super.onDestroy(context);
                }
            });
        }

        @Override
        public void register(T listener) {
            bindLifecycle(listener);

            // With no subtypes the listener is added once with a null type. Otherwise it is added
            // once per subtype, so addType(1).addType(2).register(l) makes two addListener calls
            // with the same priority and sticky flag.
            if (subTypes.size() > 0) {
                for (short type : subTypes) {
                    container.addListener(listener, priority, type, sticky);
                }
            } else {
                container.addListener(listener, priority, null, sticky);
            }
        }

        @Override
        public void remove(T listener) {
            // Mirrors register: a typed chain removes only the entries for its types, while an
            // untyped chain calls removeListener.
            if (subTypes.size() > 0) {
                for (short type : subTypes) {
                    container.removeListenerOfType(type, listener);
                }
            } else {
                container.removeListener(listener);
            }
        }

        @Override
        public ConditionListenable<T> addType(short type) {
            subTypes.add(type);
            return this;
        }

        @Override
        public ConditionListenable<T> bindContext(Context context) {
            this.context = context;
            return this;
        }

        @Override
        public ConditionListenable<T> setSticky() {
            sticky = true;
            return this;
        }

        @Override
        public ConditionListenable<T> setPriority(@IntRange(from = 0) int priority) {
            this.priority = priority;
            return this;
        }

        @Override
        public boolean hasListeners() {
            // Answers for the whole shared container and ignores the types and options set on this
            // chain. clear below likewise empties the whole container.
            return container.hasListeners();
        }

        @Override
        public ConditionListenable<T> addAnyType() {
            subTypes.add(ANY_TYPE);
            return this;
        }

        @Override
        public void clear() {
            container.clear();
        }
    }

    private static final class ConditionNotifiableImpl<T> implements ConditionNotifiable<T> {
        private final ListenerContainer<T> container;
        private final HashSet<Short> subTypes = new HashSet<Short>();
        private boolean sticky = false;
        private boolean exclusive = false;

        private ConditionNotifiableImpl(@NonNull ListenerContainer<T> container) {
            this.container = container;
        }

        @Override
        public ConditionNotifiable<T> setStickyNotify() {
            sticky = true;
            return this;
        }

        @Override
        public ConditionNotifiable<T> addTypes(short... subTypes) {
            if (subTypes != null && subTypes.length > 0) {
                for (short type : subTypes) {
                    this.subTypes.add(type);
                }
            }

            return this;
        }

        /**
         * Any Throwable from the container or from a callback is reported under
         * "ListenerService::safeNotify" and swallowed, so dispatch never throws to its caller.
         */
        @Override
        public void dispatch(CollectionUtils.EachCallback<T> callback) {
            try {
                // Exclusive mode takes precedence, and any subtypes added on this chain are
                // ignored.
                if (exclusive) {
                    container.notifyExclusive(callback, sticky);
                } else {
                    // With subtypes, the typed notification runs first. The untyped
                    // notifyListeners call below then runs in every non-exclusive case.
                    if (subTypes.size() > 0) {
                        // Copies the boxed set into a primitive array for the varargs call. The
                        // order follows HashSet iteration, not the order in which types were
                        // added.
                        short[] types = new short[subTypes.size()];
                        int index = 0;
                        for (short type : subTypes) {
                            types[index++] = type;
                        }
                        container.notifyListeners(callback, sticky, types);
                    }
                    container.notifyListeners(callback, sticky);
                }
            } catch (Throwable e) {
                ExceptionStatisticsContext.report("base", "ListenerService::safeNotify", e);
            }
        }

        @Override
        public ConditionNotifiable<T> setExclusive() {
            exclusive = true;
            return this;
        }
    }

    private static final class ListenableEvent<T> implements ConditionListenable<T>, ConditionNotifiable<T> {
        private final ListenerContainer<T> container = new ListenerContainer<T>();

        /**
         * Builds a new wrapper on every call. For example, event.setSticky() followed by
         * event.register(l) does not register l as sticky, because register starts another fresh,
         * non-sticky wrapper.
         */
        private ConditionListenable<T> asListenable() {
            return new ConditionListenableImpl<T>(container);
        }

        private ConditionNotifiable<T> asNotifiable() {
            return new ConditionNotifiableImpl<T>(container);
        }

        @Override
        public void register(T listener) {
            asListenable().register(listener);
        }

        @Override
        public void remove(T listener) {
            asListenable().remove(listener);
        }

        @Override
        public ConditionListenable<T> addType(short type) {
            return asListenable().addType(type);
        }

        @Override
        public ConditionListenable<T> bindContext(Context context) {
            return asListenable().bindContext(context);
        }

        @Override
        public ConditionListenable<T> setSticky() {
            return asListenable().setSticky();
        }

        @Override
        public ConditionNotifiable<T> setStickyNotify() {
            return asNotifiable().setStickyNotify();
        }

        @Override
        public ConditionListenable<T> setPriority(int priority) {
            return asListenable().setPriority(priority);
        }

        @Override
        public boolean hasListeners() {
            return asListenable().hasListeners();
        }

        @Override
        public ConditionListenable<T> addAnyType() {
            return asListenable().addAnyType();
        }

        @Override
        public void clear() {
            asListenable().clear();
        }

        @Override
        public ConditionNotifiable<T> addTypes(short... subTypes) {
            return asNotifiable().addTypes(subTypes);
        }

        @Override
        public void dispatch(CollectionUtils.EachCallback<T> callback) {
            asNotifiable().dispatch(callback);
        }

        @Override
        public ConditionNotifiable<T> setExclusive() {
            return asNotifiable().setExclusive();
        }
    }
}
