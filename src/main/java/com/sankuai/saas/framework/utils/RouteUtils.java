package com.sankuai.saas.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * the route utils
 */
public final class RouteUtils {

    /**
     * the private constructor is used to prevent to instantiate this class
     */
    private RouteUtils() {
        // Throwing here also blocks reflective instantiation.
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * copy the intent params to the default uri with the blacklist key
     *
     * <p>
     * 复制intent中的参数到Uri的builder中, 黑名单中的参数不会复制，同时在key为空时不会复制
     * </p>
     *
     * @param targetUriBuilder the target uri builder
     * @param source           the source intent
     * @param blacklist        the blacklist params
     */
    public static void copyIntentParams(@NonNull final UriBuilder targetUriBuilder,
                                        @NonNull final Intent source,
                                        @NonNull final Set<String> blacklist) {
        // copy the query params
        Uri sourceUri = source.getData();
        if (sourceUri != null) {
            // Query names and values come back decoded, and only the first value of a repeated key
            // is copied.
            Set<String> queryKeys = sourceUri.getQueryParameterNames();
            for (String key : queryKeys) {
                if (blacklist.contains(key)) {
                    continue;
                }
                String value = sourceUri.getQueryParameter(key);
                // Empty keys are skipped, but an empty value is still copied because only null is
                // rejected.
                if (!TextUtils.isEmpty(key) && value != null) {
                    targetUriBuilder.addQuery(key, value);
                }
            }
        }
        // copy to the bundle
        Bundle extras = source.getExtras();
        if (extras == null || extras.size() <= 0) {
            return;
        }
        // Query parameters are copied before extras, so a key present in both is passed to
        // addQuery twice, query value first.
        Set<String> keySets = extras.keySet();
        for (String key : keySets) {
            if (blacklist.contains(key)) {
                continue;
            }
            // Bundle.getString returns null for non-String values, so int, boolean or parcelable
            // extras are skipped.
            String value = extras.getString(key);
            if (!TextUtils.isEmpty(key) && value != null) {
                targetUriBuilder.addQuery(key, value);
            }
        }
    }

    /**
     * copy the intent params to the default uri
     *
     * <p>
     * 复制intent中的参数到Uri的builder中,在key为空时不会复制
     * </p>
     *
     * @param targetUriBuilder the target uri builder
     * @param source           the source intent
     */
    public static void copyIntentParams(@NonNull final UriBuilder targetUriBuilder,
                                        @NonNull final Intent source) {
        // With no blacklist, every non-empty key with a string value is copied.
        RouteUtils.copyIntentParams(targetUriBuilder, source, Collections.emptySet());
    }

    /**
     * prepend the given scheme to the uri if the uri does not contain a scheme
     *
     * @param uri    the given uri
     * @param scheme the given scheme
     * @return the scheme uri
     */
    public static String withScheme(@NonNull final String uri, @NonNull final String scheme) {
        Preconditions.requireNonEmpty(scheme);
        if (uri.contains("://")) {
            return uri;
        }
        return scheme + "://" + uri;
    }

    /**
     * append the default scheme to given uri
     *
     * @param uri the given uri
     * @return the scheme uri
     * @see #withScheme(String, String)
     */
    public static String withDefaultScheme(@NonNull final String uri) {
        return withScheme(uri, BundleContext.getDefaultScheme());
    }

    /**
     * launch the activity with the data prop
     *
     * @param context       the context used to construct the intent
     * @param targetClz     the target clz
     * @param routeMessage  the raw uri message the data prop
     * @param withDataField it the raw uri contains the data field
     * @return {@code true} when launch success
     */
    public static boolean launchActivity(@NonNull final Context context,
                                         @NonNull final Class<? extends Activity> targetClz,
                                         @NonNull final RouteMessage routeMessage,
                                         boolean withDataField) {
        Preconditions.requireNonNull(context);
        Preconditions.requireNonNull(targetClz);
        Preconditions.requireNonNull(routeMessage);

        Intent intent = new Intent(context, targetClz);
        if (!Activity.class.isInstance(context)) {
            // a non-activity context needs a new task to start the activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (withDataField) {
            // The raw uri is only attached when withDataField is set. Otherwise the target sees
            // the params as extras only.
            intent.setData(Uri.parse(routeMessage.getRawUri()));
        }
        Bundle bundle = new Bundle();
        // Every route param becomes a String extra, so the target must read them with getString.
        for (Map.Entry<String, String> entry : routeMessage.getParams().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        intent.putExtras(bundle);

        try {
            // A request code of -1 or lower, or a non-activity context, ignores the code and
            // starts the activity without expecting a result.
            if (routeMessage.getRequestCode() > -1 && Activity.class.isInstance(context)) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, routeMessage.getRequestCode());
            } else {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            // Launch failures such as ActivityNotFoundException are logged and reported as false
            // rather than thrown.
            BundleLog.logException(RouteUtils.class.getSimpleName(),
                "launch activity(" + targetClz.getCanonicalName() + ") fail", e);
            return false;
        }
    }

    /**
     * launch the activity without raw uri in the data field
     *
     * @param context      the context used to construct the intent
     * @param targetClz    the target clz
     * @param routeMessage the raw uri message the data prop
     * @return {@code true} when launch success
     */
    public static boolean launchActivity(@NonNull final Context context,
                                         @NonNull final Class<? extends Activity> targetClz,
                                         @NonNull final RouteMessage routeMessage) {
        return launchActivity(context, targetClz, routeMessage, false);
    }

    /**
     * launch the activity with the message's context, without raw uri in the data field
     *
     * @param targetClz    the target clz
     * @param routeMessage the raw uri message the data prop
     * @return {@code true} when launch success
     */
    public static boolean launchActivityWithMessage(@NonNull final Class<? extends Activity> targetClz,
                                                    @NonNull final RouteMessage routeMessage) {
        // The message's context must not be null, or launchActivity throws NullPointerException.
        return launchActivity(routeMessage.getContext(), targetClz, routeMessage);
    }
}
