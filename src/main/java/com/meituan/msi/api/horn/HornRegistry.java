/*
 * Keeps one Horn callback per config type and fans each Horn change out to every dispatcher that
 * registered that type. register finds or creates the type's TypeRegisterInfo under the registry
 * lock, then that info records the caller's dispatcher and registers itself with Horn. When Horn
 * calls onChanged, the info snapshots its dispatchers and sends each an
 * onMSIDefaultHornValueChange event carrying the type, content and enable flag.
 */
package com.meituan.msi.api.horn;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.dispather.IMsiDispatcher;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

class HornRegistry {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile HornRegistry sInstance;

    @GuardedBy("this")
    private final Map<String, TypeRegisterInfo> typeInfos = new HashMap<>();

    @VisibleForTesting
    HornRegistry() {

    }

    public static HornRegistry getInstance() {
        if (sInstance == null) {
            synchronized (HornRegistry.class) {
                if (sInstance == null) {
                    sInstance = new HornRegistry();
                }
            }
        }

        return sInstance;
    }

    public void register(@NonNull String type, @NonNull MsiContext Context, @Nullable Map<String, Object> params) {
        TypeRegisterInfo typeInfo;
        // Looks up under the lock so two first registrations of one type end up sharing a
        // single entry.
        synchronized (this) {
            typeInfo = typeInfos.get(type);
            if (typeInfo == null) {
                typeInfo = new TypeRegisterInfo(type);
                typeInfos.put(type, typeInfo);
            }
        }

        // Runs outside the registry lock, so Horn.register is never called while typeInfos is
        // locked.
        typeInfo.registerCallback(Context, params);
    }

    static class TypeRegisterInfo implements HornCallback {
        @NonNull public String type;
        @Nullable public String label;

        // Weak keys so that released dispatchers are dropped automatically.
        @GuardedBy("this")
        public WeakHashMap<IMsiDispatcher, Boolean> dispatchers = new WeakHashMap<>();

        public TypeRegisterInfo(@NonNull String type) {
            this.type = type;
        }

        public void registerCallback(@NonNull MsiContext Context, @Nullable Map<String, Object> params) {
            synchronized (this) {
                // Keyed by dispatcher, so repeated registrations from one dispatcher leave a
                // single entry and that dispatcher gets each event once.
                dispatchers.put(Context.getDispatcher(), Boolean.TRUE);
            }
            // Called on every registration, even when the type already had an info, passing this
            // call's params each time.
            Horn.register(type, this, params);
        }

        @Override
        public void onChanged(boolean enable, String content) {
            LinkedList<IMsiDispatcher> dispachers;
            synchronized (this) {
                // Copies the keys under the lock so that sendEvent runs without holding it and a
                // concurrent registration cannot disturb the loop.
                dispachers = new LinkedList<>(dispatchers.keySet());
            }
            // One event object is built per change and the same instance is sent to every
            // dispatcher.
            OnMSIDefaultHornValueChange hornValueChange = new OnMSIDefaultHornValueChange();
            hornValueChange.type = this.type;
            hornValueChange.content = content;
            hornValueChange.enable = enable;
            for (IMsiDispatcher dispacher : dispachers) {
                dispacher.sendEvent("default", "onMSIDefaultHornValueChange", hornValueChange);
            }
        }
    }

}
