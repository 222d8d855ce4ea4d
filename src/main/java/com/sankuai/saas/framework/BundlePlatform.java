package com.sankuai.saas.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.bundle.BundleCenter;
import com.sankuai.saas.framework.bundle.factory.BundleFactory;
import com.sankuai.saas.framework.bundle.factory.DefaultBundleFactory;
import com.sankuai.saas.framework.condition.ConditionCenter;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.exception.IllegalRouteException;
import com.sankuai.saas.framework.route.RouteBus;
import com.sankuai.saas.framework.route.RouteCenter;
import com.sankuai.saas.framework.route.fallback.IRouteFallback;
import com.sankuai.saas.framework.route.fallback.RouteFallbackManager;
import com.sankuai.saas.framework.route.filter.IRouteFilter;
import com.sankuai.saas.framework.route.filter.RouteFilterManager;
import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.service.IBundleService;
import com.sankuai.saas.framework.service.ServiceManager;
import com.sankuai.saas.framework.service.factory.IServiceFactory;
import com.sankuai.saas.framework.utils.ActivityLifecycle;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 组件化框架的核心类，离开 {@link BundlePlatform} 这个类，
 * 整个框架无法使用，整个类具有
 * 1. 监听 {@link android.app.Activity} 的声明周期，可以获取最新的Activity
 * 2. 路由跳转
 * 3. 动态的增加、移除 {@link IRouteFallback}， {@link IRouteFilter}
 * 4. 动态的改变 route 规则（增加、移除 route）
 * 5. 动态的改变 condition 规则
 * 6. 动态的改变 bundle 配置（加载配置文件、注册 bundle 工厂）
 * 7. 增加、重载、移除 Service 的配置
 * 8. 支持配置 {@link ABundleService} 的工厂类
 * 9. 路由跳转在主线程上订阅
 */
public final class BundlePlatform {
    private static final String tag = "BundlePlatform";

    /**
     * The managers are fetched once when the class loads, and every method below acts on these
     * shared singletons.
     */
    private static final BundleCenter bundleCenter = BundleCenter.getInstance();

    private static final ServiceManager serviceManager = ServiceManager.getInstance();

    private static final RouteBus routeBus = RouteBus.getInstance();
    private static final RouteFilterManager routeFilterManager = RouteFilterManager.getInstance();
    private static final RouteCenter routeCenter = RouteCenter.getInstance();
    private static final RouteFallbackManager routeFallbackManager = RouteFallbackManager.getInstance();

    private static final ConditionCenter conditionCenter = ConditionCenter.getInstance();

