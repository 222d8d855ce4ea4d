/*
 * Clears login state on logout. logoutThirdParty removes the stored tokens of four third-party
 * accounts and the WebView session cookies. logout4 removes all WebView cookies, deletes the
 * stored users, clears favorites, and then calls the shared logout.
 */
package com.sankuai.meituan.common.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.meituan.android.singleton.DaoSessionSingleton;
import com.meituan.android.singleton.FavoriteControllerSingleton;
import com.meituan.android.singleton.LogoutSingleton;
import com.sankuai.android.favorite.rx.config.FavoriteController;
import com.sankuai.meituan.model.dao.DaoSession;
import com.sankuai.meituan.oauth.OauthManager;

public class LogoutUtil {
    public static void logoutThirdParty(Context context) {
        OauthManager oauthManager = OauthManager.getInstance(context.getApplicationContext());
        oauthManager.removeToken("sina");
        oauthManager.removeToken("renren");
        oauthManager.removeToken("tencent");
        oauthManager.removeToken("tencent_weibo");
        // The sync manager is created before CookieManager is used, because older Android versions
        // need it to exist first.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeSessionCookie();
    }

    public static void logout4(Context context) {
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();

        DaoSession daoSession = DaoSessionSingleton.getDaoSession();
        // A step whose singleton is unavailable is skipped, and the cookie clearing and the final
        // logout still run.
        if (daoSession != null) {
            daoSession.getUserDao().deleteAll();
        }

        FavoriteController favoriteController = FavoriteControllerSingleton.getFavoriteController();
        if (favoriteController != null) {
            favoriteController.clearFavorites();
        }

        // Runs last, after the local user rows and favorites are gone.
        LogoutSingleton.getLogout().logout();
    }

}
