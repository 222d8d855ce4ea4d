/*
 * Routing actions for phone calls, clipboard copy, generic Intent dispatch and permission
 * requests, each registered under an @Action URI or pattern and reporting through the given
 * Subject with 1 when the step went through and 2 when it failed. intentRoute builds an Intent
 * from the message, picks a handler by the intentType parameter and maps its boolean to 1 or 2.
 * The three can* probes query PackageManager for matching components and pass the list to
 * checkThirdRestrictPermission. That check rejects components guarded by a permission in a
 * restriction set read from HornService config, or from a built-in default when the config is
 * empty.
 */
package com.sankuai.saas.foundation.appevent.component;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.appevent.util.ConvertUtils;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.NumberUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.subjects.Subject;

public final class Actions {

    /**
     * open phone app to call phone
     */
    @Action(uriPattern = "^tel:(//)?\\d+$")
    public static void callTelApp(RouteMessage message, Subject<Integer, Integer> subject) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(message.getRawUri()));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application context.
            if (!(message.getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            message.getContext().startActivity(intent);
            subject.onNext(1);
        } catch (Exception e) {
            // Any failure, such as no app handling the dial intent, is logged and reported as 2
            // instead of propagating to the router.
            SaLogger.warnWithThrowable("Actions", "callTelApp exception", e);
            subject.onNext(2);
        }
    }

    /**
     * Places the call at once with ACTION_CALL using the phone parameter; the number is not
     * checked beyond being non-empty and is appended to tel: as given.
     */
    @Action(uri = "appevent/callTel")
    public static void callTelDirect(RouteMessage message, Subject<Integer, Integer> subject) {
        Map<String, String> params = message.getParams();
        String phone = params.get("phone");
        // A missing or empty phone throws in debug builds and otherwise just reports 2 without
        // starting anything.
        if (TextUtils.isEmpty(phone)) {
            if (SaContext.isDebugMode()) {
                throw new IllegalArgumentException("there isn't phone number");
            }
            subject.onNext(2);
            return;
        }
        try {
            // ACTION_CALL needs the CALL_PHONE runtime permission; without it startActivity throws
            // the SecurityException handled below.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            if (!(message.getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            message.getContext().startActivity(intent);
            subject.onNext(1);
        } catch (SecurityException e) {
            SaLogger.debugWithThrowable("appevent", "don't have call mobile phone permission", e);
            subject.onNext(2);
        } catch (Exception e) {
            // Other failures, such as no app handling ACTION_CALL, also report 2.
            SaLogger.debugWithThrowable("appevent", "couldn't find call mobile phone app", e);
            subject.onNext(2);
        }
    }

    /**
     * Check whether the app has permission to open an Activity.
     */
    private static boolean canOpenActivity(RouteMessage message, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, the ones an
        // implicit startActivity could launch; a failed query becomes null, which the check treats
        // as not openable.
        PackageManager packageManager = message.getContext().getPackageManager();
        List<ResolveInfo> queryActivities;
        try {
            queryActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("appevent", "query activity intent fail", e);
            queryActivities = null;
        }
        return checkThirdRestrictPermission(queryActivities, "canOpenActivity");
    }

    /**
     * Check if the app has permission to send any broadcast.
     */
    private static boolean canSendBroadcast(RouteMessage message, Intent intent) {
        // Broadcast receivers come back in ResolveInfo.activityInfo, which is why this probe
        // shares the activity branch of the check; a failed query counts as no receiver.
        PackageManager packageManager = message.getContext().getPackageManager();
        List<ResolveInfo> queryReceivers;
        try {
            queryReceivers = packageManager.queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("appevent", "query broadcast intent fail", e);
            queryReceivers = null;
        }
        return checkThirdRestrictPermission(queryReceivers, "canSendBroadcast");
    }

    /**
     * Check if the app has permission to use any service.
     */
    private static boolean canStartService(RouteMessage message, Intent intent) {
        // Services come back in ResolveInfo.serviceInfo, checked in their own branch; a failed
        // query counts as no service.
        PackageManager packageManager = message.getContext().getPackageManager();
        List<ResolveInfo> queryServices;
        try {
            queryServices = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("appevent", "query service intent fail", e);
            queryServices = null;
        }
        return checkThirdRestrictPermission(queryServices, "canStartService");
    }

    /**
     * Returns true as soon as one resolved component is either unprotected or guarded by a
     * permission outside the restriction set; for example, one entry guarded by a restricted
     * permission plus one with no permission yields true because of the second, while a list whose
     * every entry uses a restricted permission yields false.
     */
    private static boolean checkThirdRestrictPermission(List<ResolveInfo> resolveInfoList, String type) {
        // Nothing resolved means nothing can be reached, so an empty or null list fails before the
        // config is read.
        if (CollectionUtils.isEmpty(resolveInfoList)) {
            return false;
        }

        Set<String> restrictPermissions = parseThirdCustomPermissions();
        // With an empty restriction set every resolved component passes.
        if (CollectionUtils.isEmpty(restrictPermissions)) {
            return true;
        }

        // The type string must be one of the three probe names passed by the callers above, since
        // it selects which ResolveInfo field holds the permission.
        switch (type) {
            case "canOpenActivity":
            case "canSendBroadcast":
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    if (resolveInfo.activityInfo != null
                        && (TextUtils.isEmpty(resolveInfo.activityInfo.permission)
                        || !restrictPermissions.contains(resolveInfo.activityInfo.permission))) {
                        return true;
                    }
                }
                return false;
            case "canStartService":
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    if (resolveInfo.serviceInfo != null
                        && (TextUtils.isEmpty(resolveInfo.serviceInfo.permission)
                        || !restrictPermissions.contains(resolveInfo.serviceInfo.permission))) {
                        return true;
                    }
                }
                return false;
            // An unknown type throws in beta builds and otherwise falls through to false.
            default:
                if (SaContext.isBeta()) {
                    throw new IllegalStateException("");
                }
        }
        return false;
    }

    /**
     * Fallback restriction set used when the config supplies none; it is unmodifiable because the
     * same instance is handed to every caller of parseThirdCustomPermissions.
     */
    private static final Set<String> DEFAULT_THIRD_RESTRICT_PERMISSIONS;

    static {
        Set<String> sHobbyToolSet = new HashSet<>();
        sHobbyToolSet.add("oppo.permission.OPPO_COMPONENT_SAFE");
        sHobbyToolSet.add("com.vivo.permission.manage.permission.ACCESS");
        sHobbyToolSet.add("com.vivo.abe.permission.action.openhpactivity");
        sHobbyToolSet.add("com.huawei.permission.external_app_settings.USE_COMPONENT");
        DEFAULT_THIRD_RESTRICT_PERMISSIONS = Collections.unmodifiableSet(sHobbyToolSet);
    }

    /**
     * Parse the permission related to third-party mobile phone restrictions
     */
    private static Set<String> parseThirdCustomPermissions() {
        // Re-reads the app_third_restrict_permission config on every probe, with nothing cached; a
        // non-empty array replaces the default set entirely rather than adding to it, so a config
        // holding only x restricts only x.
        JSONArray permission = JsonParser.parseJsonArray(BundlePlatform.getService(HornService.class)
            .getString("app_third_restrict_permission", null));
        if (CollectionUtils.isEmpty(permission)) {
            return DEFAULT_THIRD_RESTRICT_PERMISSIONS;
        }
        Set<String> set = new HashSet<>();
        int size = permission.size();
        for (int i = 0; i < size; i++) {
            set.add(permission.getString(i));
        }
        return set;
    }

    /**
     * Copy the content to the clipboard
     */
    @Action(uri = "appevent/copyToClipboard")
    public static void copyToClipboard(RouteMessage message, Subject<Integer, Integer> subject) {
        Map<String, String> params = message.getParams();
        String content = params.get("content");
        // The full content goes to the debug log before copying.
        SaLogger.debug("appevent", "content--->" + content);
        // The clipboard service is taken from the SaContext context, not from the context carried
        // by the message.
        ClipboardManager cm = (ClipboardManager) SaContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Empty content or a missing clipboard service skips the copy silently.
        if (cm != null && !TextUtils.isEmpty(content)) {
            ClipData mClipData = ClipData.newPlainText("text", content);
            cm.setPrimaryClip(mClipData);
            // The confirmation toast appears only in beta builds.
            if (SaContext.isBeta()) {
                ToastUtils.showShortToast("内容已复制到粘贴板上");
            }
        }
        // Reports 1 in every case, including when nothing was copied.
        subject.onNext(1);
    }

    /**
     * Route the Intent built from the message according to its intent type.
     */
    @Action(priority = 0, uri = "appevent/intentRouter")
    public static void intentRoute(RouteMessage message, Subject<Integer, Integer> subject) {
        // Runs on the subscribing thread since no scheduler is set; subscribing the subject
        // forwards not only the 1 or 2 but also completion and any exception thrown while parsing
        // or routing, unlike the other actions here, which only call onNext.
        Observable.fromCallable(() -> ConvertUtils.parseIntentModel(message))
            .map(intent -> {
                // A missing or empty intentType defaults to activity.
                String intentType = StringUtils.getOrDefaultIfEmpty(message.getParams().get("intentType"), "activity");
                switch (intentType) {
                    case "setResult":
                        return setResult(message, intent);
                    case "activity":
                        return startActivity(message, intent);
                    case "service":
                        return startService(message, intent);
                    case "broadcast":
                        return sendBroadcast(message, intent);
                    case "canOpenActivity":
                        return canOpenActivity(message, intent);
                    case "canStartService":
                        return canStartService(message, intent);
                    case "canSendBroadcast":
                        return canSendBroadcast(message, intent);
                }
                // An intentType outside the cases above starts nothing and reports 2.
                return false;
            })
            .map(result -> result ? 1 : 2)
            .subscribe(subject);
    }

    private static boolean sendBroadcast(RouteMessage message, Intent intent) {
        // Boolean.parseBoolean is true only for the text true in any letter case, so values like 1
        // or yes send a global broadcast.
        boolean sendForLocal = message.getParams().containsKey("sendForLocal")
            && Boolean.parseBoolean(message.getParams().get("sendForLocal"));
        try {
            if (sendForLocal) {
                // A local broadcast reaches only receivers registered with LocalBroadcastManager
                // in this process, while the other path goes through the system to any matching
                // receiver.
                LocalBroadcastManager.getInstance(message.getContext()).sendBroadcast(intent);
            } else {
                message.getContext().sendBroadcast(intent);
            }
            return true;
        } catch (Exception e) {
            SaLogger.errorWithThrowable("Actions", "sendBroadcast exception", e);
            return false;
        }
    }

    /**
     * Only an Activity context can carry a result: the built Intent becomes the result data, the
     * code falls back to RESULT_OK through parseIntOr, and finish follows so the result goes back
     * to the launcher; any other context reports false.
     */
    private static boolean setResult(RouteMessage message, Intent intent) {
        Context context = message.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Map<String, String> params = message.getParams();
            int resultCode = NumberUtils.parseIntOr(params.get("resultCode"), Activity.RESULT_OK);
            activity.setResult(resultCode, intent);
            activity.finish();
            return true;
        }
        return false;
    }

    private static boolean startActivity(RouteMessage message, Intent intent) {
        Context context = message.getContext();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        // resolveActivity returns null when nothing handles the intent; the start below is still
        // attempted and any exception it throws becomes false.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        Map<String, String> params = message.getParams();
        boolean startForResult = params.containsKey("startForResult")
            && Boolean.parseBoolean(params.get("startForResult"));
        // NEW_TASK is added when there is no Activity context, when nothing resolves, or for a
        // plain start into another package; a plain start of a component in this app from an
        // Activity keeps the current task, as does a for-result start from an Activity to a
        // resolved component, so the result can return to the caller.
        if (activity == null || componentName == null
            || (!startForResult && !TextUtils.equals(componentName.getPackageName(), context.getPackageName()))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // requestCode defaults to 1 through parseIntOr and is used only for for-result starts.
        int requestCode = NumberUtils.parseIntOr(params.get("requestCode"), 1);
        if (startForResult) {
            // A for-result start needs an Activity to receive onActivityResult, so a non-Activity
            // context reports false without starting anything.
            if (activity == null) {
                return false;
            }
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                SaLogger.warnWithThrowable("Actions", "startActivityForResult exception", e);
                return false;
            }
        } else {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                SaLogger.errorWithThrowable("Actions", "startActivity exception", e);
                return false;
            }
        }
        return true;
    }

    private static boolean startService(RouteMessage message, Intent intent) {
        boolean foreground = message.getParams().containsKey("startForForeground")
            && Boolean.parseBoolean(message.getParams().get("startForForeground"));
        try {
            // startForegroundService exists only from API 26; older devices use startService even
            // when a foreground start was asked for.
            if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                message.getContext().startForegroundService(intent);
            } else {
                message.getContext().startService(intent);
            }
            return true;
        } catch (Exception e) {
            SaLogger.errorWithThrowable("Actions", "startService exception", e);
            return false;
        }
    }

    /**
     * Request for permission.
     * The check and request run as the dependency condition.
     */
    @Action(uri = "appevent/requestPermission", dependencies = "appevent/checkAndRequestPermission")
    public static void requestPermission(RouteMessage message, Subject<Integer, Integer> subject) {
        // The body always reports 1; the matching Conditions handler reads _permission and _desc
        // from the same message.
        subject.onNext(1);
    }

    /**
     * Request for permissions.
     * The check and request run as the dependency condition.
     */
    @Action(uri = "appevent/requestPermissions", dependencies = "appevent/checkAndRequestPermissions")
    public static void requestPermissions(RouteMessage message, Subject<Integer, Integer> subject) {
        // Likewise always 1; the matching Conditions handler reads a JSON string array from
        // _permissions.
        subject.onNext(1);
    }

}
