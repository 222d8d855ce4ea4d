/*
 * Static helpers that read and write the router's intent extras: the intent key compared with
 * IntentKeyUtils, the inner-jump, cold-launch and skip-intercept flags, and the page-from trail,
 * plus lookups of a source activity's class name and URI from a Context.
 */
package com.sankuai.meituan.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class RouterUtils {
    private static final String intentKeyExtra = "intentKey";
    public static final String originIntentExtra = "originIntent";
    public static final String componentChangedExtra = "componentChanged";
    private static final String innerJumpExtra = "inner_jump";
    private static final String coldLaunchExtra = "cold_launch";
    public static final String pageFromExtra = "router_page_from";
    public static final String logEventExtra = "log_event";
    //内部不走router流程的跳转标识
    public static final String skipInterceptExtra = "router_skip_intercept";

    /**
     * True only when the intent's stored key equals this app's key from IntentKeyUtils; a null
     * intent gives false.
     */
    public static boolean matchesIntentKey(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        return TextUtils.equals(IntentKeyUtils.getOrCreateKey(context), intent.getStringExtra(intentKeyExtra));
    }

    public static String getActivityClassName(Context context) {
        if (context instanceof Activity) {
            ComponentName comp = ((Activity) context).getComponentName();
            return comp == null ? null : comp.getClassName();
        } else {
            return null;
        }
    }

    /**
     * An explicit component always wins; an implicit intent is resolved through Config only when
     * externalJump is true, otherwise null.
     */
    public static String resolveClassName(Context context, Intent intent, boolean externalJump) {
        if(context == null || intent == null){
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        } else if (externalJump) {
            return Config.resolveActivityName(context, intent);
        }
        return null;
    }

    public static String getActivityUri(Context context) {
        if (context instanceof Activity) {
            return getUriString(((Activity) context).getIntent());
        } else {
            return null;
        }
    }

    public static String getUriString(Intent intent) {
        String uriString = null;
        if ((intent != null) && (intent.getData() != null)) {
            uriString = intent.getData().toString();
        }
        return uriString;
    }

    //pageFrom字段用以记录跳转前的页面，格式为 className; uriString
    public static void putPageFrom(Intent intent, Context context) {
        if (intent == null || context == null) {
            return;
        }

        StringBuilder content = new StringBuilder();

        String className = RouterUtils.getActivityClassName(context);
        String uriString = RouterUtils.getActivityUri(context);

        if (!TextUtils.isEmpty(className)) {
            content.append(className + "; ");
        }

        if (!TextUtils.isEmpty(uriString)) {
            content.append(uriString);
        }
        if (content.length() > 0) {
            intent.putExtra(pageFromExtra, content.toString());
        }

    }

    /**
     * A null intent or a missing flag means routing goes ahead.
     */
    static boolean shouldSkipIntercept(Intent intent){
        if(intent == null){
            return false;
        }

        return intent.getBooleanExtra(skipInterceptExtra, false);
    }

    public static String getPageFrom(Intent intent) {
        if (intent == null) {
            return null;
        }

        return intent.getStringExtra(pageFromExtra);
    }

    /**
     * A missing extra reads as a cold launch.
     */
    public static boolean isColdLaunch(Intent intent) {
        return intent.getBooleanExtra(coldLaunchExtra, true);
    }

    public static boolean isInnerJump(Intent intent) {
        return intent.getBooleanExtra(innerJumpExtra, false);
    }

    public static void setColdLaunch(Intent intent, boolean coldLaunch) {
        intent.putExtra(coldLaunchExtra, coldLaunch);
    }

    public static void setInnerJump(Intent intent, boolean innerJump) {
        intent.putExtra(innerJumpExtra, innerJump);
    }

    /**
     * Stamps this app's key so matchesIntentKey can later recognise intents the router built.
     */
    public static void putIntentKey(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String key = IntentKeyUtils.getOrCreateKey(context);
        intent.putExtra(intentKeyExtra, key);
    }
}
