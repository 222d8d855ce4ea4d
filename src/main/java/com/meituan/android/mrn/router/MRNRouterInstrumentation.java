/*
 * Hooks activity launches so that an MRN URI can be redirected to the standard container. Every
 * execStartActivity overload and both newActivity overloads run the intent through processIntent,
 * which calls rewriteUri once and tags a rewritten intent with an extra. A later pass over the
 * same intent finds the tag, removes it and reports true without rewriting again, which lets
 * newActivity(ClassLoader, String, Intent) swap the class name for the rewritten target. Whether a
 * rewrite happens depends on the horn switches, a login check, an opt-out extra and the
 * standard-container page lists.
 */
package com.meituan.android.mrn.router;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;

import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.config.horn.MRNStandardContainerHornConfig;
import com.meituan.android.mrn.container.MRNStandardContainerManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.meituan.arbiter.hook.MTInstrumentation;

public class MRNRouterInstrumentation extends MTInstrumentation {
    private static final String TAG = "MRNRouterInstrumentation";
    /**
     * Extra used as the already-rewritten marker between processIntent passes over one intent.
     */
    private static final String INTENT_EXTRA_KEY = "MRNIntentInstrumentation";

    /**
     * Created on first use in rewriteUri and reused afterwards.
     */
    private URLParamCheckLoginProcessor loginProcessor = null;
    /**
     * Used by newActivity(ClassLoader, String, Intent), which has no Context argument of its own.
     */
    private Context appContext = null;

    public MRNRouterInstrumentation(Context appContext) {
        super();
        this.appContext = appContext;
    }

    /**
     * 判断源uri是不是标准bundle
     */
    private boolean isStandardBundle(Uri srcUri) {
        // The bundle name is read from the full URI, so a null URI, or a bundle MRNBundleManager
        // does not return, counts as not standard.
        if (srcUri != null) {
            String bundleName = new MRNURL(srcUri).getBundleName();
            MRNBundle bundle = MRNBundleManager.sharedInstance().getBundle(bundleName);
            return bundle != null && bundle.isStandard;
        }
        return false;
    }

    /**
     * rewriteUri passes the full incoming URI as srcUri and its query-less form as targetUri. The
     * decision runs in order: the switch off gives false; all-pages mode gives true; otherwise the
     * query-less URI must be in the standard list, the full URI's bundle must be standard, and its
     * standard key must be in the page list.
     */
    private boolean shouldUseStandardContainer(Uri srcUri, Uri targetUri) {
        //开关
        if (!MRNStandardContainerHornConfig.INSTANCE.isEnabled()) {
            return false;
        }
        //全量场景
        if (MRNStandardContainerHornConfig.INSTANCE.isAllPagesOpen()) {
            return true;
        }
        //增量场景: 目标页面在名单内，源页面是标准版，且源页面在名单内
        if (MRNStandardContainerHornConfig.INSTANCE.isUriInStandardList(targetUri.toString())) {
            if (!isStandardBundle(srcUri)) {
                return false;
            }
            if (srcUri != null) {
                String srcUriKey = MRNStandardContainerManager.buildStandardKey(srcUri);
                return MRNStandardContainerHornConfig.INSTANCE.isPageInStandardList(srcUriKey);
            }
        }
        return false;
    }

