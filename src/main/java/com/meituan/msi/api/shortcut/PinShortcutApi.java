/*
 * Pins a home-screen shortcut on Android 8.0 and later for a mini-program app id or a URL.
 * addPinShortcut checks the request and loads the icon image with Picasso at 120 by 120. On load
 * it hands the bitmap to pinShortcut, which calls buildCompatInfo to choose an icon and build a
 * launch intent through buildLaunchIntent and the build*Intent helpers. pinShortcut then refuses a
 * shortcut that already exists, may show a tip dialog, and asks ShortcutUtils to pin the shortcut.
 * Each path ends in an onSuccess or onError call on the MsiContext.
 */
package com.meituan.msi.api.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;
import com.sankuai.common.utils.shortcut.ShortcutInfoCompat;
import com.sankuai.common.utils.shortcut.ShortcutResult;
import com.sankuai.common.utils.shortcut.ShortcutUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * 添加快捷方式的能力定义
 */
public class PinShortcutApi implements IMsiApi {
    /**
     * Picasso resizes the downloaded icon to these pixel dimensions before it reaches the shortcut
     * builder.
     */
    private static final int ICON_WIDTH = 120;
    private static final int ICON_HEIGHT = 120;

    /**
     * Extra keys written into the launch intents; KEY_REDIRECT_URL carries the raw URL alongside
     * the intent data in the view and URL intents.
     */
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_REDIRECT_URL = "redirectUrl";
    public static final String KEY_SCENE = "scene";
    /**
     * Sent as the KEY_SCENE extra by both the MMP and MSC intents.
     */
    public static final int SCENE_ALL = 1023;

    /**
     * Picasso keeps only a weak reference to a Target, so this set holds each anonymous target
     * strongly until one of its callbacks runs.
     */
    private final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Adds the target to pendingTargets and returns it unchanged, so it can be passed straight to
     * into(); each callback removes it again.
     */
    private Target holdTarget(Target target) {
        pendingTargets.add(target);
        return target;
    }

    /**
     * Result of buildCompatInfo: either a built shortcut, or a null shortcut with the error and
     * message that pinShortcut forwards to onError.
     */
    private static class CompatInfo {
        private ShortcutInfoCompat shortcutInfo;
        private com.meituan.msi.api.Error error;
        private String message;

        public CompatInfo(ShortcutInfoCompat shortcutInfo, com.meituan.msi.api.Error error, String message) {
            this.shortcutInfo = shortcutInfo;
            this.error = error;
            this.message = message;
        }


        public com.meituan.msi.api.Error getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public ShortcutInfoCompat getShortcutInfo() {
            return shortcutInfo;
        }
    }

    /**
     * Default activity classes used when no customSchemeActivity is given: the router for MMP app
     * ids and the container for MSC app ids.
     */
    public static final String ROUTER_ACTIVITY_CLASS = "com.meituan.mmp.lib.RouterCenterActivity";
    public static final String MSC_ACTIVITY_CLASS = "com.meituan.msc.modules.container.MSCActivity";

    public static final int OPTION_1 = 1;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_2 = 2;

    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    /**
     * Second Error arguments that buildCompatInfo reports for a missing app icon, a null launch
     * intent and an unresolvable launch intent.
     */
    public static final int ERROR_ICON_RESOURCE = 101;
    public static final int ERROR_INTENT_BUILD = 102;
    public static final int ERROR_INTENT_QUERY = 103;


    /**
     * 组装外链URL的Intent
     */
    private Intent buildViewIntent(Context context, String activityClassName, String url) {
        // Explicit VIEW intent into an activity of this app; the URL is both the intent data and
        // the KEY_REDIRECT_URL extra, so the target can read it either way.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context.getPackageName(), activityClassName));
        intent.setData(Uri.parse(url));
        intent.putExtra(KEY_REDIRECT_URL, url);
        return intent;
    }

