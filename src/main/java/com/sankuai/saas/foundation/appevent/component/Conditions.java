/*
 * Registers route conditions under @Condition URIs: the plain checks return a boolean at once,
 * while the check-and-request variants report a Boolean through a Subject once the AppEventService
 * permission callback runs. Permissions come from the _permission parameter or a JSON string array
 * in _permissions, an optional rationale from _desc, and a minimum version from minAppVersion.
 * When the permission parameters are missing, debug builds throw and other builds let the
 * condition pass. The two checkPermission and two checkPermissions overloads are told apart by
 * signature and registered URI.
 */
package com.sankuai.saas.foundation.appevent.component;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.VersionUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Condition;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.subjects.Subject;

public final class Conditions {

    /**
     * Asks AppEventService whether the single named permission is held, without requesting it.
     */
    @Condition(uri = "appevent/checkPermission")
    public static boolean checkPermission(RouteMessage message) {
        @Nullable String permission = message.getParams().get("_permission");
        if (!TextUtils.isEmpty(permission)) {
            return BundlePlatform.getService(AppEventService.class).checkPermission(permission);
        }

        if (SaContext.isDebugMode()) {
            throw new IllegalArgumentException("there is not any permission");
        }

        // A missing permission passes outside debug builds, so the guarded route is not blocked.
        return true;
    }


    @Condition(uri = "appevent/checkPermissions")
    public static boolean checkPermissions(RouteMessage message) {
        @Nullable String permissionsJson = message.getParams().get("_permissions");
        // _permissions must be a JSON array of strings, for example
        // ["android.permission.CAMERA","android.permission.RECORD_AUDIO"]; an empty value, or an
        // empty array, leads to the missing-permission branch below.
        List<String> permissions = TextUtils.isEmpty(permissionsJson) ? null : JSON.parseArray(permissionsJson, String.class);
        if (CollectionUtils.isNotEmpty(permissions)) {
            // The list overload of AppEventService.checkPermission decides for all entries in one
            // call.
            return BundlePlatform.getService(AppEventService.class).checkPermission(permissions);
        }

        if (SaContext.isDebugMode()) {
            throw new IllegalArgumentException("there is no permission to request");
        }

        return true;
    }

    @Condition(uri = "appevent/checkVersionName")
    public static boolean checkVersionName(RouteMessage message) {
        String minAppVersion = message.getParams().get("minAppVersion");
        // No minAppVersion always passes; otherwise the condition passes when
        // compareWithCurrentVersion returns zero or more.
        return TextUtils.isEmpty(minAppVersion) || VersionUtils.compareWithCurrentVersion(minAppVersion) >= 0;
    }

    /**
     * Check the permission and request it, reporting whether it is granted.
     */
    @Condition(uri = "appevent/checkAndRequestPermission")
    public static void checkPermission(RouteMessage message, Subject<Boolean, Boolean> result) {
        // Reports through the subject instead of returning, because the answer arrives later in
        // the permission callback.
        @Nullable String permission = message.getParams().get("_permission");
        if (!TextUtils.isEmpty(permission)) {
            String desc = StringUtils.nullToEmpty(message.getParams().get("_desc"));
            // The request carries a single pair of permission and rationale, with a missing _desc
            // turned into an empty string.
            BundlePlatform.getService(AppEventService.class).requestPermission(
                Collections.singletonList(Pair.create(permission, desc)),
                resultMap -> result.onNext(resultMap.get(permission) == PackageManager.PERMISSION_GRANTED)
            );
            return;
        }
        if (SaContext.isDebugMode()) {
            throw new IllegalArgumentException("there is no permission to request");
        }
        // Outside debug builds, no permission means the condition passes at once without any
        // request.
        result.onNext(Boolean.TRUE);
    }

    /**
     * Check the permissions and request them, reporting whether all are granted.
     */
    @Condition(uri = "appevent/checkAndRequestPermissions")
    public static void checkPermissions(RouteMessage message, Subject<Boolean, Boolean> result) {
        String permissionsJson = message.getParams().get("_permissions");
        List<String> permissions = TextUtils.isEmpty(permissionsJson) ? null : JSON.parseArray(permissionsJson, String.class);
        if (CollectionUtils.isNotEmpty(permissions)) {
            String desc = StringUtils.nullToEmpty(message.getParams().get("_desc"));
            List<Pair<String, String>> permissionDescList = new ArrayList<>();
            // Only the first permission carries the _desc rationale and the rest get null; for
            // example a and b with desc d become the pairs (a, d) and (b, null).
            permissionDescList.add(Pair.create(permissions.get(0), desc));
            for (int i = 1, size = permissions.size(); i < size; i++) {
                permissionDescList.add(Pair.create(permissions.get(i), null));
            }
            BundlePlatform.getService(AppEventService.class).requestPermission(
                permissionDescList,
                resultMap -> {
                    boolean granted = true;
                    // Every requested permission must be granted; the loop stops at the first one
                    // that is not, so a single denial yields false.
                    for (String permission : permissions) {
                        if (resultMap.get(permission) != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                    result.onNext(granted);
                }
            );
            return;
        }
        if (SaContext.isDebugMode()) {
            throw new IllegalArgumentException("there is no permission to request");
        }
        // Missing or empty _permissions pass immediately outside debug builds.
        result.onNext(Boolean.TRUE);
    }

}
