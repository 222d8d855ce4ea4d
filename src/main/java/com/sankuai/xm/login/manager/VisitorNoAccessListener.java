/*
 * Abstract component listener that answers permission and message-type checks by delegating to an
 * IAccess held in a Lazy. The Lazy is built once, on first use, and is given this object as its
 * factory. The create method supplies a NotVisitorAccess for the field "mAccess" and injects it
 * when it is AutoInjectable. Any other field or class yields null, so in this class only IAccess
 * lookups for mAccess produce an object.
 */
package com.sankuai.xm.login.manager;

import com.sankuai.xm.base.IAccess;
import com.sankuai.xm.base.NotVisitorAccess;
import com.sankuai.xm.base.component.AutoInjectable;
import com.sankuai.xm.base.component.CompContext;
import com.sankuai.xm.base.component.IFactory;
import com.sankuai.xm.base.component.Lazy;
import com.sankuai.xm.base.component.anno.Component;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection listener whose access checks are delegated to a lazily
 * created IAccess (a NotVisitorAccess supplied by this factory).
 */
@Component
abstract public class VisitorNoAccessListener extends AccessConnListener implements
        AutoInjectable, IFactory {
    private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    private final Object lock = new Object();
    private Lazy access = null;

    @Override
    public final boolean hasPermission(int opt) {
        // Each check resolves the Lazy and casts its value to IAccess; the cast fails if the Lazy
        // yields another type.
        return ((IAccess) getAccess().get()).hasPermission(opt);
    }

    @Override
    public boolean isMsgTypeAllowed(int msgType) {
        return ((IAccess) getAccess().get()).isMsgTypeAllowed(msgType);
    }

    @Override
    public void inject(CompContext context) {
        // A null context is ignored, so no injection happens.
        if (null != context) {
            getAccess().inject(context);
        }
    }

    /**
     * Double-checked: a caller that finds access set returns without locking, and only callers
     * that find it null take the lock and test again before creating it.
     */
    public Lazy getAccess() {
        if (null == access) {
            synchronized (lock) {
                if (null == access) {
                    // Passes this object as the factory and names the field "mAccess", which is
                    // the only name that create answers.
                    access = new Lazy<>(IAccess.class, "mAccess", this);
                }
            }
        }
        return access;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T create(String field, Class<T> tClass,
                        CompContext context) {
        T instance = null;
        // Both the field name and the exact class must match; for example, a request for
        // ("mAccess", Object.class) creates nothing and returns null.
        if ("mAccess".equals(field) && tClass == IAccess.class) {
            instance = (T) new NotVisitorAccess();
        }
        // A null instance fails this test, so injection runs only on an object that was actually
        // created.
        if (instance instanceof AutoInjectable) {
            AutoInjectable as = (AutoInjectable) instance;
            as.inject(context);
        }
        // The isInstance check also turns a null instance into a null return, without a
        // ClassCastException.
        return tClass.isInstance(instance)
                ? tClass.cast(instance) : null;
    }

}
