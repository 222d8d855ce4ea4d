/*
 * Lets a developer screen reach the patch test server and switch already loaded patches on or off
 * at runtime. Both toggles go through patch(), which loads the patch's PatchesInfo class through
 * the patch's own class loader. For each listed class, patch() writes into that class's static
 * ChangeQuickRedirect field either a new instance of the patch class or null. enablePatch and
 * disablePatch change the Patch's applied flag only when patch() succeeds, and the list screen
 * shows that flag. The network calls block, so callers run them off the main thread.
 */
package com.meituan.robust.dev;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.Patch;
import com.meituan.robust.PatchManager;
import com.meituan.robust.PatchedClassInfo;
import com.meituan.robust.PatchesInfo;
import com.meituan.robust.assistant.HostConfig;
import com.meituan.robust.assistant.VerifyUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

public class DevModeUtils {

    /**
     * 尝试连接上补丁服务器
     */
    public static boolean canConnectPatchTestServer(OkHttpClient client) {
        // Stays null when simpleGet throws, which also covers a non-2xx reply, so the result is
        // true only for a successful reply with a non-empty body.
        String response = null;

        try {
            response = simpleGet(client, getUrl(HostConfig.PATCH_LIST_TEST_URL));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return !TextUtils.isEmpty(response);
    }

    /**
     * Null patch gives false; a patch not marked applied gives true at once, since there is
     * nothing to undo; otherwise the result is true only if decryption succeeds and patch()
     * reports no missing class, and any Throwable counts as failure.
     */
    static boolean disablePatch(Context applicationContext, Patch patch) {
        if (patch == null) {
            return false;
        } else if (!patch.isAppliedSuccess()) {
            // 补丁未加载，当作已经解决了
            return true;
        }

        boolean disable = false;

        try {
            // 先解密补丁
            final boolean verifyOk = VerifyUtils.decryptPatch(applicationContext, patch.getLocalPath(), patch.getTempPath());
            // When decryptPatch returns false the redirect fields are left untouched and the
            // result stays false.
            if (verifyOk) {
                disable = patch(applicationContext, patch, false);
            }
        } catch (Throwable throwable) {
            disable = false;
        }

        // The flag is cleared only on success, so after a failed attempt the patch still shows as
        // loaded.
        if (disable) {
            patch.setAppliedSuccess(false);
        }

        return disable;
    }

    /**
     * Same shape as disablePatch but with no decryption step: an already applied patch returns
     * true at once, and the flag is set only if patch() succeeds.
     */
    static boolean enablePatch(Context applicationContext, Patch patch) {
        if (patch == null) {
            return false;
        } else if (patch.isAppliedSuccess()) {
            // 补丁已加载，当作已经解决了
            return true;
        }

        boolean enable = false;

        try {
            enable = patch(applicationContext, patch, true);
        } catch (Throwable throwable) {
            enable = false;
        }

        if (enable) {
            patch.setAppliedSuccess(true);
        }

        return enable;
    }

    /**
     * Appends device details as a query string, so a base url U becomes
     * U?apiLevel=30&dev=...&devModel=...&brand=...&jvmVersion=...&cpuArc=...&robustVersion=...,
     * with string values URL-encoded. Each pair has its own try block, so one failing lookup does
     * not stop the rest.
     */
    private static String getUrl(String url) {

        final StringBuilder builder = new StringBuilder();
        builder.append('?');

        try {
            builder.append("apiLevel").append("=").append(Build.VERSION.SDK_INT);
        } catch (Throwable t) {
            // ignored.
        }

        try {
            builder.append("&").append("dev").append("=").append(URLEncoder.encode(Build.DEVICE));
        } catch (Throwable t) {
            // ignored.
        }

        try {
            builder.append("&").append("devModel").append("=").append(URLEncoder.encode(Build.MODEL));
        } catch (Throwable t) {
            // ignored.
        }

        try {
            builder.append("&").append("brand").append("=").append(URLEncoder.encode(Build.BRAND));
        } catch (Throwable t) {
            // ignored.
        }

        try {
            builder.append("&").append("jvmVersion").
                    append("=").append(URLEncoder.encode(System.getProperty("java.vm.version")));
        } catch (Throwable t) {
            // ignored.
        }

        try {
            builder.append("&").append("cpuArc").append("=").append(URLEncoder.encode(Build.CPU_ABI));
        } catch (Throwable t) {
            // ignored.
        }

        try {
            builder.append("&").append("robustVersion").
                    append("=").append(URLEncoder.encode("0.8.67"));
        } catch (Throwable t) {
            // ignored.
        }

        return url + builder.toString();
    }

    /**
     * Returns false when the patch has no class loader or its PatchesInfo cannot be created, and
     * true when it lists no classes. Otherwise it returns false only if some listed class could
     * not be loaded. Failures while finding or setting a field are only logged.
     */
    private static boolean patch(Context applicationContext, Patch patch, boolean install) {
        ClassLoader patchClassLoader = PatchManager.getPatchClassLoader(patch);
        if (patchClassLoader == null) {
            //明显就是未加载
            return false;
        }
        PatchesInfo patchesInfo = null;

        try {
            Log.d("robust", "DevModeUtils name:" + patch.getPatchesInfoImplClassFullName());
            Class patchClass = patchClassLoader.loadClass(patch.getPatchesInfoImplClassFullName());
            patchesInfo = (PatchesInfo) patchClass.newInstance();
            Log.d("robust", "DevModeUtils ok");
        } catch (Throwable t) {
            Log.e("robust", "DevModeUtils failed, cause of" + t.toString());
            t.printStackTrace();
        }

        if (patchesInfo == null) {
            return false;
        }

        final List<PatchedClassInfo> patchedClasses = patchesInfo.getPatchedClassesInfo();
        if (patchedClasses == null || patchedClasses.isEmpty()) {
            return true;
        }

        boolean result = true;
        boolean hasClassNotFoundException = false;

        for (PatchedClassInfo patchedClassInfo : patchedClasses) {
            String oldClassName = patchedClassInfo.patchedClassName;
            String patchClassName = patchedClassInfo.patchClassName;

            if (TextUtils.isEmpty(oldClassName) || TextUtils.isEmpty(patchClassName)) {
                continue;
            }
            Log.d("robust", "current path:" + oldClassName);
            try {
                Class oldClass = null;
                try {
                    // A missing class makes the whole call return false, but the loop goes on with
                    // the other entries.
                    oldClass = patchClassLoader.loadClass(oldClassName.trim());
                } catch (ClassNotFoundException e) {
                    hasClassNotFoundException = true;
                    continue;
                }
                Field[] fields = oldClass.getDeclaredFields();
                Log.d("robust", "oldClass :" + oldClass + "     fields " + fields.length);
                Field changeQuickRedirectField = null;
                // Takes the first declared field whose type is ChangeQuickRedirect, compared by
                // canonical name, so a same-named type from another loader also matches.
                for (Field field : fields) {
                    if (TextUtils.equals(field.getType().getCanonicalName(), ChangeQuickRedirect.class.getCanonicalName())
                            && TextUtils.equals(field.getDeclaringClass().getCanonicalName(), oldClass.getCanonicalName())) {
                        changeQuickRedirectField = field;
                        break;
                    }
                }
                if (changeQuickRedirectField == null) {
                    Log.d("robust", "current path:" + oldClassName + " something wrong !! can  not find:ChangeQuickRedirect in" + patchClassName);
                    continue;
                }
                Log.d("robust", "current path:" + oldClassName + " find:ChangeQuickRedirect " + patchClassName);
                // Access is opened because the field may be private; the null target in set writes
                // it as a static field, and removal stores null.
                changeQuickRedirectField.setAccessible(true);
                try {
                    if (install) {
                        Object patchObject = patchClassLoader.loadClass(patchClassName).newInstance();
                        changeQuickRedirectField.set(null, patchObject);
                    } else {
                        changeQuickRedirectField.set(null, null);
                    }
                    Log.d("robust", "changeQuickRedirectField set sucess " + patchClassName);
                } catch (Throwable e) {
                    Log.e("robust", "patch failed! ");
                }
            } catch (Throwable t) {
                Log.e("robust", "patch failed! ");
            }
        }

        Log.d("robust", "patch finished ");

        if (hasClassNotFoundException) {
            result = false;
        }

        return result;
    }

    /**
     * Runs a blocking GET. A 2xx status returns the whole body as a string; any other status
     * closes the body and throws IOException, so callers handle network errors and bad replies the
     * same way.
     */
    public static String simpleGet(OkHttpClient client, String targetUrl) throws IOException {
        Request request = new Request.Builder().url(targetUrl).build();
        Response response = client.newCall(request).execute();

        Log.d("robust", "request response " + response.isSuccessful() + "   " + response.toString());

        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.body().close();
            throw new IOException("request failed");
        }
    }

}
