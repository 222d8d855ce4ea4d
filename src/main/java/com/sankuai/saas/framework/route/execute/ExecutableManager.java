/*
 * Resolves, by reflection, the classes and methods behind route targets and conditions, and caches
 * them by uri so repeated routes skip Class.forName and getMethod. One instance is shared by every
 * executable through getInstance. Each lookup reads the cache first, loads on a miss or a cleared
 * reference, and stores only successful results, so a failed lookup is logged, returns null and is
 * retried on the next call. Method lookups first resolve their class through the matching class
 * lookup.
 */
package com.sankuai.saas.framework.route.execute;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.route.enumeration.RouteTarget;
import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.Preconditions;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.subjects.Subject;

/**
 * 执行节点管理类
 */
public class ExecutableManager {
    private static final String TAG = "ExeManager";
    /**
     * Both caches are keyed by uri. Route classes and condition classes share classCache, and
     * actions and conditions share methodCache. A route uri (or pattern) equal to a condition uri
     * therefore resolves to the same entry.
     */
    private final Map<String, WeakReference<Method>> methodCache = new ConcurrentHashMap<>();
    /**
     * Values are weak references, so an entry can be cleared and is then reloaded on the next
     * lookup. With ConcurrentHashMap, two threads that miss the same uri together may both load
     * it; the later put replaces the earlier one.
     */
    private final Map<String, WeakReference<Class>> classCache = new ConcurrentHashMap<>();

    private ExecutableManager() {
    }

    /**
     * The holder class is initialized on the first call, and the JVM's class initialization makes
     * that single instance visible to every caller.
     */
    static ExecutableManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * Shared by action and router lookups: keyed by getUriMatch, loading getTargetClz. A cache hit
     * returns the stored class without comparing it to getTargetClz.
     */
    @Nullable
    private Class loadRouteClass(@NonNull RouteInfo info) {
        String uri = info.getUriMatch();
        Preconditions.requireNonEmptyWithMessage(uri, "the route uri to load clz shouldn't be null");

        WeakReference<Class> reference = classCache.get(uri);
        Class clazz = null;

        if (reference != null) {
            clazz = reference.get();
        }
        if (clazz != null) {
            return clazz;
        }

        // ClassNotFoundException and any other load failure are logged and leave clazz null, so
        // nothing is cached.
        try {
            clazz = Class.forName(info.getTargetClz());
        } catch (ClassNotFoundException e) {
            BundleLog.logException(TAG, "couldn't find route clz, the uri is " + uri, e);
        } catch (Exception e) {
            BundleLog.logException(TAG, "couldn't load route clz, the uri is " + uri, e);
        }
        if (clazz != null) {
            classCache.put(uri, new WeakReference<Class>(clazz));
        }
        return clazz;
    }

    /**
     * The state check limits this to ACTION targets before the shared class load.
     */
    @Nullable
    public Class findActionClass(@NonNull RouteInfo info) {
        Preconditions.requireNonNullWithMessage(info, "the action obj to find method should't be null");
        Preconditions.checkStateWithMessage(info.getTargetType() == RouteTarget.ACTION, "only support action component");
        return loadRouteClass(info);
    }

    /**
     * The action method is the public method named by getTargetMethod, with parameters
     * (RouteMessage, Subject). It is looked up through getMethod, so non-public methods are not
     * found.
     */
    @Nullable
    public Method findActionMethod(@NonNull RouteInfo info) {
        Preconditions.requireNonNullWithMessage(info, "the action obj to find method should't be null");
        Preconditions.checkStateWithMessage(info.getTargetType() == RouteTarget.ACTION, "only support action component");

        String uri = info.getUriMatch();
        Preconditions.requireNonEmptyWithMessage(uri, "the action uri to find method shouldn't be null");

        // A cached Method is returned as is, without resolving the class again.
        WeakReference<Method> reference = methodCache.get(uri);
        Method method = null;

        if (reference != null) {
            method = reference.get();
        }

        if (method != null) {
            return method;
        }

        // On a miss the class comes from findActionClass, which may itself be served from
        // classCache; a null class skips the method lookup and returns null.
        Class clz = findActionClass(info);

        if (clz != null) {
            try {
                List<Class> params = new ArrayList<>();
                // 添加参数
                params.add(RouteMessage.class);
                params.add(Subject.class);
                method = clz.getMethod(info.getTargetMethod(), params.toArray(new Class[0]));
            } catch (NoSuchMethodException e) {
                BundleLog.logException(TAG, "couldn't find action method, the uri is " + uri, e);
            } catch (Exception e) {
                BundleLog.logException(TAG, "couldn't load action method, the uri is " + uri, e);
            }
        }

        if (method != null) {
            methodCache.put(uri, new WeakReference<Method>(method));
        }
        return method;
    }