    public boolean rewriteUri(Context context, Intent intent) {
        Uri uri = intent.getData();

        // Only hierarchical URIs have the path and query parts read below, so opaque URIs and
        // intents without data are left alone.
        if (uri == null || !uri.isHierarchical()) {
            return false;
        }

        // The login check runs only with an Activity context; when
        // URLParamCheckLoginProcessor.processIntent returns true, the intent is left unrewritten.
        if (MRNStandardContainerHornConfig.INSTANCE.isCheckLoginWhenJumpEnabled()) {
            if (context instanceof Activity) {
                if (loginProcessor == null) {
                    loginProcessor = new URLParamCheckLoginProcessor();
                }
                if (loginProcessor.processIntent((Activity) context, intent)) {
                    return false;
                }
            }
        }

        // An intent can opt out by setting route_standard_container to false; when the extra is
        // absent it counts as true.
        boolean routeStandardContainer = intent.getBooleanExtra("route_standard_container", true);
        if (!routeStandardContainer) {
            return false;
        }
        // Rebuilds the URI from scheme, authority and path only, dropping query and fragment, so
        // list matching ignores parameters.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.authority(uri.getAuthority());
        builder.path(uri.getPath());
        Uri srcUri = builder.build();
        if (!shouldUseStandardContainer(uri, srcUri)) {
            return false;
        }
        //替换uri
        Uri replaceUri = MRNStrategyManager.getInstance().getStandardMrnUri()
                .buildUpon().encodedQuery(uri.getEncodedQuery()).build();
        // Only the intent's data changes. The path comes from the strategy manager's standard URI
        // while the original encoded query is carried over, so page parameters survive; the
        // incoming fragment is not copied.
        intent.setData(replaceUri);

        FLog.i(TAG, "Uri Mapping, srcUri: "+uri.toString()+", targetUri: "+replaceUri.toString());

        return true;
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                                            Intent intent, int requestCode) {
        // This overload has no options, so it forwards to the options variant with null options
        // after processing.
        processIntent(who, intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, null);
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent,
                                ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        // The rewrite result is ignored here, and the class to instantiate stays as given.
        processIntent(context, intent);

        return super.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
    }

    public boolean processIntent(Context context, Intent intent) {
        FLog.i(TAG, "processIntent");

        if (intent == null) return false;

        boolean rewritten = false;
        try {
            // Second pass over an intent already rewritten: the marker is removed so it does not
            // travel further, and true is returned without rewriting again.
            if (intent.hasExtra(INTENT_EXTRA_KEY)) {
                intent.removeExtra(INTENT_EXTRA_KEY);
                return true;
            }

            rewritten = rewriteUri(context, intent);
            if (rewritten) {
                intent.putExtra(INTENT_EXTRA_KEY, true);
            }
        } catch (Exception e) {
            // Any exception while rewriting is logged and swallowed so the launch still proceeds;
            // in that case false is returned unless rewriteUri had already returned true.
            FLog.i(TAG, "failed to process Intent: " + e.getMessage());
        }

        return rewritten;
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                                            Activity target, Intent intent, int requestCode, Bundle options) {
        processIntent(who, intent);

        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // True here means the intent was rewritten, in this call or in an earlier
        // execStartActivity pass. The class is then recomputed from the intent: the explicit
        // component if one is set, otherwise whatever PackageManager resolves for the new data.
        if (processIntent(appContext, intent)) {
            // 替换 className
            if (intent.getComponent() != null) {
                className = intent.getComponent().getClassName();
            } else {
                ResolveInfo resolved = appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // If nothing resolves, the original className is kept.
                if (resolved != null && resolved.activityInfo != null) {
                    className = resolved.activityInfo.name;
                }
            }
        }

        return super.newActivity(cl, className, intent);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
                                                            IBinder token, Fragment target, Intent intent, int requestCode) {
        // Fragment-targeted launches get the same processing and forward with null options.
        processIntent(who, intent);

        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, null);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
                                                            IBinder token, Fragment target, Intent intent, int requestCode, Bundle options) {
        processIntent(who, intent);

        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
                                                            IBinder token, Activity target, Intent intent, int requestCode, Bundle options, UserHandle user) {
        // The per-user launch variant is processed the same way before the user is forwarded.
        processIntent(who, intent);

        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
    }

    @Override
    public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
                                                            IBinder token, String target, Intent intent, int requestCode, Bundle options) {
        // The string-target variant is processed the same way.
        processIntent(who, intent);

        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }
}
