package com.sankuai.meituan.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 界面路由处理器，代表一次界面路由
 *
 */
public class PageRouteHandler {

    /**
     * Extra keys read by ArbiterLoadingActivity. They carry the route key and the original intent.
     */
    static final String ROUTE_EXTRA_KEY = ":k:i:r:";
    static final String ORIGIN_INTENT_EXTRA_KEY = ":k:i:e:o:i:";

    /***
     * 返回 -1 表示不设置主题
     */
    protected int getThemeResId() {
        return -1;
    }

    /***
     * 命中此路由后，希望给用户展示的view，如果为NULL会展示默认的加载进度条
     * @param context 承载路由的 Activity
     * @return view to show
     */
    @Nullable
    protected View createView(Activity context) {
        return null;
    }

    /***
     * 在view设置到界面后调用，发起一次路由跳转，默认直接结束自己，实现时如果不结束，要记得自行
     * 在合适的时机调用{@link Activity#finish()}
     * @param context 承载路由的 Activity
     * @param routeIntent the intent pass into
     */
    protected void onRouteEnter(Activity context, Intent routeIntent) {
        // Overrides that keep the host open must call finish() themselves. onRouteExit runs once
        // the host is destroyed.
        context.finish();
    }

    /***
     * 在承载路由的 Activity onDestroy 时调用，此处可以做一些资源回收或清理工作
     *
     * @param context 承载路由的 Activity
     * @param routeIntent the intent pass into
     */
    protected void onRouteExit(Activity context, Intent routeIntent) {
    }

    /***
     * 在路由结束后调用，默认直接进行setResult操作
     */
    protected void onRouteResult(
            Activity context,
            Intent routeIntent,
            int requestCode,
            int resultCode,
            Intent result
    ) {
        // Called from the host's onActivityResult. The host finishes itself right after this
        // returns.
        context.setResult(resultCode, result);
    }

    /**
     * 拦截路由，让路由失败
     */
    protected boolean interceptRoute(Context context, Intent intent, int requestCode, Bundle op) {
        // Returning true makes the route fail. The default lets every route through.
        return false;
    }

    /**
     * 用来做hard code权限判断
     */
    protected String[] getRequiredPermissions() {
        return null;
    }

    /**
     * The route keys (scheme://authority/path) this handler takes; none by default.
     */
    protected String[] getRouteKeys() {
        return null;
    }

    /**
     * Decides a launch that hit this route: true sends it through ArbiterLoadingActivity, false
     * lets it go on unchanged, as when interceptRoute fails it or a required permission is missing.
     */
    boolean handleRoute(Context context, Intent intent, int requestCode, Bundle options) {
        if (interceptRoute(context, intent, requestCode, options)) {
            return false;
        }
        String[] permissions = getRequiredPermissions();
        if (permissions != null && context != null) {
            for (String permission : permissions) {
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
