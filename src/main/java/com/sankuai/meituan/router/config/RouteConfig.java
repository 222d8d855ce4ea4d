package com.sankuai.meituan.router.config;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * One route rule, as the online config (a JSON list) or a RouteConfigProvider gives it: launches of
 * activity.src (or of a URI matching activity.srcUri) are sent to activity.target, a URI.
 * params are query parameters added to the new URI; a value "{name}" is filled from the launch's
 * extras or the original URI's query.
 */
public class RouteConfig {

    public Config_Activity activity;
    public Map<String, String> params;
    /** Set by Config when the rule came from the online list; never part of the JSON. */
    public transient boolean isFromOnline;

    public static class Config_Activity {
        public String src;
        public String srcUri;
        public String target;
        public String targetUri;
        public String targetActivity;
    }

    /**
     * Returns null when srcUri is given and uri does not match it (scheme, host and path). With
     * build false only matching is checked and uri itself comes back; with build true the new URI
     * is returned: the target with the original query and the params added, or null without target.
     */
    public Uri transformURIIfNeed(Uri uri, Map<String, String> extras, boolean build) {
        if (uri == null || activity == null) {
            return null;
        }
        if (!TextUtils.isEmpty(activity.srcUri) && !matches(Uri.parse(activity.srcUri), uri)) {
            return null;
        }
        if (!build) {
            return uri;
        }
        Uri.Builder builder = newTarget();
        if (builder == null) {
            return null;
        }
        Uri built = builder.build();
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            if (built.getQueryParameter(name) == null) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        appendParams(builder, extras, uri);
        return builder.build();
    }

    /**
     * For a launch with no URI: the target with the params added, or null when the rule needs a
     * source URI or has no target.
     */
    public Uri transformNoOriginUri(Map<String, String> extras) {
        if (activity == null || !TextUtils.isEmpty(activity.srcUri)) {
            return null;
        }
        Uri.Builder builder = newTarget();
        if (builder == null) {
            return null;
        }
        appendParams(builder, extras, null);
        return builder.build();
    }

    /**
     * The target URI with the query parameters of transferUri (activity.targetUri) that it lacks
     * added; null when there is no target.
     */
    public static Uri mergeUri(String target, Uri transferUri, Uri targetUri) {
        if (TextUtils.isEmpty(target) || targetUri == null) {
            return null;
        }
        if (transferUri == null || transferUri.isOpaque()) {
            return targetUri;
        }
        Uri.Builder builder = targetUri.buildUpon();
        for (String name : transferUri.getQueryParameterNames()) {
            if (targetUri.getQueryParameter(name) == null) {
                builder.appendQueryParameter(name, transferUri.getQueryParameter(name));
            }
        }
        return builder.build();
    }

    private Uri.Builder newTarget() {
        if (TextUtils.isEmpty(activity.target)) {
            return null;
        }
        Uri transferUri = TextUtils.isEmpty(activity.targetUri) ? null : Uri.parse(activity.targetUri);
        Uri merged = mergeUri(activity.target, transferUri, Uri.parse(activity.target));
        return merged == null ? null : merged.buildUpon();
    }

    private void appendParams(Uri.Builder builder, Map<String, String> extras, Uri origin) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (value != null && value.length() > 2 && value.startsWith("{") && value.endsWith("}")) {
                String name = value.substring(1, value.length() - 1);
                value = extras != null ? extras.get(name) : null;
                if (value == null && origin != null && !origin.isOpaque()) {
                    value = origin.getQueryParameter(name);
                }
            }
            if (value != null) {
                builder.appendQueryParameter(entry.getKey(), value);
            }
        }
    }

    private static boolean matches(Uri pattern, Uri uri) {
        return TextUtils.equals(pattern.getScheme(), uri.getScheme())
                && TextUtils.equals(pattern.getAuthority(), uri.getAuthority())
                && TextUtils.equals(normalize(pattern.getPath()), normalize(uri.getPath()));
    }

    private static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }
}
