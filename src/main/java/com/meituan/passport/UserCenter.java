package com.meituan.passport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.CookieManager;

import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

import rx.subjects.PublishSubject;

/**
 * The passport SDK's user center: holds the signed-in user, keeps it in the SSO preferences so it
 * survives a restart, and publishes each login, update and logout on {@link #eventPublishSubject}.
 * Created, it starts {@link UserCenterImpl} (token refresh) and hears the logout broadcast and the
 * sign-in result that a web (KNB) login page publishes.
 */
public final class UserCenter {
    /**
     * Sent in the app's package when a user is signed out (extras: extra_type, extra_token,
     * extra_logout_info).
     */
    public static final String ACTION_LOGOUT = "com.meituan.passport.action.LOGOUT";
    /**
     * Published by a web sign-in page (KNB publish) once it has stored the user under
     * Channel.Account.SetUserInfo; its data is an H5Result.
     */
    public static final String ACTION_KNB_LOGIN = "com.meituan.passport.action.KNB_LOGIN";
    /**
     * A logout that the server or the SDK decided, not the user.
     */
    public static final int LOGOUT_TYPE_NEGATIVE = 20000;
    private static volatile UserCenter instance;

    private final Context context;
    private volatile User user;

    final PublishSubject<LoginEvent> eventPublishSubject = PublishSubject.create();

    private UserCenter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.user = PassportUserInfoProvider.getUserFromPersistence(this.context);
    }

    public static UserCenter getInstance(Context context) {
        if (instance == null) {
            synchronized (UserCenter.class) {
                if (instance == null) {
                    instance = new UserCenter(context);
                    instance.registerReceiver();
                    UserCenterImpl.getInstance().initUser();
                }
            }
        }
        return instance;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
        filter.addAction(ACTION_KNB_LOGIN);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_LOGOUT.equals(intent.getAction())) {
                    UserCenterImpl.getInstance().handleLogout(intent);
                } else {
                    UserCenterImpl.getInstance().handleKnbLoginSuccess(intent);
                }
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public boolean isLogin() {
        return user != null;
    }

    public User getUser() {
        return user;
    }

    /**
     * -1: no signed-in user.
     */
    public long getUserId() {
        User current = user;
        return current != null ? current.id : -1L;
    }

    public String getToken() {
        User current = user;
        return current != null ? current.token : null;
    }

    /**
     * The user has signed in (type: how, e.g. 200 for a web page's login): it is held and stored,
     * and a login event goes out.
     */
    public void loginSuccess(User user, int type) {
        this.user = user;
        SSOSharePrefrenceHelper.saveUser(context, user);
        eventPublishSubject.onNext(new LoginEvent(LoginEventType.login, user));
    }

    /**
     * The signed-in user's details changed: the new ones are held and stored, and an update event
     * goes out.
     */
    public void updateUserInfo(User user) {
        this.user = user;
        SSOSharePrefrenceHelper.saveUser(context, user);
        eventPublishSubject.onNext(new LoginEvent(LoginEventType.update, user));
    }

    /**
     * The server or the SDK signed the user out (e.g. too many devices): the user is dropped and a
     * logout event goes out, then the logout broadcast carries the old token and the reason to the
     * logout handling. Does nothing when no one is signed in; then the callback runs.
     */
    public void negativeLogout(LogoutInfo logoutInfo, Runnable callback) {
        User current = user;
        if (current != null) {
            user = null;
            SSOSharePrefrenceHelper.saveUser(context, null);
            eventPublishSubject.onNext(new LoginEvent(LoginEventType.logout, null));
            Intent intent = new Intent(ACTION_LOGOUT).setPackage(context.getPackageName());
            intent.putExtra("extra_type", LOGOUT_TYPE_NEGATIVE);
            intent.putExtra("extra_token", current.token);
            intent.putExtra("extra_logout_info", logoutInfo);
            context.sendBroadcast(intent);
        }
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Web pages of the sign-in server's site get the signed-in user's token as the "token" cookie;
     * signed out, the cookie is emptied.
     */
    public void updateCookies() {
        String host = Uri.parse(PassportConfig.getServerUrl()).getHost();
        if (host == null) {
            return;
        }
        String token = getToken();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(host, "token=" + (token != null ? token : "") + "; path=/");
        cookieManager.flush();
    }

    public enum LoginEventType {
        login, update, logout
    }

    public static class LoginEvent {
        public final LoginEventType type;
        public final User user;

        public LoginEvent(LoginEventType type, User user) {
            this.type = type;
            this.user = user;
        }
    }
}