    /**
     * Same cache-then-load steps as loadRouteClass, but keyed by the condition's getUri and
     * loading its getTargetClz.
     */
    public Class findConditionClass(@NonNull ConditionInfo info) {
        Preconditions.requireNonNullWithMessage(info, "the condition obj to find method should't be null");
        String uri = info.getUri();
        Preconditions.requireNonEmptyWithMessage(uri, "the condition uri to load class shouldn't be null");

        WeakReference<Class> reference = classCache.get(uri);
        Class clazz = null;

        if (reference != null) {
            clazz = reference.get();
        }
        if (clazz != null) {
            return clazz;
        }

        try {
            clazz = Class.forName(info.getTargetClz());
        } catch (ClassNotFoundException e) {
            BundleLog.logException(TAG, "couldn't find condition clz, the uri is " + uri, e);
        } catch (Exception e) {
            BundleLog.logException(TAG, "couldn't load condition clz, the uri is " + uri, e);
        }
        if (clazz != null) {
            classCache.put(uri, new WeakReference<Class>(clazz));
        }
        return clazz;
    }

    /**
     * The parameter list depends on the sync flag: a sync condition is looked up as
     * method(RouteMessage), an async one as method(RouteMessage, Subject). getMethod finds only
     * public methods. A cache hit is returned without rechecking this flag.
     */
    @Nullable
    public Method findConditionMethod(@NonNull ConditionInfo info) {
        Preconditions.requireNonNullWithMessage(info, "the condition obj to find method should't be null");

        String uri = info.getUri();
        Preconditions.requireNonEmptyWithMessage(uri, "the condition uri to find method shouldn't be null");

        WeakReference<Method> reference = methodCache.get(uri);
        Method method = null;

        if (reference != null) {
            method = reference.get();
        }

        if (method != null) {
            return method;
        }

        Class clz = findConditionClass(info);

        if (clz != null) {
            try {
                List<Class> params = new ArrayList<>();
                // 添加参数
                params.add(RouteMessage.class);
                if (!info.isSync()) {
                    params.add(Subject.class);
                }
                method = clz.getMethod(info.getMethod(), params.toArray(new Class[0]));
            } catch (NoSuchMethodException e) {
                BundleLog.logException(TAG, "couldn't find condition method, the uri is " + uri, e);
            } catch (Exception e) {
                BundleLog.logException(TAG, "couldn't load condition method, the uri is " + uri, e);
            }
        }

        if (method != null) {
            methodCache.put(uri, new WeakReference<Method>(method));
        }
        return method;
    }

    /**
     * Resolves the ConditionInfo registered for the uri through BundlePlatform and returns null
     * when none exists, instead of failing.
     */
    @Nullable
    public Method findConditionMethodByUri(@NonNull String uri) {
        Preconditions.requireNonEmptyWithMessage(uri, "the uri to find method shouldn't be null");
        ConditionInfo info = BundlePlatform.getCondition(uri);
        return info == null ? null : findConditionMethod(info);
    }

    /**
     * Restricted to ROUTER targets; a loaded class must be assignable to Activity, since
     * TargetExecutable starts it through an Intent. A null class is returned without that check.
     */
    @Nullable
    public Class findRouterClass(@NonNull RouteInfo info) {
        Preconditions.requireNonNullWithMessage(info, "the router obj to find method should't be null");
        Preconditions.checkStateWithMessage(info.getTargetType() == RouteTarget.ROUTER, "only support router component");

        Class clz = loadRouteClass(info);

        // 额外检查 router 类型恒为 activity 类型
        if (clz != null) {
            Preconditions.checkStateWithMessage(Activity.class.isAssignableFrom(clz), "the router clz must be child clz of Activity, the router uri is " + info.getPlainUri());
        }
        return clz;
    }

    /**
     * Lazy-initialization holder for the singleton.
     */
    private static class InnerHolder {
        private static final ExecutableManager INSTANCE = new ExecutableManager();
    }
}
