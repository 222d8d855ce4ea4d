package com.sankuai.meituan.router;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.arbiter.hook.DebugLogUtil;
import com.sankuai.meituan.arbiter.hook.MTInstrumentation;
import com.sankuai.meituan.arbiter.hook.Utils;
import com.sankuai.meituan.router.config.RouteConfig;
import com.sankuai.meituan.router.config.RouteConfigProvider;
import com.sankuai.meituan.router.event.ConfigEventListener;
import com.sankuai.meituan.router.event.LogEventListener;
import com.sankuai.meituan.router.event.ReportEventManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteInstrumentation extends MTInstrumentation {

    /**
     * True until the first newActivity call, and stamped onto every hooked intent before any
     * rewriting, so readers of RouterUtils.isColdLaunch can tell launches made before the first
     * activity existed.
     */
    private volatile boolean coldLaunch = true;

    /**
     * Extra set by processIntent2 after it rewrites an intent; when it is already present,
     * processIntent2 removes it and leaves the intent alone, so the flag toggles on each pass.
     */
    private static final String processedFlagKey = RouteInstrumentation.class.getName() + "_intent_processed";

    /**
     * Volatile because setFallbackHandler and setConfigProvider may replace these while launches
     * run on other threads; each hook reads the current value.
     */
    private volatile Context context;
    private volatile RouteConfigProvider configProvider;
    private volatile PageRouteHandler fallbackHandler;

    /**
     * Keyed by exact route key; a key registered twice keeps only the last handler. The map is
     * shared by all instances because it is static.
     */
    private static HashMap<String, PageRouteHandler> routeHandlers = new HashMap<>();
    /**
     * Set before loading starts, so loadHandlers runs the ServiceLoader lookup at most once, even
     * when that lookup yields null.
     */
    private static boolean handlersLoaded = false;

    /**
     * Same as the three-argument constructor with no fallback handler.
     */
    public RouteInstrumentation(Context context, RouteConfigProvider configProvider) {
        this(context, configProvider, null);
    }

    public RouteInstrumentation(Context context, RouteConfigProvider configProvider, PageRouteHandler fallbackHandler) {
        this.context = context;
        this.configProvider = configProvider;
        this.fallbackHandler = fallbackHandler;
    }

    /**
     * Only rewrites the intent in place through processIntent2; no handler dispatch or replacement
     * happens here, so the requested class is always the one created. A skipped intent gets only
     * its page-from trail, and unlike shouldIntercept the fallback handler is not called.
     */
    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent,
            ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        Utils.debugExecTimeBegin("HookedInstrumentation.newActivity");
        DebugLogUtil.d("newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent, ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance)");
        // Stamped before coldLaunch is cleared below, so the first activity created sees true.
        RouterUtils.setColdLaunch(intent, coldLaunch);
        if (RouterUtils.shouldSkipIntercept(intent)) {
            RouterUtils.putPageFrom(intent, context);
        } else {
            synchronized (this) {
                // The lock serialises config lookup and rewriting with the other hooks that share
                // this instance.
                processIntent2(context, intent, resolveConfig(context, intent));
            }
        }
        coldLaunch = false;
        Activity activity = super.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
        Utils.debugExecTimeEnd("HookedInstrumentation.newActivity");
        return activity;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Utils.debugExecTimeBegin("HookedInstrumentation.newActivity");
        DebugLogUtil.d("newActivity(ClassLoader cl, String className, Intent intent)");
        RouterUtils.setColdLaunch(intent, coldLaunch);
        RouteConfig routeConfig = null;
        Activity activity = null;

        // Snapshot taken before any rewriting, used below to detect whether processing changed the
        // target and passed to the report as the pre-routing intent.
        Intent copyIntent = new Intent(intent);

        // Launches that went through execStartActivity are already processed and dispatched there,
        // so they fall straight through to creating className.
        boolean skipLightNavExecProcess = RouterUtils.isInnerJump(intent);

        //由execStartActivity发起的跳转已处理过，不再处理
        if (!skipLightNavExecProcess) {
            Intent routerIntent = null;
            String processError = "";
            if (shouldIntercept(context, intent, -1, null)) {
                synchronized (this) {
                    routeConfig = resolveConfig(context, intent);
                    processError = processIntent2(context, intent, routeConfig);
                    // A non-null result means a handler asked for the loading page instead of the
                    // requested activity.
                    routerIntent = dispatchToHandler(context, intent, -1, null);
                }
            }
            coldLaunch = false;
            if (routerIntent != null) {
                // Copy made after processIntent2 but before the component is swapped; it is nested
                // in the launched intent so the loading page can recover the intended launch.
                Intent originalIntent = new Intent(intent);
                ComponentName comp = routerIntent.getComponent();
                if (comp != null) {
                    // When processing left the component as it was, the nested original is stored
                    // without a component.
                    clearComponentIfSame(originalIntent, copyIntent);
                    intent.setComponent(comp);
                    RouterUtils.putIntentKey(context, intent);
                    intent.putExtra(":k:i:e:o:i:", originalIntent);
                    intent.putExtra(":k:i:r:", routerIntent.getStringExtra(":k:i:r:"));
                    ReportEventManager.getInstance().reportRouteEvent(context, null, copyIntent, intent, routeConfig, processError);
                    // Creates the handler's component class rather than className.
                    return super.newActivity(cl, comp.getClassName(), intent);
                }
            }
            // filterEquals ignores extras, so a rewrite that only touched extras counts as no jump
            // and activity stays null for the default creation below.
            if (copyIntent.filterEquals(intent)) {
                //no possible jump
            } else {
                ComponentName copyCompName = copyIntent.getComponent();
                // An unchanged explicit component is dropped so the check below resolves the
                // target from the rewritten data alone.
                clearComponentIfSame(intent, copyIntent);
                ComponentName intentComp = Config.resolveComponentName(context, intent);
                // Example: the intent named activity A but its rewritten URI resolves to B, so B
                // differs from A and the loading page is launched with a componentless copy of the
                // intent; if it resolves to A or to nothing, A is restored and created.
                if (intentComp != null && !copyCompName.equals(intentComp)) {
                    //需要跳转落地页
                    ComponentName componentName = new ComponentName(context.getPackageName(), ArbiterLoadingActivity.class.getName());
                    intent.setComponent(componentName);
                    Intent intentCopy = new Intent(intent);
                    intentCopy.setComponent(null);
                    RouterUtils.putIntentKey(context, intent);
                    intent.putExtra(RouterUtils.componentChangedExtra, true);
                    intent.putExtra(RouterUtils.originIntentExtra, intentCopy);
                    ReportEventManager.getInstance().reportRouteEvent(context, null, copyIntent, intent, routeConfig, processError);
                    activity = super.newActivity(cl, componentName.getClassName(), intent);
                } else {
                    //not jump
                    ComponentName compName = copyIntent.getComponent();
                    intent.setComponent(compName);
                    ReportEventManager.getInstance().reportRouteEvent(context, null, copyIntent, intent, routeConfig, processError);
                    activity = super.newActivity(cl, className, intent);
                }
            }

        }

        // Reached when the launch was an inner jump or nothing changed; activity is still null
        // then and the requested class is created.
        coldLaunch = false;
        if (activity == null) {
            activity = super.newActivity(cl, className, intent);
        }
        Utils.debugExecTimeEnd("HookedInstrumentation.newActivity");
        return activity;
    }

    /**
     * The first argument is the one cleared, and only when its component equals the second's; a
     * null component on either side leaves it untouched.
     */
    private void clearComponentIfSame(Intent copyIntent, Intent intent) {
        if (copyIntent.getComponent() != null && copyIntent.getComponent().equals(intent.getComponent())) {
            copyIntent.setComponent(null);
        }
    }

    /**
     * Removing the processed flag on redelivery means the next processIntent2 pass on this intent
     * rewrites it rather than only consuming the flag.
     */
    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        if (intent != null) {
            intent.removeExtra(processedFlagKey);
        }
        super.callActivityOnNewIntent(activity, intent);
    }

    /**
     * 用户调用了startActivity之后调用execStartActivity
     */
    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode) {
        // Marks the launch as an inner jump first, so newActivity later skips re-processing this
        // intent; the replacement intent is flagged too. This overload forwards null options to
        // the seven-argument super call.
        Utils.debugExecTimeBegin("HookedInstrumentation.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode)");
        RouterUtils.setInnerJump(intent, true);
        RouterUtils.setColdLaunch(intent, coldLaunch);
        Intent intent2 = null;
        // Clone taken before processing so the report gets both the pre- and post-routing intent.
        Intent copyIntent = (Intent) intent.clone();
        RouteConfig routeConfig = null;
        String processError = "";
        if (shouldIntercept(who, intent, requestCode, null)) {
            synchronized (this) {
                routeConfig = resolveConfig(who, intent);
                processError = processIntent2(who, intent, routeConfig);
                intent2 = dispatchToHandler(who, intent, requestCode, null);
            }
        }

        // The report describes the intent actually launched: the loading-page intent when a
        // handler asked for one, otherwise the rewritten original.
        Intent reportIntent = intent2 != null ? intent2 : intent;
        ReportEventManager.getInstance().reportRouteEvent(context, who, copyIntent, reportIntent, routeConfig, processError);

        ActivityResult activityResult = null;
        if (intent2 != null) {
            RouterUtils.setInnerJump(intent2, true);
            activityResult = super.execStartActivity(who, contextThread, token, target, intent2, requestCode, null);
        } else {
            activityResult = super.execStartActivity(who, contextThread, token, target, intent, requestCode, null);
        }
        Utils.debugExecTimeEnd("HookedInstrumentation.execStartActivity");
        return activityResult;
    }

    /**
     * Same flow as the overload above, with options passed through to the handlers and to the
     * framework call.
     */
    @TargetApi(16)
    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
        Utils.debugExecTimeBegin("HookedInstrumentation.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle bundle)");
        RouterUtils.setInnerJump(intent, true);

        RouterUtils.setColdLaunch(intent, coldLaunch);
        Intent intent2 = null;
        Intent copyIntent = (Intent) intent.clone();
        RouteConfig routeConfig = null;
        String processError = "";
        if (shouldIntercept(who, intent, requestCode, options)) {
            synchronized (this) {
                routeConfig = resolveConfig(who, intent);
                processError = processIntent2(who, intent, routeConfig);
                intent2 = dispatchToHandler(who, intent, requestCode, options);
            }
        }

        Intent reportIntent = intent2 != null ? intent2 : intent;
        ReportEventManager.getInstance().reportRouteEvent(context, who, copyIntent, reportIntent, routeConfig, processError);

        ActivityResult activityResult = null;
        if (intent2 != null) {
            RouterUtils.setInnerJump(intent2, true);
            activityResult = super.execStartActivity(who, contextThread, token, target, intent2, requestCode, options);
        } else {
            activityResult = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
        Utils.debugExecTimeEnd("HookedInstrumentation.execStartActivity");
        return activityResult;
    }

    /**
     * Fragment-target variant; unlike the Activity-target variants it sends no route report and
     * discards the error text from processIntent2.
     */
    @TargetApi(14)
    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target, Intent intent,
                                                            int requestCode) {
        Utils.debugExecTimeBegin("HookedInstrumentationHoneycomb.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment fragment, Intent intent, int requestCode)");
        RouterUtils.setInnerJump(intent, true);
        RouterUtils.setColdLaunch(intent, coldLaunch);
        Intent intent2 = null;
        if (shouldIntercept(who, intent, requestCode, null)) {
            synchronized (this) {
                processIntent2(who, intent, resolveConfig(who, intent));
                intent2 = dispatchToHandler(who, intent, requestCode, null);
            }
        }
        ActivityResult activityResult = null;

        if (intent2 != null) {
            RouterUtils.setInnerJump(intent2, true);
            activityResult = super.execStartActivity(who, contextThread, token, target, intent2, requestCode, null);
        } else {
            activityResult = super.execStartActivity(who, contextThread, token, target, intent, requestCode, null);
        }
        Utils.debugExecTimeEnd("HookedInstrumentationHoneycomb.execStartActivity");
        return activityResult;
    }

    /**
     * Fragment-target variant with options; the flow matches the one without options, and options
     * reach the handlers and the framework call.
     */
    @TargetApi(16)
    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target, Intent intent,
                                                            int requestCode, Bundle options) {
        Utils.debugExecTimeBegin("HookedInstrumentationHoneycomb.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment fragment, Intent intent, int requestCode)");
        RouterUtils.setInnerJump(intent, true);
        RouterUtils.setColdLaunch(intent, coldLaunch);
        Intent intent2 = null;
        if (shouldIntercept(who, intent, requestCode, options)) {
            synchronized (this) {
                processIntent2(who, intent, resolveConfig(who, intent));
                intent2 = dispatchToHandler(who, intent, requestCode, options);
            }
        }
        ActivityResult activityResult = null;

        if (intent2 != null) {
            RouterUtils.setInnerJump(intent2, true);
            activityResult = super.execStartActivity(who, contextThread, token, target, intent2, requestCode, options);
        } else {
            activityResult = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
        Utils.debugExecTimeEnd("HookedInstrumentationHoneycomb.execStartActivity");
        return activityResult;
    }

    /**
     * Per-user variant; it runs the same pipeline and passes the UserHandle through unchanged,
     * without a route report.
     */
    @TargetApi(17)
    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent,
                                                            int requestCode, Bundle options, UserHandle user) {
        Utils.debugExecTimeBegin("HookedInstrumentationHoneycomb.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token,  Activity target, Intent intent, int requestCode)");
        RouterUtils.setInnerJump(intent, true);
        RouterUtils.setColdLaunch(intent, coldLaunch);
        Intent intent2 = null;
        if (shouldIntercept(who, intent, requestCode, options)) {
            synchronized (this) {
                processIntent2(who, intent, resolveConfig(who, intent));
                intent2 = dispatchToHandler(who, intent, requestCode, options);
            }
        }
        ActivityResult activityResult = null;

        if (intent2 != null) {
            RouterUtils.setInnerJump(intent2, true);
            activityResult = super.execStartActivity(who, contextThread, token, target, intent2, requestCode, options, user);
        } else {
            activityResult = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
        }
        Utils.debugExecTimeEnd("HookedInstrumentationHoneycomb.execStartActivity");
        return activityResult;
    }

    /**
     * String-target variant with a UserHandle; it routes like the Fragment variants and sends no
     * report.
     */
    @TargetApi(17)
    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent,
                                                            int requestCode, Bundle options, UserHandle user) {
        Utils.debugExecTimeBegin("JELLY_BEAN_MR1.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token,  String target, Intent intent, int requestCode)");
        RouterUtils.setInnerJump(intent, true);

        RouterUtils.setColdLaunch(intent, coldLaunch);
        Intent intent2 = null;
        if (shouldIntercept(who, intent, requestCode, options)) {
            synchronized (this) {
                processIntent2(who, intent, resolveConfig(who, intent));
                intent2 = dispatchToHandler(who, intent, requestCode, options);
            }
        }
        ActivityResult activityResult = null;

        //判断是否需要换intent
        if (intent2 != null) {
            RouterUtils.setInnerJump(intent2, true);
            activityResult = super.execStartActivity(who, contextThread, token, target, intent2, requestCode, options, user);
        } else {
            activityResult = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
        }
        Utils.debugExecTimeEnd("JELLY_BEAN_MR1.execStartActivity");
        return activityResult;

    }

    /**
     * String-target variant without a UserHandle; it routes the same way and sends no report.
     */
    @TargetApi(23)
    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options) {
        Utils.debugExecTimeBegin("HookedInstrumentationHoneycomb.execStartActivity");
        DebugLogUtil.d("execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode)");
        RouterUtils.setInnerJump(intent, true);

        RouterUtils.setColdLaunch(intent, coldLaunch);
        Intent intent2 = null;
        if (shouldIntercept(who, intent, requestCode, options)) {
            synchronized (this) {
                processIntent2(who, intent, resolveConfig(who, intent));
                intent2 = dispatchToHandler(who, intent, requestCode, options);
            }
        }
        ActivityResult activityResult = null;
        if (intent2 != null) {
            RouterUtils.setInnerJump(intent2, true);
            activityResult = super.execStartActivity(who, contextThread, token, target, intent2, requestCode, options);
        } else {
            activityResult = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
        Utils.debugExecTimeEnd("HookedInstrumentationHoneycomb.execStartActivity");
        return activityResult;
    }

    /**
     * For an intent carrying the skip flag, records where it came from and still lets the fallback
     * handler see it, then returns false so no config, rewrite or dispatch happens; every other
     * intent returns true.
     */
    private boolean shouldIntercept(Context who, Intent intent, int requestCode, Bundle options) {
        if (RouterUtils.shouldSkipIntercept(intent)) {
            RouterUtils.putPageFrom(intent, who);
            PageRouteHandler fallHandler = fallbackHandler;
            if (fallHandler != null) {
                fallHandler.handleRoute(who, intent, requestCode, options);
            }
            DebugLogUtil.d("skip route intercept");
            return false;
        } else {
            DebugLogUtil.d("router intercept start");
            return true;
        }
    }

    /**
     * Called lazily from dispatchToHandler, so handlers found by ServiceLoader are registered on
     * the first launch that has data.
     */
    static void loadHandlers() {
        if (handlersLoaded) {
            return;
        }
        handlersLoaded = true;

        List<PageRouteHandler> targetHandlers = ServiceLoader.createServices(PageRouteHandler.class, null);
        if (targetHandlers == null) {
            return;
        }

        for (PageRouteHandler handler : targetHandlers) {
            registerHandler(handler);
        }
    }

    public static boolean registerHandler(PageRouteHandler handler) {
        if (handler == null) {
            return false;
        }
        String[] uris = handler.getRouteKeys();
        if (uris == null || uris.length < 1) {
            return false;
        }
        for (String uri : uris) {
            routeHandlers.put(uri, handler);
        }
        return true;
    }

    // 返回跳转加载页的intent；不需要加载页时返回null
    private Intent dispatchToHandler(Context context, Intent intent, int requestCode, Bundle options) {

        // needFallback stays false unless a matched handler returns true, so without a match this
        // returns null even after the fallback handler ran.
        Intent handlerIntent = null;
        boolean needFallback = false;
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        loadHandlers();

        String key = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
        PageRouteHandler targetHandler = findHandler(key);
        if (targetHandler == null && fallbackHandler == null) {
            DebugLogUtil.log("dispatch2PageRouteHandler key=", key, " routeHandler=null", 123, null);
            return null;
        }

        // The matched handler's return value alone decides on the loading page; the fallback
        // handler is still called, and its return value is ignored.
        if (targetHandler != null) {
            needFallback = targetHandler.handleRoute(context, intent, requestCode, options);
            if (fallbackHandler != null) {
                fallbackHandler.handleRoute(context, intent, requestCode, options);
            }
        } else {
            if (fallbackHandler != null) {
                fallbackHandler.handleRoute(context, intent, requestCode, options);
            }
        }
        DebugLogUtil.log("dispatch2PageRouteHandler key=", key, " routeHandler=", targetHandler, " needLoading=", needFallback);
        if (needFallback) {
            // The component is set only when a context is given; the intent key comes from this
            // instance's context, not the argument. The route key and the processed original
            // intent travel as extras.
            handlerIntent = new Intent();
            if (context != null) {
                handlerIntent.setComponent(new ComponentName(context, ArbiterLoadingActivity.class));
            }
            RouterUtils.putIntentKey(this.context, handlerIntent);
            handlerIntent.putExtra(":k:i:r:", key);
            handlerIntent.putExtra(":k:i:e:o:i:", intent);
        }
        return handlerIntent;
    }

    /**
     * Exact string lookup; no prefix or pattern matching.
     */
    static PageRouteHandler findHandler(String uri) {
        return routeHandlers.get(uri);
    }

    /**
     * Rewrites only when the config has an activity entry. All extras are turned into strings with
     * String.valueOf, so a null value becomes "null", and passed to the config's URI transforms.
     * Returns null on success, or the stack trace of a failure, which is also reported with a
     * notice key of exception name, route key and source page.
     */
    protected String processIntent2(Context context, Intent intent, RouteConfig config) {
        String errorStack = null;
        logIntent(false, intent);
        Utils.debugExecTimeBegin("HookedInstrumentation.processIntent");

        if (config != null && null != config.activity) {
            try {
                if (!intent.hasExtra(processedFlagKey)) {
                    Uri uri;
                    Map<String, String> params;
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Set<String> keys = bundle.keySet();
                        params = new HashMap<>(keys.size());
                        for (String key : keys) {
                            params.put(key, String.valueOf(bundle.get(key)));
                        }
                    } else {
                        params = Collections.emptyMap();
                    }
                    if (intent.getData() != null) {
                        // The final true is forwarded unchanged to the config's transform.
                        uri = config.transformURIIfNeed(intent.getData(), params, true);
                    } else {
                        // With no data, the config may build a URI from extras alone; the
                        // component is then dropped so the intent is resolved by that new data.
                        uri = config.transformNoOriginUri(params);
                        if (uri != null) {
                            intent.setComponent(null);
                        }
                    }
                    if (null != uri) {
                        intent.setData(uri);
                        String url = config.activity.target;
                        // Any target starting with "http", including https, turns the intent into
                        // an ACTION_VIEW confined to this app's package.
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setPackage(context.getPackageName());
                        }
                    }
                    intent.putExtra(processedFlagKey, true);
                } else {
                    intent.removeExtra(processedFlagKey);
                }
                logIntent(true, intent);
            } catch (Throwable t) {
                DebugLogUtil.e("processIntent error", t);

                Uri uri = intent.getData();
                String key = uri != null ? uri.getScheme() + "://" + uri.getAuthority() + uri.getPath() : "default";
                String fromPage = RouterUtils.getActivityClassName(context);
                String noticeKey = t.getClass().getSimpleName() + "-" + key + "-" + fromPage;
                errorStack = Log.getStackTraceString(t);
                ArbiterHook.reportError(noticeKey, new RuntimeException("processIntent error", t));
            }
        }
        // Runs in every case, even when no config matched or processing failed.
        RouterUtils.putPageFrom(intent, context);
        Utils.debugExecTimeEnd("HookedInstrumentation.processIntent");

        return errorStack;
    }

    /**
     * Returns null for a null intent. Uses the explicit component's class when there is one,
     * otherwise the activity the intent resolves to, and asks Config for the matching route config
     * through the current provider.
     */
    protected RouteConfig resolveConfig(Context context, Intent intent) {
        Utils.debugExecTimeBegin("HookedInstrumentation.getConfig");
        if (intent == null) {
            return null;
        }
        String originalClassName = null;
        RouteConfig config = null;

        if (intent.getComponent() != null) {
            originalClassName = intent.getComponent().getClassName();
        } else {
            originalClassName = Config.resolveActivityName(context, intent);
        }
        config = Config.resolveConfig(context, originalClassName, intent, configProvider);

        Utils.debugExecTimeEnd("HookedInstrumentation.getConfig");
        logConfig(originalClassName, config);
        return config;
    }

    /**
     * Takes effect on the next hook call, because the field is volatile.
     */
    public void setFallbackHandler(PageRouteHandler fallbackHandler) {
        this.fallbackHandler = fallbackHandler;
    }

    public void setConfigProvider(RouteConfigProvider provider) {
        this.configProvider = provider;
    }

    /**
     * Logs only in debug builds; all parameters are joined with trailing commas.
     */
    private void logConfig(String originalClassName, RouteConfig config) {
        if (ArbiterHook.isDebug()) {
            DebugLogUtil.d("getConfig(); originalClassName : " + originalClassName);
            if (config != null) {
                StringBuffer activityBuffer = new StringBuffer();
                if (config.activity != null) {
                    activityBuffer.append("config.activity.src : ")
                            .append(config.activity.src)
                            .append(", config.activity.target : ")
                            .append(config.activity.target)
                            .append(", config.activity.targetActivity : ")
                            .append(config.activity.targetActivity);
                }
                StringBuffer paramsBuffer = new StringBuffer();
                Map<String, String> params = config.params;
                if (params != null) {
                    Set<Map.Entry<String, String>> entries = params.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        paramsBuffer.append(entry.getKey() + " : " + entry.getValue());
                        paramsBuffer.append(",");
                    }
                }
                DebugLogUtil.d("getConfig(); config.activity = " + activityBuffer.toString() + "; config.params = " + paramsBuffer.toString());
            } else {
                DebugLogUtil.d("getConfig(); no config");
            }
        }
    }

    /**
     * Logs in debug builds; isNew picks the label, so the log shows the intent's data before and
     * after processing.
     */
    private void logIntent(boolean isNew, Intent intent) {
        if (ArbiterHook.isDebug()) {
            String name = isNew ? "new Intent" : "originalIntent";
            if (intent == null) {
                DebugLogUtil.d("processIntent();" + name + ", " + name + " == null ");
            } else if (intent.getData() == null) {
                DebugLogUtil.d("processIntent(); " + name + ", " + name + ".getData() == null ");
            } else {
                DebugLogUtil.d("processIntent(); " + name + ", " + name + ".getData() = " + intent.getData().toString());
            }
        }
    }

    /**
     * Forwards the listener to ReportEventManager, which receives the route reports made by the
     * hooks.
     */
    public static void addConfigListener(ConfigEventListener listener) {
        ReportEventManager.getInstance().setConfigEventListener(listener);
    }

    public static void addLogListener(LogEventListener listener) {
        ReportEventManager.getInstance().setLogEventListener(listener);
    }

}