    /**
     * Throws even when the constructor is reached through reflection, so the class stays purely
     * static.
     */
    private BundlePlatform() {
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * 获取指定的 service，获取后会等待其初始化完成
     *
     * @param type service class
     * @param doAutowired 是否进行自动注入
     */
    @NonNull
    public static <T> T getService(Class<T> type, boolean doAutowired) {
        // The result is cast to IBundleService, so a service that does not implement it fails here
        // with ClassCastException instead of being returned.
        final T service = serviceManager.getService(type, doAutowired);
        ((IBundleService) service).initIfNeedAndWait();
        return service;
    }

    /**
     * 组件化平台初始化
     *
     * @param config BundleConfig
     */
    public static void init(@NonNull BundleConfig config) {
        // Order matters: BundleContext must hold the config before getContext is called, because
        // getContext rejects an unset config. A second init fails inside BundleContext.init.
        Preconditions.requireNonNullWithMessage(config, "the bundle config shouldn't be null");
        BundleContext.init(config);
        // The callbacks are registered on the application so that getCurrentActivity can report
        // the resumed activity. The cast relies on the application context being an Application.
        final Application application = (Application) BundleContext.getContext().getApplicationContext();
        application.registerActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
    }

    /**
     * 默认处理路由跳转，异常{@link Throwable}会被记录日志，在Debug模式下会抛出 {@link IllegalRouteException}
     *
     * @param context 如果跳转Activity一般会需要使用 context
     * @param uri     路由的 uri {@link android.net.Uri#parse(String)}
     */
    public static void route(@NonNull Context context, @NonNull String uri) {
        // Subscription happens on the main thread, so routeUri is subscribed to there.
        routeObservable(context, uri)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        BundleLog.logException(tag, "there is a exception when route, the route uri is " + uri, e);
                        if (BundleContext.isDebug()) {
                            throw new IllegalRouteException("there is a exception when route, the route uri is " + uri, e);
                        }
                    }

                    // Receives the route result, or 999 when routing failed and routeObservable
                    // has already logged the failure.
                    @Override
                    public void onNext(Integer integer) {
                        BundleLog.logDebug(tag, "the route result of uri(" + uri + ") is " + integer);
                    }
                });
    }

    /**
     * 获取一个路由跳转的 {@link Observable}
     *
     * @param context 路由的上下文
     * @param uri     路由的 uri {@link android.net.Uri#parse(String)}
     */
    public static Observable<Integer> routeObservable(@NonNull Context context, @NonNull String uri) {
        // doOnError must stay before onErrorReturn: once the error is replaced by a value, the
        // logging step would never see it. The returned observable therefore never emits errors
        // raised by routeUri.
        return routeBus.routeUri(context, uri).doOnError(e -> logRouteError(uri, e)).onErrorReturn(e -> defaultRouteResult(e));
    }

    private static void logRouteError(String uri, Throwable e) {
        BundleLog.logUriRouteException(tag, uri, "there is a exception when route, the route uri is " + uri, e);
    }

    /**
     * Every failure maps to the same value, 999, whatever the cause, so callers cannot tell
     * failures apart by the result.
     */
    private static Integer defaultRouteResult(Throwable e) {
        return 999;
    }

    /**
     * 加载指定的模块配置文件
     *
     * @param configFile   配置文件
     * @param sectionName 最外层配置的名称
     */
    public static void loadConfigFile(@NonNull String configFile, @Nullable String sectionName) {
        // An empty file name is rejected before any loading, while a null section name is passed
        // through to the bundle center.
        Preconditions.requireNonEmptyWithMessage(configFile, "the bundle config file name must not be empty");
        bundleCenter.install(configFile, sectionName);
    }

    /**
     * 加载指定的模块配置文件
     *
     * @param configFile 配置文件
     */
    public static void loadConfigFile(@NonNull String configFile) {
        loadConfigFile(configFile, null);
    }

    /**
     * 释放资源，销毁组件化框架
     */
    public static void destroy() {
        // Bundles are unloaded before the callbacks are removed. This requires a prior init,
        // because getContext rejects an unset config. The config stays set afterwards, so calling
        // init again will fail.
        bundleCenter.uninstall();
        final Application application = (Application) BundleContext.getContext().getApplicationContext();
        application.unregisterActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
    }

    /**
     * 获取当前在屏幕上显示的 {@link Activity}
     */
    @Nullable
    public static Activity getCurrentActivity() {
        // Only tracks activities while the callbacks registered in init are active, and may return
        // null.
        return ActivityLifecycle.getInstance().getResumedActivity();
    }

    /**
     * 移除定义一组的 {@link RouteInfo}
     *
     * @param routes 路由
     */
    @SuppressWarnings("WeakerAccess")
    public static void removeRoutes(@NonNull List<RouteInfo> routes) {
        routeCenter.unregisterAll(routes);
    }

    /**
     * 移除一个 {@link RouteInfo}
     *
     * @param route RouteInfo
     * @return true 成功移除了一个 {@link RouteInfo} false 移除失败
     */
    public static boolean removeRoute(@NonNull RouteInfo route) {
        return routeCenter.unregister(route);
    }

    /**
     * 移除一个 {@link IRouteFallback}，之后将无法使用该fallback兜底
     *
     * @param fallback IRouteFallback
     */
    public static void removeRouteFallback(@NonNull IRouteFallback fallback) {
        routeFallbackManager.removeFallback(fallback);
    }

    /**
     * 添加一个 {@link IRouteFallback}
     *
     * @param fallback IRouteFallback
     */
    public static void addRouteFallback(@NonNull IRouteFallback fallback) {
        routeFallbackManager.addFallback(fallback);
    }

    /**
     * 添加一个 {@link IRouteFilter}
     *
     * @param filter IRouteFilter
     */
    public static void addRouteFilter(@NonNull IRouteFilter filter) {
        routeFilterManager.addFilter(filter);
    }

    /**
     * 移除一个 {@link IRouteFilter}
     *
     * @param filter IRouteFilter
     */
    public static void removeRouteFilter(@NonNull IRouteFilter filter) {
        routeFilterManager.removeFilter(filter);
    }

    /**
     * 添加一个条件匹配规则
     *
     * @param condition ConditionInfo
     */
    public static void addCondition(@NonNull ConditionInfo condition) {
        conditionCenter.register(condition);
    }

    /**
     * 添加一组条件匹配规则
     *
     * @param conditions list of {@link ConditionInfo}
     */
    public static void addConditions(@NonNull List<ConditionInfo> conditions) {
        conditionCenter.registerAll(conditions);
    }

    /**
     * 添加一个路由规则
     *
     * @param route RouteInfo
     */
    public static void addRoute(@NonNull RouteInfo route) {
        routeCenter.register(route);
    }

    /**
     * 添加一组路由规则
     *
     * @param routes list of {@link RouteInfo}
     */
    public static void addRoutes(@NonNull List<RouteInfo> routes) {
        routeCenter.registerAll(routes);
    }

    /**
     * 注册动态的 {@link ABundleService} 服务
     *
     * @param type    type
     * @param service service
     */
    public static <T extends ABundleService> void registerService(@NonNull Class<? super T> type, @NonNull T service) {
        // Registers a ready instance directly, whereas registerServiceFactory supplies instances
        // through a factory.
        serviceManager.registerService(type, service);
    }

    /**
     * 重载 {@link ABundleService} 服务
     *
     * @param oldClazz oldClazz
     * @param service  service
     */
    public static <T extends ABundleService> void overrideService(Class<? super T> oldClazz, @NonNull T service) {
        serviceManager.releaseService(oldClazz, service);
    }

    /**
     * 注册动态的 {@link ABundleService} 服务的工厂类
     *
     * @param type    type
     * @param factory factory
     */
    public static <T extends ABundleService> void registerServiceFactory(@NonNull Class<? super T> type, @NonNull IServiceFactory<T> factory) {
        serviceManager.registerFactory(type, factory);
    }

    /**
     * 删除指定的 Service
     *
     * @param serviceClass /
     */
    public static <T> void removeService(@NonNull Class<T> serviceClass) {
        serviceManager.unregisterService(serviceClass);
    }

    /**
     * 获取指定的 service，不进行自动注入，获取后会等待其初始化完成
     *
     * @param service service
     */
    @NonNull
    public static <T> T getService(Class<T> service) {
        // Autowiring is off here; use the two-argument overload to enable it. This overload still
        // waits for initialization like the other one.
        return getService(service, false);
    }

    /**
     * 根据条件名称获取条件
     *
     * @return ConditionInfo or null
     */
    @Nullable
    public static ConditionInfo getCondition(@NonNull String conditionName) {
        return conditionCenter.getCondition(conditionName);
    }

    /**
     * 增加外界工厂，可以从外界获取配置
     *
     * @param bundleFactory bundleFactory
     */
    public static void addBundleFactory(@NonNull BundleFactory bundleFactory) {
        DefaultBundleFactory.getInstance().registerFactory(bundleFactory);
    }

    /**
     * 移除外界工厂
     *
     * @param bundleFactory bundleFactory
     */
    public static void removeBundleFactory(@NonNull BundleFactory bundleFactory) {
        DefaultBundleFactory.getInstance().unregisterFactory(bundleFactory);
    }

    /**
     * 移除条件，移除以后之前添加的条件将不再生效
     *
     * @param condition ConditionInfo
     * @return 移除的结果
     */
    public static boolean removeCondition(@NonNull ConditionInfo condition) {
        return conditionCenter.unregister(condition);
    }

    /**
     * 移除多个条件，移除以后之前添加的条件将不再生效
     *
     * @param conditions 条件
     */
    public static void removeConditions(@NonNull List<ConditionInfo> conditions) {
        conditionCenter.unregisterAll(conditions);
    }
}