    /**
     * 组装MMP的Intent
     */
    private Intent buildMmpIntent(Context context, String activityClassName, String appId) {
        // Targets the named activity in this app and carries the app id in KEY_APP_ID; unlike
        // buildViewIntent it sets no data URI.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context, activityClassName));
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_SCENE, SCENE_ALL);
        return intent;
    }

    /**
     * 组装MSC的Intent
     */
    private Intent buildMscIntent(Context context, String activityClassName, String appId) {
        // Produces the same package, action, component and extras as buildMmpIntent, written as
        // one chained expression.
        return new Intent()
                .setPackage(context.getPackageName())
                .setAction(Intent.ACTION_VIEW)
                .setComponent(new ComponentName(context, activityClassName))
                .putExtra(KEY_APP_ID, appId)
                .putExtra(KEY_SCENE, SCENE_ALL);
    }

    /**
     * 兜底方式：直接用URL组装VIEW Intent
     */
    private Intent buildUrlIntent(String data) {
        // Implicit intent with no package or component, so the activity that opens it depends on
        // what handles the URL's scheme; isIntentResolvable checks that at least one handler
        // exists.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data));
        intent.putExtra(KEY_REDIRECT_URL, data);
        return intent;
    }

    /**
     * 生成快捷方式
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void pinShortcut(Bitmap bitmap, PinShortcutParams params, MsiContext msiContext, Context context) {
        // A null result and a result without a shortcut are reported separately; the second case
        // forwards the specific error chosen by buildCompatInfo.
        CompatInfo compatInfo = buildCompatInfo(bitmap, params, context);
        if (compatInfo == null) {
            msiContext.onError(500, "构造ShortcutInfoCompat 失败", new com.meituan.msi.api.Error(1, 4));
            return;
        } else if (compatInfo.shortcutInfo == null) {
            msiContext.onError(500, compatInfo.message, compatInfo.error);
            return;
        }

        try {
            // Checked before pinning, so an existing matching shortcut fails with Error(1, 5)
            // instead of being requested again; MODE_2 is passed to both ShortcutUtils calls.
            if (ShortcutUtils.hasShortcut(context, compatInfo.shortcutInfo, MODE_2)) {
                msiContext.onError(500, "快捷方式已经存在", new com.meituan.msi.api.Error(1, 5));
                return;
            }
            // The built-in tip dialog is shown before the pin request returns, so it appears
            // whether or not pinning later succeeds; with useCustomDialog set, no dialog is shown
            // here.
            if (!params.useCustomDialog) {
                showShortcutTipDialog(context, params);
            }

            ShortcutResult shortcutResult = ShortcutUtils.requestPinShortcut(context, compatInfo.shortcutInfo, MODE_2);
            // A null result counts as a failure, the same as an unsuccessful one.
            if (shortcutResult == null || !shortcutResult.isSuccess()) {
                msiContext.onError(500, "add shortcut fail", new com.meituan.msi.api.Error(2, MODE_3));
                return;
            }
            msiContext.onSuccess("");
        } catch (Exception e) {
            // Exceptions from ShortcutUtils or from the dialog are reported as 500 with the
            // exception message appended.
            msiContext.onError(500, "创建快捷方式异常" + e.getMessage(), new com.meituan.msi.api.Error(2, MODE_2));
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private CompatInfo buildCompatInfo(Bitmap bitmap, PinShortcutParams params, Context context) {
        // A resource id of 0 is invalid, so without an app icon there is nothing for setIconResId
        // or the resource fallback to use.
        int iconResId = context.getApplicationInfo().icon;
        if (iconResId == 0) {
            return new CompatInfo(null, new com.meituan.msi.api.Error(2, ERROR_ICON_RESOURCE), "get resId error");
        }

        Intent intent = buildLaunchIntent(context, params);
        if (intent == null) {
            return new CompatInfo(null, new com.meituan.msi.api.Error(2, ERROR_INTENT_BUILD), "get intent error, please check params");
        }

        // The shortcut is built only when at least one activity matches the launch intent at this
        // moment.
        if (!isIntentResolvable(context, intent)) {
            ApiLog.log("query intent fail");
            return new CompatInfo(null, new com.meituan.msi.api.Error(2, ERROR_INTENT_QUERY), "query intent fail");
        }

        // params.key becomes the shortcut id and duplicates are disallowed; one intent fills the
        // intents array, the main intent and the alternate intent, and params.name fills every
        // label and the title.
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder()
                .setId(params.key)
                .setAllowDuplicate(false)//不允许重复
                .setIconResId(iconResId)
                .setShortLabel(params.name)
                .setTitle(params.name)
                .setLongLabel(params.name)
                .setIntents(new Intent[]{intent})
                .setIntent(intent)
                .setAlternateIntent(intent);

        if (bitmap != null) {
            //如果有网络图，优先使用网络图
            builder.setIcon(Icon.createWithBitmap(bitmap));
        } else {
            //如果没有网络图，则使用本地图片
            builder.setIcon(Icon.createWithResource(context, iconResId));
        }
        // The success case still carries Error(1, 1) and an empty message, but pinShortcut reads
        // them only when the shortcut is null.
        return new CompatInfo(builder.build(), new com.meituan.msi.api.Error(1, 1), "");

    }


    /**
     * Chooses the launch intent from params.action. For "scope.mmpAppId" and "scope.mscAppId",
     * params.protocol is treated as an app id; for any other action it is treated as a URL. A
     * non-empty customSchemeActivity replaces the default activity class in all three cases;
     * without one, a URL gets a bare implicit intent. For example, action "scope.mscAppId" with
     * protocol "abc" and no custom activity yields an explicit intent to MSC_ACTIVITY_CLASS with
     * appId "abc".
     */
    private Intent buildLaunchIntent(Context context, PinShortcutParams params) {
        final Intent intent;
        if (!TextUtils.isEmpty(params.customSchemeActivity)) {
            if (TextUtils.equals(params.action, "scope.mmpAppId")) {
                intent = buildMmpIntent(context, params.customSchemeActivity, params.protocol);
            } else if (TextUtils.equals(params.action, "scope.mscAppId")) {
                intent = buildMscIntent(context, params.customSchemeActivity, params.protocol);
            } else {
                intent = buildViewIntent(context, params.customSchemeActivity, params.protocol);
            }
            return intent;
        }
        if (TextUtils.equals(params.action, "scope.mmpAppId")) {
            intent = buildMmpIntent(context, ROUTER_ACTIVITY_CLASS, params.protocol);
        } else if (TextUtils.equals(params.action, "scope.mscAppId")) {
            intent = buildMscIntent(context, MSC_ACTIVITY_CLASS, params.protocol);
        } else {
            intent = buildUrlIntent((params.protocol));
        }
        return intent;
    }

    private boolean isIntentResolvable(Context context, Intent intent) {
        // Returns false when the context or package manager is null; otherwise it asks whether at
        // least one activity matches under MATCH_DEFAULT_ONLY, which limits matches to activities
        // accepting CATEGORY_DEFAULT.
        return context != null && context.getPackageManager() != null
                && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    //自定义的添加快捷框信息
    private void showShortcutTipDialog(Context context, PinShortcutParams params) {
        // Built and shown on the calling thread, which here is the main thread, since Picasso
        // delivers Target callbacks there.
        new ShortCutMessageDialog.Builder()
                .setContext(context)
                .setTitle("已尝试添加到桌面")
                .setMessage("若添加失败，请前往系统设置，为当前应用打开\"创建桌面快捷方式\"权限")
                .setButtonText("知道了")
                .setOnButtonClickListener(new ShortCutMessageDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirmClick(ShortCutMessageDialog dialog) {
                        dialog.dismiss();
                    }

                    // Cancel leaves the dialog showing; only the confirm button dismisses it.
                    @Override
                    public void onCancelClick(ShortCutMessageDialog dialog) {
                        //do nothing
                    }
                })
                .build()
                .show();
    }


    /**
     * Entry point registered as addPinShortcut and run on the UI thread. The checks run in order:
     * null params (400), then any empty name, picUrl, protocol or key (500), then a null Android
     * context (400), then an Android version below O. The first check that fails ends the call
     * with onError.
     */
    @MsiApiMethod(name = "addPinShortcut", onUiThread = true, request = PinShortcutParams.class)
    public void addPinShortcut(final PinShortcutParams params, final MsiContext context) {
        if (params == null) {
            context.onError(400, "params is null",
                    new com.meituan.msi.api.Error(1, 1));
            return;
        }

        if (TextUtils.isEmpty(params.name)
                || TextUtils.isEmpty(params.picUrl)
                || TextUtils.isEmpty(params.protocol)
                || TextUtils.isEmpty(params.key)) {
            context.onError(500, "name picUrl protocol key任意一个参数均不能为空", new com.meituan.msi.api.Error(1, 2));
            return;
        }

        final Context msiContext = context.getContext();
        if (msiContext == null) {
            context.onError(400, "context 为空，无法继续添加快捷方式", new com.meituan.msi.api.Error(2, 1));
            return;
        }

        // Only Android 8.0 and later load the icon and pin it; pinShortcut and buildCompatInfo
        // declare API 23 but are reached only from this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上
            Picasso
                    .with(msiContext)
                    .load(params.picUrl)
                    .resize(ICON_WIDTH, ICON_HEIGHT)
                    .into(holdTarget(new com.squareup.picasso.Target() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Each callback first removes its own target from pendingTargets,
                            // which releases the strong reference once Picasso has finished with
                            // it.
                            pendingTargets.remove(this);
                            pinShortcut(bitmap, params, context, msiContext);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            pendingTargets.remove(this);
                            // An image failure ends the call here; the app icon resource fallback
                            // in buildCompatInfo applies only to a null bitmap, not to this path.
                            context.onError(500, "加载图片失败", new com.meituan.msi.api.Error(2, MODE_3));
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            //do nothing
                        }
                    }));

        } else {
            // Below Android 8.0 the call fails without loading anything.
            context.onError(500, "not support lower O",
                    new com.meituan.msi.api.Error(1, 6));
        }
    }

}
