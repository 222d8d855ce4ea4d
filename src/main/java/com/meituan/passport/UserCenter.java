package com.meituan.passport;

import android.content.Context;

import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

import rx.subjects.PublishSubject;

/**
 * The passport SDK's user center: holds the signed-in user, keeps it in the SSO preferences so it
 * survives a restart, and publishes each login and update on {@link #eventPublishSubject}.
 */
public final class UserCenter {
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
                }
            }
        }
        return instance;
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

    public enum LoginEventType {
        login, update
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
